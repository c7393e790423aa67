/*
 * Runs provider and bind tests against a server that speaks StartTLS and LDAPS. createStores runs
 * once per class and uses keytool to make a self-signed key pair plus a JKS and a PKCS12 trust
 * store in a temporary folder. The serverConfig override, which the base @Before calls for every
 * test, reads the key store from that folder, so createStores must finish first. secure fills a
 * TLS or SSL provider with an admin login and one of the trust stores. The tests check validation,
 * disconnect, rebinding with remembered credentials, connector error types, the extended JNDI
 * configuration, and that pooled sockets come back bound as the admin DN.
 */
package cz.evtelor.connectors.ldap.internal.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;
import cz.evtelor.connectors.ldap.api.SearchScope;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.Referral;
import cz.evtelor.connectors.ldap.api.parameters.Type;
import cz.evtelor.connectors.ldap.internal.connection.parameters.CustomTrustStoreParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.provider.BasicConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.SSLConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.SecureConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.TLSConnectionProvider;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.operation.ConnectionOperations;
import cz.evtelor.connectors.ldap.internal.operation.EntryOperations;
import cz.evtelor.connectors.ldap.internal.operation.EntrySearchOperations;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mule.runtime.api.connection.ConnectionException;

/**
 * The providers connect, validate and disconnect; ConnectionOperations binds and unbinds.
 */
public class ConnectionProvidersTest extends AbstractLDAPTest {

    /**
     * A class rule, so the folder and the stores in it last for every test in the class and are
     * deleted afterwards.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Static because createStores sets it before any instance exists, and serverConfig later reads
     * it in each test.
     */
    private static String dir;
    private final ConnectionOperations operations = new ConnectionOperations();

    /**
     * A self-signed certificate naming localhost, trusted by a JKS and a PKCS12 trust store.
     */
    @BeforeClass
    public static void createStores() throws Exception {
        // The trailing separator lets the file names below be appended directly.
        dir = TMP.getRoot() + File.separator;
        // The subject alternative name dns:localhost matches the host in the test URLs, so
        // hostname checks against localhost succeed. The certificate is valid for two days, and
        // the store password is added by keytool().
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
                "SAN=dns:localhost", "-validity", "2", "-keystore", dir + "server.p12", "-storetype", "PKCS12",
                "-keypass", "changeit");
        // The certificate is exported so that it can be imported into the trust stores.
        keytool("-exportcert", "-alias", "server", "-keystore", dir + "server.p12", "-file", dir + "server.cer");
        // The same certificate goes into trust.jks and trust.p12. The type "p12" maps to the
        // keytool store type PKCS12.
        for (String type : new String[] {"jks", "p12"}) {
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", dir + "server.cer", "-keystore",
                    dir + "trust." + type, "-storetype", "jks".equals(type) ? "JKS" : "PKCS12");
        }
    }

    private static void keytool(final String... args) throws Exception {
        // Three extra slots hold the keytool path, -storepass and changeit, which are put in front
        // of every command.
        final String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        command[1] = "-storepass";
        command[2] = "changeit";
        System.arraycopy(args, 0, command, 3, args.length);
        // waitFor blocks until keytool ends. An exit code other than 0 fails the class setup
        // before any test runs.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * The plain listener also offers StartTLS, a second one speaks LDAPS; searches need a bind, and
     * the schema knows Active Directory's objectGUID.
     */
    @Override
    protected InMemoryDirectoryServerConfig serverConfig() throws Exception {
        // The base config supplies the base DN and the admin credentials. Its listener list is
        // replaced just below.
        final InMemoryDirectoryServerConfig config = super.serverConfig();
        // The server presents the key stored under alias "server". TrustAllTrustManager applies
        // only to the server side of the handshake.
        final SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(dir + "server.p12", "changeit".toCharArray(),
                "PKCS12", "server"), new TrustAllTrustManager());
        // A socket factory on the plain listener lets it accept StartTLS. The second listener,
        // named "ldaps", speaks TLS from the first byte on its own free port.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", null, 0,
                ssl.createSSLSocketFactory()), InMemoryListenerConfig.createLDAPSConfig("ldaps", null, 0,
                ssl.createSSLServerSocketFactory(), ssl.createSSLSocketFactory()));
        // Merges the standard schema with one extra attribute type, objectGUID, so
        // extendedConfigurationTakesEffect can store that attribute.
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(new Entry("cn=schema",
                new Attribute("attributeTypes", "( 1.2.840.113556.1.4.2 NAME 'objectGUID' SYNTAX "
                        + "1.3.6.1.4.1.1466.115.121.1.40 )")))));
        // Anonymous searches are refused, so a search succeeds only on a connection that is still
        // bound.
        config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH);
        return config;
    }

    private boolean valid(final LDAPConnection ldapConnection) {
        return provider.validate(ldapConnection).isValid();
    }

    @Test
    public void connectValidateDisconnect() throws Exception {
        assertTrue(valid(connection));
        provider.disconnect(connection);
        assertFalse(valid(connection));
        // Reconnects so that an open connection exists. shutDown(true) then closes it on the
        // server side, and validate must report the dropped socket as invalid.
        connection = provider.connect();
        server.shutDown(true);
        assertFalse(valid(connection));
    }

    @Test
    public void wrongPasswordOrFipsModelRefused() {
        // A rejected bind reaches the caller as a ConnectionException.
        assertThrows(ConnectionException.class, () -> basicProvider(ADMIN_DN, "wrong", false).connect());
        // Under this JVM-wide property even correct credentials are refused with
        // LDAPErrorType.SECURITY. The finally block clears it so later tests connect normally.
        System.setProperty("mule.security.model", "fips140-2");
        try {
            assertEquals(LDAPErrorType.SECURITY, assertThrows(LDAPException.class,
                    () -> basicProvider(ADMIN_DN, ADMIN_PASSWORD, false).connect()).getType());
        } finally {
            System.clearProperty("mule.security.model");
        }
    }

    private SecureConnectionProvider secure(final SecureConnectionProvider secure, final String url,
                                            final String trustStore) throws Exception {
        // Secured providers take the group without pooling settings. Schema is enabled so that
        // ldapsTrustingPkcs12Store can read object classes.
        final BasicAuthAdvancedParameterGroup advanced = new BasicAuthAdvancedParameterGroup();
        advanced.setType(Type.JNDI);
        advanced.setReferral(Referral.IGNORE);
        advanced.setSchemaEnabled(true);
        final CustomTrustStoreParameterGroup trust = new CustomTrustStoreParameterGroup();
        // The fields are set through inject, as the runtime would set them.
        // secureWithoutTrustStoreRefused passes null as the path.
        inject(trust, "trustStorePath", trustStore);
        inject(trust, "trustStorePassword", "changeit");
        secure.setBasicAuthParams(auth(url, ADMIN_DN, ADMIN_PASSWORD));
        secure.setBasicAuthAdvancedParams(advanced);
        secure.setCustomTrustStoreParameterGroup(trust);
        return secure;
    }

    private String ldaps() {
        // Uses the port of the listener named "ldaps", not the plain one that url() reports.
        return "ldaps://localhost:" + server.getListenPort("ldaps");
    }

    /** Searches need a bind, so validation shows the DN bound over StartTLS. */
    @Test
    public void startTlsTrustingJksStore() throws Exception {
        // url() points at the plain listener, which the TLS provider upgrades. The certificate is
        // trusted through the JKS store.
        final SecureConnectionProvider tls = secure(new TLSConnectionProvider(), url(), dir + "trust.jks");
        final LDAPConnection secured = tls.connect();
        assertTrue(tls.validate(secured).isValid());
        tls.disconnect(secured);
    }

    /** Reading the schema and binding again keep the trust store. */
    @Test
    public void ldapsTrustingPkcs12Store() throws Exception {
        final SecureConnectionProvider ssl = secure(new SSLConnectionProvider(), ldaps(), dir + "trust.p12");
        final LDAPConnection secured = ssl.connect();
        assertTrue(ssl.validate(secured).isValid());
        assertTrue(secured.getAllObjectClasses().contains("inetOrgPerson"));
        // Rebinding as the user over the LDAPS connection works, and the returned map carries the
        // user's DN.
        assertEquals(USER_DN, operations.bind(configuration, secured, USER_DN, USER_PASSWORD, null).get("dn"));
        ssl.disconnect(secured);
    }

    /** The JVM's default trust does not know the self-signed certificate. */
    @Test
    public void secureWithoutTrustStoreRefused() throws Exception {
        // With no trust store path, the self-signed certificate is not trusted and both kinds of
        // secured connect fail.
        assertThrows(ConnectionException.class, () -> secure(new TLSConnectionProvider(), url(), null).connect());
        assertThrows(ConnectionException.class, () -> secure(new SSLConnectionProvider(), ldaps(), null).connect());
    }

    /** An extended configuration entry reaches JNDI without dropping the AD binary attributes. */
    @Test
    public void extendedConfigurationTakesEffect() throws Exception {
        // Adding extensibleObject lets the inetOrgPerson entry hold objectGUID, which gets a
        // 16-byte value.
        server.modify(USER_DN, new Modification(ModificationType.ADD, "objectClass", "extensibleObject"),
                new Modification(ModificationType.ADD, "objectGUID", new byte[16]));
        // A new provider is built because the map put below must be in place before connect reads
        // it.
        provider = basicProvider(ADMIN_DN, ADMIN_PASSWORD, false);
        // Reflection is used because the provider offers only a setter for this group.
        final Field advanced = BasicConnectionProvider.class.getDeclaredField("basicAuthAdvancedPoolingParams");
        advanced.setAccessible(true);
        ((BasicAuthAdvancedPoolingParameterGroup) advanced.get(provider)).getExtendedConfiguration()
                .put("java.naming.ldap.attributes.binary", "cn");
        connection = provider.connect();
        final Map<String, Object> user = connection.lookup(USER_DN).toMap();
        assertTrue(user.get("cn") instanceof byte[]);
        assertTrue(user.get("objectGUID") instanceof byte[]);
    }

    /** Binding as a user returns its entry; a null DN binds again with the same credentials. */
    @Test
    public void bindAsUserAndRebind() throws Exception {
        // Rebinds the provider's connection as the user and returns the user's entry as a map.
        final Map<String, Object> user = operations.bind(configuration, connection, USER_DN, USER_PASSWORD, null);
        assertEquals("jdoe", user.get("uid"));
        assertEquals(USER_DN, user.get("dn"));
        // With a null DN the connection binds again with the last credentials, so the DN is still
        // the user's.
        assertEquals(USER_DN, operations.bind(configuration, connection, null, null, null).get("dn"));
        // Changing the password on the server makes the remembered credentials fail on the next
        // rebind.
        server.modify(USER_DN, new Modification(ModificationType.REPLACE, "userPassword", "changed"));
        assertEquals(LDAPErrorType.CONNECTIVITY, assertThrows(LDAPException.class,
                () -> operations.bind(configuration, connection, null, null, null)).getType());
        // An explicit wrong password also maps to CONNECTIVITY when "simple" is passed as the
        // mechanism.
        assertEquals(LDAPErrorType.CONNECTIVITY, assertThrows(LDAPException.class,
                () -> operations.bind(configuration, connection, USER_DN, "wrong", "simple")).getType());
    }

    /** A connection opened anonymously re-binds anonymously and has no entry. */
    @Test
    public void anonymousBindReturnsNoEntry() throws Exception {
        // A null DN and password open an anonymous connection.
        provider = basicProvider(null, null, false);
        connection = provider.connect();
        assertNull(operations.bind(configuration, connection, null, null, null));
    }

    @Test
    public void unbindClosesConnection() {
        // After unbind the connection no longer validates.
        operations.unbind(configuration, connection);
        assertFalse(valid(connection));
    }

    /** After a bind as another DN, good or failed, connect gives a socket bound as the provider's DN. */
    @Test
    public void connectAfterBindIsAuthenticatedAsTheProvidersDn() throws Exception {
        // Two passes: the first binds as the user successfully, the second fails with a wrong
        // password.
        for (String password : new String[] {USER_PASSWORD, "wrong"}) {
            try {
                // Either bind changes the identity of the pooled connection. The failure in the
                // second pass is expected and swallowed.
                operations.bind(configuration, connection, USER_DN, password, null);
            } catch (LDAPException e) {
                // the failed bind
            }
            // The socket goes back to the provider, and the next connect must hand out one bound
            // as ADMIN_DN again.
            provider.disconnect(connection);
            connection = provider.connect();
            final Map<String, Object> unit = new HashMap<>();
            // The password becomes the RDN value, so the passes create ou=jdoe-secret and ou=wrong
            // and never collide.
            unit.put("dn", "ou=" + password + "," + BASE_DN);
            unit.put("objectClass", "organizationalUnit");
            new EntryOperations().add(configuration, connection, unit, null);
            // creatorsName records the DN that added the entry, so ADMIN_DN here shows the socket
            // was authenticated as the provider.
            assertEquals(ADMIN_DN, server.getEntry("ou=" + password + "," + BASE_DN, "creatorsName")
                    .getAttributeValue("creatorsName"));
        }
    }

    /** Schema reads and failed searches give their socket back to the pool (at most 5): connect returns. */
    @Test(timeout = 20000)
    public void schemaAndFailedSearchesLeaveNoSocketBehind() throws Exception {
        // This provider has a maximum pool size of 5, taken from basicProvider.
        final BasicConnectionProvider schemaAware = basicProvider(ADMIN_DN, ADMIN_PASSWORD, true);
        // Six passes is one more than the pool maximum. If each pass kept a socket, the sixth
        // connect could not be served, and the 20-second timeout turns such a hang into a failure.
        for (int i = 0; i < 6; i++) {
            final LDAPConnection searching = schemaAware.connect();
            assertTrue(searching.getAllObjectClasses().contains("inetOrgPerson"));
            // A search under a base that does not exist fails with NAME_NOT_FOUND and must not
            // hold on to its socket.
            assertEquals(LDAPErrorType.NAME_NOT_FOUND, assertThrows(LDAPException.class, () -> new EntrySearchOperations()
                    .search(configuration, searching, "ou=missing," + BASE_DN, "(uid=*)", new ArrayList<>(),
                            SearchScope.ONE_LEVEL, 0, 0, false, 0, "")).getType());
            schemaAware.disconnect(searching);
        }
    }
}
