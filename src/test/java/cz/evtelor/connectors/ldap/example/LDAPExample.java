package cz.evtelor.connectors.ldap.example;

import cz.evtelor.connectors.ldap.api.SearchScope;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.Referral;
import cz.evtelor.connectors.ldap.api.parameters.Type;
import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.connection.provider.BasicConnectionProvider;
import cz.evtelor.connectors.ldap.internal.operation.EntrySearchOperations;
import cz.evtelor.connectors.ldap.internal.operation.LDIFConversionOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Example: does the Mule runtime's part for one flow (basic connection, search, LDIF output).
 * It builds a {@link BasicConnectionProvider} with the parameter groups the runtime would build
 * from a config (with the runtime's @Optional defaults), connects, searches the subtree under
 * the base DN, prints each entry as LDIF and disconnects.
 * <p>
 * Arguments: url bindDn password baseDn filter, e.g.
 * {@code ldap://localhost:10389 cn=admin,dc=example,dc=com secret dc=example,dc=com "(objectClass=inetOrgPerson)"}.
 * See the README for starting an in-memory LDAP server with {@code example.ldif}.
 */
public final class LDAPExample {

    private LDAPExample() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: LDAPExample url bindDn password baseDn filter");
            System.exit(2);
        }
        final BasicAuthParameterGroup auth = new BasicAuthParameterGroup();
        auth.setUrl(args[0]);
        auth.setAuthDn(args[1]);
        auth.setAuthPassword(args[2]);
        auth.setAuthentication("simple");

        final BasicAuthAdvancedPoolingParameterGroup advanced = new BasicAuthAdvancedPoolingParameterGroup();
        advanced.setType(Type.JNDI);
        advanced.setSchemaEnabled(false);
        advanced.setReferral(Referral.IGNORE);
        advanced.setExtendedConfiguration(new HashMap<>());
        advanced.setInitialPoolSize(1);
        advanced.setMaxPoolSize(5);
        advanced.setPoolTimeout(60000L);

        final BasicConnectionProvider provider = new BasicConnectionProvider();
        provider.setBasicAuthParams(auth);
        provider.setBasicAuthAdvancedPoolingParams(advanced);

        final LDAPConfiguration configuration = new LDAPConfiguration();
        final LDAPConnection connection = provider.connect();
        try {
            for (final Map<String, Object> entry : new EntrySearchOperations().search(configuration, connection,
                    args[3], args[4], new ArrayList<>(), SearchScope.SUB_TREE, 0, 0L, false, 0, "")) {
                System.out.println(new LDIFConversionOperations().ldapEntryToLdif(configuration, connection, entry));
            }
        } finally {
            provider.disconnect(connection);
        }
    }
}
