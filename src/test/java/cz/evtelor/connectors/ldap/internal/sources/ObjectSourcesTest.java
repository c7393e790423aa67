/*
 * Starts the polling sources against the in-memory directory with injected fields and drives poll
 * through dynamic proxies of PollContext and PollItem, recording each emitted item as a watermark
 * followed by an output. Expected pairs are rebuilt from the server's own createTimestamp or
 * modifyTimestamp values, so the tests check which entries are emitted, in what order, and how a
 * watermark passed back limits the next poll.
 */
package cz.evtelor.connectors.ldap.internal.sources;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;
import cz.evtelor.connectors.ldap.api.SearchScope;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.util.StaticUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.junit.Test;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollContext.PollItem;

public class ObjectSourcesTest extends AbstractLDAPTest {

    private static final String CREATED = "createTimestamp";
    private static final String MODIFIED = "modifyTimestamp";

    private String addPerson(final String uid) throws Exception {
        final String dn = "uid=" + uid + "," + PEOPLE_DN;
        server.add("dn: " + dn, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + uid, "sn: " + uid);
        return dn;
    }

    /**
     * Injects the source's parameters (a null since when unset) and starts it, as the runtime does.
     */
    private AbstractSource start(final AbstractSource source, final String filter, final String since) throws Exception {
        // Fields are set by name as the runtime would; attributes is an empty list and the scope
        // ONE_LEVEL under PEOPLE_DN.
        inject(source, "configuration", configuration);
        inject(source, "connectionProvider", provider);
        inject(source, "baseDn", PEOPLE_DN);
        inject(source, "filter", filter);
        inject(source, "attributes", new ArrayList<String>());
        inject(source, "scope", SearchScope.ONE_LEVEL);
        inject(source, "since", since);
        source.onStart(null);
        return source;
    }

    /**
     * Polls as the runtime does, from the given watermark, and gives each item's watermark and output in turn.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> poll(final AbstractSource source, final Serializable watermark) {
        final List<Object> emitted = new ArrayList<>();
        // Any method other than getWatermark is treated as accept, whose first argument is the
        // consumer taking one PollItem.
        source.poll(proxy(PollContext.class, (context, method, args) -> {
            if (method.getName().equals("getWatermark")) {
                return Optional.ofNullable(watermark);
            }
            final Object[] item = new Object[2];
            ((Consumer<Object>) args[0]).accept(proxy(PollItem.class, (pollItem, set, values) -> {
                if (set.getName().equals("setWatermark")) {
                    item[0] = values[0];
                } else {
                    item[1] = ((Result<?, ?>) values[0]).getOutput();
                }
                return pollItem;
            }));
            // Slots left unset stay null, so emitted alternates watermark and output for each
            // item.
            emitted.addAll(asList(item));
            return null;
        }));
        return emitted;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /**
     * The watermark and output the source should emit for each entry, read from the server.
     */
    private List<Object> expected(final String timestamp, final String... dns) throws Exception {
        final List<Object> expected = new ArrayList<>();
        for (String dn : dns) {
            final Map<String, Object> output = new HashMap<>();
            output.put("dn", dn);
            output.put(timestamp, server.getEntry(dn, timestamp).getAttributeValue(timestamp));
            expected.addAll(asList(output.get(timestamp) + "||" + dn, output));
        }
        return expected;
    }

    @Test
    public void newObjectSourceEmitsEntriesCreatedSinceInOrderThenFromTheWatermark() throws Exception {
        // Lets the base fixture's entries fall before the since value taken next.
        Thread.sleep(5);
        final AbstractSource source = start(new NewObjectSource(), "(objectClass=inetOrgPerson)",
                StaticUtils.encodeGeneralizedTime(new Date()));
        final String first = addPerson("first");
        // Gives the two entries distinct creation times and so a fixed order.
        Thread.sleep(5);
        final String second = addPerson("second");
        assertEquals(expected(CREATED, first, second), poll(source, null));
        // Polling from the second entry's watermark emits it again but not the first, so the
        // watermark bound is inclusive.
        assertEquals(expected(CREATED, second), poll(source, (Serializable) expected(CREATED, second).get(0)));
        source.onStop();
    }

    @Test
    public void modifiedObjectSourceEmitsEntriesModifiedAfterItStartedAtTheCurrentSecond() throws Exception {
        addPerson("untouched");
        // Puts the untouched entry's timestamps in an earlier second than the start, so only the
        // change made after starting is emitted.
        Thread.sleep(1100);
        final AbstractSource source = start(new ModifiedObjectSource(), null, null);
        server.modify(USER_DN, new Modification(ModificationType.REPLACE, "cn", "Johnny Doe"));
        assertEquals(expected(MODIFIED, USER_DN), poll(source, null));
        source.onStop();
    }
}
