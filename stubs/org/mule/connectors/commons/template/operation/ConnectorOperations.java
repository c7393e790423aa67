/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.commons.template.operation;

import java.util.function.BiFunction;

import org.mule.connectors.atlantic.commons.builder.execution.ExecutionBuilder;
import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.connectors.commons.template.service.ConnectorService;

/**
 * Base of the operation classes: builds their service for each call and runs it through an
 * {@link ExecutionBuilder}.
 *
 * @param <C> the configuration type
 * @param <CON> the connection type
 * @param <S> the service type
 */
public abstract class ConnectorOperations<C extends ConnectorConfig, CON extends ConnectorConnection, S extends ConnectorService> {

    private final BiFunction<C, CON, S> serviceFactory;

    protected ConnectorOperations(final BiFunction<C, CON, S> serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    @SuppressWarnings("unchecked")
    protected ExecutionBuilder<S> newExecutionBuilder(final ConnectorConfig config, final ConnectorConnection connection) {
        return new ExecutionBuilder<>(serviceFactory.apply((C) config, (CON) connection));
    }
}
