/*
 * Checks that LDIFConversionOperations turns entries fetched with lookup into LDIF, in both map
 * and object mode, base64-encoding values that cannot stand plainly.
 */
package cz.evtelor.connectors.ldap.internal.operation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;

import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class LDIFConversionOperationsTest extends AbstractLDAPTest {

    private final LDIFConversionOperations operations = new LDIFConversionOperations();

    /**
     * Requires the dn line first but compares the rest as a set; the length check catches repeated
     * or extra lines the set would hide, e.g. a second "uid: jdoe".
     */
    private void assertLdif(final String ldif, final String... lines) {
        final String[] actual = ldif.split("\n");
        assertEquals(lines[0], actual[0]);
        assertEquals(new HashSet<>(asList(lines)), new HashSet<>(asList(actual)));
        assertEquals(lines.length, actual.length);
    }

    @Test
    public void entryReadFromServerBecomesLdif() throws Exception {
        // A null attribute list, like an empty one, returns the whole entry.
        final Map<String, Object> entry = new EntrySearchOperations().lookup(configuration, connection, USER_DN,
                null, "");
        // userPassword is expected base64-encoded, marked by the double colon.
        assertLdif(operations.ldapEntryToLdif(configuration, connection, entry),
                "dn: " + USER_DN, "objectClass: top", "objectClass: person",
                "objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe",
                "mail: jdoe@example.com", "mail: john@example.com", "userPassword:: amRvZS1zZWNyZXQ=");
    }

    @Test
    public void valuesLdifCannotHoldPlainlyAreBase64InPlainAndObjectMode() throws Exception {
        // The plain but non-ASCII cn must come out base64, values given in base64 stay so, and ou
        // with a colon and a less-than sign inside stays plain.
        server.add("dn: uid=jose," + PEOPLE_DN, "objectClass: inetOrgPerson", "uid: jose", "cn: José",
                "sn:: OmNvbG9u", "description:: PGFuZ2xl", "description:: IGxlYWRpbmc=",
                "title:: dHJhaWxpbmcg", "street:: bGluZQpicmVhaw==", "ou: a:b<c");
        // ldapEntryToLdif must give the same LDIF whether the entry is a map or an LDAPEntry.
        for (boolean asObjects : new boolean[] {false, true}) {
            inject(configuration, "showAttributesAsObjects", asObjects);
            final Map<String, Object> entry = new EntrySearchOperations().lookup(configuration, connection,
                    "uid=jose," + PEOPLE_DN, null, "");
            assertLdif(operations.ldapEntryToLdif(configuration, connection, entry),
                    "dn: uid=jose," + PEOPLE_DN, "objectClass: top", "objectClass: person",
                    "objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: jose", "cn:: Sm9zw6k=",
                    "sn:: OmNvbG9u", "description:: PGFuZ2xl", "description:: IGxlYWRpbmc=",
                    "title:: dHJhaWxpbmcg", "street:: bGluZQpicmVhaw==", "ou: a:b<c");
        }
    }
}
