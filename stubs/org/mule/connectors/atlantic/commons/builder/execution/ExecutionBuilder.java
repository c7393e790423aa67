/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.atlantic.commons.builder.execution;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Runs a function on a service. The function's arguments are handed in by the chained
 * {@link Param#withParam(Object)} calls; after the last one the function runs and its result is
 * returned. An exception thrown by the function goes to the handler registered for its nearest
 * class.
 *
 * @param <S> the service type
 */
public class ExecutionBuilder<S> {

    private final S service;
    private final Map<Class<? extends Throwable>, Consumer<Throwable>> handlers = new LinkedHashMap<>();

    public ExecutionBuilder(final S service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    public <E extends Throwable> ExecutionBuilder<S> withExceptionHandler(final Class<E> type, final Consumer<E> handler) {
        handlers.put(type, (Consumer<Throwable>) handler);
        return this;
    }

    public void execute(final Consumer<S> function) {
        run(() -> {
            function.accept(service);
            return null;
        });
    }

    public <A> Param<A, Void> execute(final BiConsumer<S, A> function) {
        return a -> run(() -> {
            function.accept(service, a);
            return null;
        });
    }

    public <A, R> Param<A, R> execute(final BiFunction<S, A, R> function) {
        return a -> run(() -> function.apply(service, a));
    }

    public <A, B> Param<A, Param<B, Void>> execute(final Consumer3<S, A, B> function) {
        return a -> b -> run(() -> {
            function.accept(service, a, b);
            return null;
        });
    }

    public <A, B, C, R> Param<A, Param<B, Param<C, R>>> execute(final Function4<S, A, B, C, R> function) {
        return a -> b -> c -> run(() -> function.apply(service, a, b, c));
    }

    public <A, B, C, D> Param<A, Param<B, Param<C, Param<D, Void>>>> execute(final Consumer5<S, A, B, C, D> function) {
        return a -> b -> c -> d -> run(() -> {
            function.accept(service, a, b, c, d);
            return null;
        });
    }

    public <A, B, C, D, R> Param<A, Param<B, Param<C, Param<D, R>>>> execute(final Function5<S, A, B, C, D, R> function) {
        return a -> b -> c -> d -> run(() -> function.apply(service, a, b, c, d));
    }

    private <R> R run(final Supplier<R> call) {
        try {
            return call.get();
        } catch (RuntimeException e) {
            final Consumer<Throwable> handler = findHandler(e.getClass());
            if (handler == null) {
                throw e;
            }
            handler.accept(e);
            return null;
        }
    }

    /**
     * The handler of the exception's own class, else of its nearest superclass, else null.
     */
    private Consumer<Throwable> findHandler(final Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (handlers.containsKey(current)) {
                return handlers.get(current);
            }
        }
        return null;
    }

    /**
     * Takes the next argument of the function.
     *
     * @param <A> the argument type
     * @param <N> what follows: the next argument, or the function's result after the last one
     */
    public interface Param<A, N> {

        N withParam(A value);
    }

    public interface Consumer3<S, A, B> {

        void accept(S service, A a, B b);
    }

    public interface Function4<S, A, B, C, R> {

        R apply(S service, A a, B b, C c);
    }

    public interface Consumer5<S, A, B, C, D> {

        void accept(S service, A a, B b, C c, D d);
    }

    public interface Function5<S, A, B, C, D, R> {

        R apply(S service, A a, B b, C c, D d);
    }
}
