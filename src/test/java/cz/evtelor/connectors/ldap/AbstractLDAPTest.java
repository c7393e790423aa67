/*
 * Gives every test a new server: startServer builds it from serverConfig, adds the entries, starts
 * listening, then builds the provider and connects, and stopServer disconnects and shuts the
 * server down. Subclasses change the server by overriding serverConfig and change the provider's
 * schema flag by overriding schemaEnabled. Both are called inside startServer, so overrides run
 * before any test body. Tests may replace provider and connection; stopServer releases whichever
 * connection is stored last. inject writes private fields by reflection for groups that are only
 * filled through fields.
 */
package cz.evtelor.connectors.ldap;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.Referral;
import cz.evtelor.connectors.ldap.api.parameters.Type;
import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.connection.provider.BasicConnectionProvider;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;

/**
 * Runs each test against a new in-memory LDAP server holding dc=example,dc=com, ou=people and the
 * user uid=jdoe, and does the Mule runtime's part: it creates the basic connection provider with
 * the groups a config sets (the optional defaults applied) and connects.
 */
public abstract class AbstractLDAPTest {

    protected static final String BASE_DN = "dc=example,dc=com";
    protected static final String PEOPLE_DN = "ou=people," + BASE_DN;
    /**
     * The DNs nest, USER_DN under PEOPLE_DN under BASE_DN, so startServer must add them parent
     * first.
     */
    protected static final String USER_DN = "uid=jdoe," + PEOPLE_DN;
    protected static final String USER_PASSWORD = "jdoe-secret";
    protected static final String ADMIN_DN = "cn=admin," + BASE_DN;
    /**
     * These admin credentials exist only as additional bind credentials in serverConfig. No entry
     * in the tree holds them.
     */
    protected static final String ADMIN_PASSWORD = "secret";

    protected InMemoryDirectoryServer server;
    protected BasicConnectionProvider provider;
    /**
     * The connection opened in startServer. Tests may overwrite it, and stopServer disconnects the
     * value stored here when the test ends.
     */
    protected LDAPConnection connection;
    protected final LDAPConfiguration configuration = new LDAPConfiguration();

    @Before
    public void startServer() throws Exception {
        server = new InMemoryDirectoryServer(serverConfig());
        // Entries are added in parent-to-child order because LDAP refuses an entry whose parent is
        // missing.
        server.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: " + PEOPLE_DN, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        server.add("dn: " + USER_DN, "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe",
                "mail: jdoe@example.com", "mail: john@example.com", "userPassword: " + USER_PASSWORD);
        // The listener must be started before the provider is built, because url() reads the port
        // that was assigned when listening began.
        server.startListening();
        provider = basicProvider(ADMIN_DN, ADMIN_PASSWORD, schemaEnabled());
        connection = provider.connect();
    }

    @After
    public void stopServer() {
        // The field is null when connect threw in startServer, and then there is nothing to give
        // back to the provider.
        if (connection != null) {
            provider.disconnect(connection);
        }
        // true also closes open client connections, so no socket outlives the test.
        server.shutDown(true);
    }

    /**
     * The server's configuration: schema checked, one plain LDAP listener on a free port.
     */
    protected InMemoryDirectoryServerConfig serverConfig() throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        // Port 0 lets the system pick a free port. This call replaces the listener list, which is
        // why a subclass that calls super can still set its own listeners.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        return config;
    }

    /**
     * Passed by startServer as the schema flag of the provider. A subclass returns true when its
     * tests read the schema.
     */
    protected boolean schemaEnabled() {
        return false;
    }

    protected String url() {
        return "ldap://localhost:" + server.getListenPort();
    }

    /**
     * Builds the pooling group with initial size 1, maximum 5 and a timeout of 60000. The extended
     * configuration is a new mutable HashMap, so a test can put extra entries into it before
     * connecting.
     */
    protected BasicConnectionProvider basicProvider(final String dn, final String password, final boolean schema) {
        final BasicAuthAdvancedPoolingParameterGroup advanced = new BasicAuthAdvancedPoolingParameterGroup();
        advanced.setType(Type.JNDI);
        advanced.setSchemaEnabled(schema);
        advanced.setReferral(Referral.IGNORE);
        advanced.setExtendedConfiguration(new HashMap<>());
        advanced.setInitialPoolSize(1);
        advanced.setMaxPoolSize(5);
        advanced.setPoolTimeout(60000);
        final BasicConnectionProvider basicProvider = new BasicConnectionProvider();
        basicProvider.setBasicAuthParams(auth(url(), dn, password));
        basicProvider.setBasicAuthAdvancedPoolingParams(advanced);
        return basicProvider;
    }

    /**
     * Uses simple authentication. A null DN and password are passed through as they are, which the
     * anonymous test relies on.
     */
    protected static BasicAuthParameterGroup auth(final String url, final String dn, final String password) {
        final BasicAuthParameterGroup auth = new BasicAuthParameterGroup();
        auth.setUrl(url);
        auth.setAuthDn(dn);
        auth.setAuthPassword(password);
        auth.setAuthentication("simple");
        return auth;
    }

    /**
     * Sets a field as the runtime injects parameters.
     */
    protected static void inject(final Object target, final String name, final Object value) throws Exception {
        // Walks from the runtime class up to Object, because getDeclaredField only sees fields
        // declared by that exact class. The first match found, starting from the subclass, is the
        // one that is set.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only after Object's superclass, which is null, ends the loop without a match.
        throw new NoSuchFieldException(name);
    }
}
