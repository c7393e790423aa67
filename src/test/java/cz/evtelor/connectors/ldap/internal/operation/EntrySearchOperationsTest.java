/*
 * Exercises EntrySearchOperations against the base class's in-memory directory: lookup and exists
 * on single DNs, scoped and capped searches, paged search through a PagingProvider, and searchOne.
 * Results are plain maps of attribute names to values until showAttributesAsObjects is injected
 * into the shared configuration, after which they are LDAPEntry objects. The server runs without
 * schema so an entry can hold binary objectGUID and objectSid, which the tests expect back as
 * text.
 */
package cz.evtelor.connectors.ldap.internal.operation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;
import cz.evtelor.connectors.ldap.api.SearchScope;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttribute;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class EntrySearchOperationsTest extends AbstractLDAPTest {

    /**
     * Never added by any test, so it stands for an absent entry.
     */
    private static final String NOBODY_DN = "uid=nobody," + PEOPLE_DN;
    private final EntrySearchOperations operations = new EntrySearchOperations();

    /**
     * Without schema checking, so that an entry may carry binary objectGUID and objectSid.
     */
    @Override
    protected InMemoryDirectoryServerConfig serverConfig() throws Exception {
        final InMemoryDirectoryServerConfig config = super.serverConfig();
        // Also lets addPerson store inetOrgPerson entries lacking the cn and sn the standard
        // schema requires.
        config.setSchema(null);
        return config;
    }

    /**
     * Adds a bare person directly under PEOPLE_DN carrying only objectClass and uid.
     */
    private void addPerson(final String uid) throws Exception {
        server.add("dn: uid=" + uid + "," + PEOPLE_DN, "objectClass: inetOrgPerson", "uid: " + uid);
    }

    /**
     * Pairs alternating keys and values, e.g. map("sn", "Doe") gives {sn=Doe}; a later duplicate
     * key overwrites an earlier one and an odd argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Holds the other positional arguments fixed; no attributes passes an empty list, which the
     * tests expect to return every attribute, and maxResults 0 sets no cap.
     */
    private List<Map<String, Object>> search(final String baseDn, final String filter, final SearchScope scope,
                                             final long maxResults, final String... attributes) {
        return operations.search(configuration, connection, baseDn, filter, asList(attributes), scope, 0, maxResults, false, 0, "");
    }

    @Test
    public void lookupGivesTheEntryOrTheAskedAttributesAndObjectsWhenConfigured() throws Exception {
        final Map<String, Object> entry = operations.lookup(configuration, connection, USER_DN, new ArrayList<>(), "");
        assertEquals(USER_DN, entry.get("dn"));
        assertEquals("John Doe", entry.get("cn"));
        // Multi-valued attributes come back as lists, single-valued ones as plain strings.
        assertEquals(asList("jdoe@example.com", "john@example.com"), entry.get("mail"));
        // Named attributes limit the map to exactly them; dn appears only when it is named too.
        assertEquals(map("sn", "Doe"), operations.lookup(configuration, connection, USER_DN, asList("sn"), ""));
        assertEquals(map("sn", "Doe", "dn", USER_DN), operations.lookup(configuration, connection, USER_DN, asList("sn", "dn"), ""));

        inject(configuration, "showAttributesAsObjects", true);
        // Object mode returns an LDAPEntry, read through getValue for single and getValues for
        // multiple values.
        final LDAPEntry object = (LDAPEntry) operations.lookup(configuration, connection, USER_DN, new ArrayList<>(), "");
        assertEquals(USER_DN, object.getDn());
        assertEquals("John Doe", ((LDAPEntryAttribute) object.get("cn")).getValue());
        assertEquals(asList("jdoe@example.com", "john@example.com"), ((LDAPEntryAttribute) object.get("mail")).getValues());
    }

    @Test
    public void existsTellsAPresentFromAnAbsentDnWhichLookupReportsAsNameNotFound() {
        assertTrue(operations.exists(configuration, connection, USER_DN));
        // exists answers false for an absent DN where lookup on the same DN throws an
        // LDAPException typed NAME_NOT_FOUND.
        assertFalse(operations.exists(configuration, connection, NOBODY_DN));
        assertEquals(LDAPErrorType.NAME_NOT_FOUND, assertThrows(LDAPException.class,
                () -> operations.lookup(configuration, connection, NOBODY_DN, new ArrayList<>(), "")).getType());
    }

    @Test
    public void searchHonoursScopeAttributesAndMaxResults() throws Exception {
        addPerson("asmith");
        // Compared as sets, so the order of subtree results is not asserted.
        assertEquals(new HashSet<>(asList(map("dn", USER_DN, "uid", "jdoe"), map("dn", "uid=asmith," + PEOPLE_DN, "uid", "asmith"))),
                new HashSet<>(search(BASE_DN, "(uid=*)", SearchScope.SUB_TREE, 0, "uid")));
        // ONE_LEVEL sees only BASE_DN's direct children, none of which has a uid.
        assertTrue(search(BASE_DN, "(uid=*)", SearchScope.ONE_LEVEL, 0, "uid").isEmpty());
        // maxResults 1 cuts the same two matches down to one.
        assertEquals(1, search(BASE_DN, "(uid=*)", SearchScope.SUB_TREE, 1, "uid").size());
    }

    @Test
    public void searchFindsByGuidAndParsesBinaryGuidAndSidAsValuesAndAsObjects() throws Exception {
        final byte[] guid = new byte[16];
        for (int i = 0; i < guid.length; i++) {
            guid[i] = (byte) (i * 0x11);
        }
        final byte[] sid = {1, 3, 0, 0, 0, 0, 0, 5, 21, 0, 0, 0, (byte) 0xc7, (byte) 0xf7, (byte) 0xfe, (byte) 0xd7, (byte) 0xf4, 1, 0, 0};
        final String dn = "cn=ad," + PEOPLE_DN;
        // Accepted with only these attributes because schema checking is off.
        server.add(new Entry(dn, new Attribute("objectClass", "top"), new Attribute("cn", "ad"),
                new Attribute("objectGUID", guid), new Attribute("objectSid", sid)));
        final String guidText = "33221100-5544-7766-8899-aabbccddeeff";
        final String sidText = "S-1-5-21-3623811015-500";
        // The filter holds the GUID as text while the entry stores bytes, so a match shows the
        // filter value is translated before searching.
        final String filter = "(objectGUID=" + guidText + ")";

        // In map mode both binary attributes come back as these text forms rather than bytes.
        assertEquals(asList(map("dn", dn, "objectGUID", guidText, "objectSid", sidText)),
                search(PEOPLE_DN, filter, SearchScope.ONE_LEVEL, 0, "objectGUID", "objectSid"));
        inject(configuration, "showAttributesAsObjects", true);
        // Requesting no attributes still yields objectGUID and objectSid, now as attribute
        // objects.
        final LDAPEntry entry = (LDAPEntry) search(PEOPLE_DN, filter, SearchScope.ONE_LEVEL, 0).get(0);
        assertEquals(guidText, entry.getAttribute("objectGUID").getValue());
        assertEquals(sidText, entry.getAttribute("objectSid").getValue());
    }

    @Test
    public void pagedSearchReadsAllServerPagesOrderedInPagesOfFetchSize() throws Exception {
        for (int i = 1; i <= 5; i++) {
            addPerson("u" + i);
        }
        final PagingProvider<LDAPConnection, Map<String, Object>> provider = operations.pagedResultSearch(configuration,
                PEOPLE_DN, "(uid=*)", asList("uid"), SearchScope.ONE_LEVEL, 0, 0, false, 2, "uid", false, "", 4);
        final List<List<Object>> pages = new ArrayList<>();
        // Pulls pages until an empty one marks the end, keeping only each entry's uid.
        for (List<Map<String, Object>> page = provider.getPage(connection); !page.isEmpty(); page = provider.getPage(connection)) {
            pages.add(page.stream().map(entry -> entry.get("uid")).collect(Collectors.toList()));
        }
        // Called only after the last page has been read.
        provider.close(connection);
        // The six entries under PEOPLE_DN, sorted by uid descending, come four to a page with the
        // remaining two on the last.
        assertEquals(asList(asList("u5", "u4", "u3", "u2"), asList("u1", "jdoe")), pages);
    }

    @Test
    public void searchOneGivesTheFirstOfTwoMatchesOrNullWithoutMatch() throws Exception {
        addPerson("asmith");
        final List<Map<String, Object>> both = search(PEOPLE_DN, "(uid=*)", SearchScope.ONE_LEVEL, 0, "uid");
        assertEquals(2, both.size());
        // Expected to equal the plain search's first result, so both calls must order entries
        // alike.
        assertEquals(both.get(0), operations.searchOne(configuration, connection, PEOPLE_DN, "(uid=*)", asList("uid"),
                SearchScope.ONE_LEVEL, 0, 0, false, ""));
        // No match gives null rather than an exception.
        assertNull(operations.searchOne(configuration, connection, PEOPLE_DN, "(uid=nobody)", asList("uid"),
                SearchScope.ONE_LEVEL, 0, 0, false, ""));
    }
}
