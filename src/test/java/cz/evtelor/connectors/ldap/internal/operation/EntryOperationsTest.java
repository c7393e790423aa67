/*
 * Runs EntryOperations against the base class's server and reads the results straight from the
 * server with server.getEntry, so the checks do not depend on the connector's own read path. entry
 * builds an operation input from a DN and name-value pairs, where a List stands for several
 * values. values reads one attribute as a set, so the order of values does not matter. The tests
 * cover adding, modifying, deleting and renaming whole entries, adding, replacing and deleting
 * attribute values with the ignore flag, server refusals mapped to connector error types, and
 * writing numbers and attribute objects as their values.
 */
package cz.evtelor.connectors.ldap.internal.operation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPSingleValueEntryAttribute;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class EntryOperationsTest extends AbstractLDAPTest {

    /**
     * This entry does not exist at the start of a test, so add may create it.
     */
    private static final String NEW_DN = "uid=asmith," + PEOPLE_DN;

    private final EntryOperations operations = new EntryOperations();

    private Set<String> values(final String dn, final String attribute) throws Exception {
        final String[] values = server.getEntry(dn).getAttributeValues(attribute);
        // An absent attribute gives null values, which become an empty set. A missing entry would
        // make getEntry return null, so values is only called for entries that exist.
        return values == null ? new HashSet<>() : new HashSet<>(asList(values));
    }

    private static Set<String> set(final String... values) {
        return new HashSet<>(asList(values));
    }

    /**
     * The arguments after the DN come as name, value pairs: names at even indexes and values right
     * after them.
     */
    private static Map<String, Object> entry(final String dn, final Object... attributes) {
        final Map<String, Object> entry = new HashMap<>();
        entry.put("dn", dn);
        for (int i = 0; i < attributes.length; i += 2) {
            entry.put((String) attributes[i], attributes[i + 1]);
        }
        return entry;
    }

    @Test
    public void addsEntryWithSingleAndMultiValuedAttributes() throws Exception {
        // A single String is written as one value and a List as several. The last argument is the
        // object class passed to add.
        operations.add(configuration, connection, entry(NEW_DN, "objectClass", "inetOrgPerson", "uid", "asmith",
                "cn", "Ann Smith", "sn", "Smith", "mail", asList("a@example.com", "ann@example.com")), "inetOrgPerson");
        assertEquals(set("Ann Smith"), values(NEW_DN, "cn"));
        assertEquals(set("a@example.com", "ann@example.com"), values(NEW_DN, "mail"));
    }

    @Test
    public void modifyReplacesListedAttributesOnly() throws Exception {
        // Only sn and mail are given. The unchanged cn shows that attributes left out are not
        // touched, and mail's two values are replaced by one.
        operations.modify(configuration, connection, entry(USER_DN, "sn", "Smith", "mail", asList("js@example.com")),
                "inetOrgPerson");
        assertEquals(set("Smith"), values(USER_DN, "sn"));
        assertEquals(set("js@example.com"), values(USER_DN, "mail"));
        assertEquals(set("John Doe"), values(USER_DN, "cn"));
    }

    @Test
    public void deletesEntry() throws Exception {
        operations.delete(configuration, connection, USER_DN);
        assertNull(server.getEntry(USER_DN));
    }

    @Test
    public void renamesFromCurrentDnToNewDn() throws Exception {
        final String moved = "uid=jsmith," + BASE_DN;
        // The entry moves to a new parent and gets a new RDN. uid then holds only jsmith, and cn
        // is kept.
        operations.rename(configuration, connection, USER_DN, moved);
        assertNull(server.getEntry(USER_DN));
        assertEquals(set("jsmith"), values(moved, "uid"));
        assertEquals(set("John Doe"), values(moved, "cn"));
    }

    @Test
    public void addsAttributeValues() throws Exception {
        // false is the ignore flag that ignoreInvalidAttributeDecidesWhetherMissingValueFails
        // turns on.
        operations.addSingleValueAttribute(configuration, connection, USER_DN, "description", "one", false);
        operations.addMultiValueAttribute(configuration, connection, USER_DN, "mail", asList("x@example.com",
                "y@example.com"), false);
        assertEquals(set("one"), values(USER_DN, "description"));
        // Added values join the two mail values the entry already had.
        assertEquals(set("jdoe@example.com", "john@example.com", "x@example.com", "y@example.com"),
                values(USER_DN, "mail"));
    }

    @Test
    public void replacesAttributeValues() throws Exception {
        operations.modifySingleValueAttribute(configuration, connection, USER_DN, "sn", "Smith", false);
        operations.modifyMultiValueAttribute(configuration, connection, USER_DN, "mail", asList("x@example.com",
                "y@example.com"), false);
        assertEquals(set("Smith"), values(USER_DN, "sn"));
        assertEquals(set("x@example.com", "y@example.com"), values(USER_DN, "mail"));
    }

    @Test
    public void deletesAttributeValuesOrWholeAttributeWithoutValue() throws Exception {
        // The seed values are written through the server, not through the operations under test.
        server.modify(USER_DN, new Modification(ModificationType.ADD, "description", "a", "b", "c"));
        operations.deleteSingleValueAttribute(configuration, connection, USER_DN, "description", "a", false);
        operations.deleteMultiValueAttribute(configuration, connection, USER_DN, "mail", asList("jdoe@example.com"),
                false);
        assertEquals(set("b", "c"), values(USER_DN, "description"));
        assertEquals(set("john@example.com"), values(USER_DN, "mail"));
        // A null value deletes the whole attribute, whether the single-value or the multi-value
        // method is used.
        operations.deleteSingleValueAttribute(configuration, connection, USER_DN, "description", null, false);
        operations.deleteMultiValueAttribute(configuration, connection, USER_DN, "mail", null, false);
        assertFalse(server.getEntry(USER_DN).hasAttribute("description"));
        assertFalse(server.getEntry(USER_DN).hasAttribute("mail"));
    }

    @Test
    public void ignoreInvalidAttributeDecidesWhetherMissingValueFails() throws Exception {
        // With the flag true, deleting an absent value or an absent attribute neither throws nor
        // changes the entry.
        operations.deleteSingleValueAttribute(configuration, connection, USER_DN, "mail", "nobody@example.com", true);
        operations.deleteMultiValueAttribute(configuration, connection, USER_DN, "description", null, true);
        assertEquals(set("jdoe@example.com", "john@example.com"), values(USER_DN, "mail"));
        // The same missing value with the flag false throws.
        assertThrows(LDAPException.class, () -> operations.deleteSingleValueAttribute(configuration, connection,
                USER_DN, "mail", "nobody@example.com", false));
    }

    @Test
    public void serverRefusalsReachCallerAsConnectorErrorTypes() throws Exception {
        // Adding a DN that already exists gives NAME_ALREADY_BOUND. The object class argument may
        // be null.
        final LDAPException exists = assertThrows(LDAPException.class, () -> operations.add(configuration, connection,
                entry(USER_DN, "objectClass", "inetOrgPerson", "cn", "John Doe", "sn", "Doe"), null));
        assertEquals(LDAPErrorType.NAME_ALREADY_BOUND, exists.getType());
        // PEOPLE_DN still holds uid=jdoe, so deleting it gives CONTEXT_NOT_EMPTY.
        final LDAPException notEmpty = assertThrows(LDAPException.class,
                () -> operations.delete(configuration, connection, PEOPLE_DN));
        assertEquals(LDAPErrorType.CONTEXT_NOT_EMPTY, notEmpty.getType());
    }

    /** Numbers are written as their text, and attribute objects from a lookup as their values. */
    @Test
    public void writesNumbersAndAttributeObjectsAsTheirValues() throws Exception {
        // The Integer 1234 is stored as the text "1234".
        operations.add(configuration, connection, entry(NEW_DN, "objectClass", "inetOrgPerson", "uid", "asmith",
                "cn", "Ann Smith", "sn", "Smith", "employeeNumber", 1234), "inetOrgPerson");
        // A list of Integers is converted value by value, so 7 becomes "7".
        operations.addMultiValueAttribute(configuration, connection, NEW_DN, "departmentNumber", asList(7), false);
        assertEquals(set("1234"), values(NEW_DN, "employeeNumber"));
        assertEquals(set("7"), values(NEW_DN, "departmentNumber"));

        // From here on, lookup returns attribute objects instead of plain values.
        inject(configuration, "showAttributesAsObjects", true);
        final LDAPEntry user = (LDAPEntry) new EntrySearchOperations().lookup(configuration, connection, USER_DN,
                new ArrayList<>(), "");
        user.put("sn", new LDAPSingleValueEntryAttribute("sn", "Smith"));
        // The whole looked-up entry is written back. mail keeps both of its values, which shows
        // that attribute objects are written as their values.
        operations.modify(configuration, connection, user, "inetOrgPerson");
        assertEquals(set("Smith"), values(USER_DN, "sn"));
        assertEquals(set("jdoe@example.com", "john@example.com"), values(USER_DN, "mail"));
    }
}
