/*
 * Opens LDAP connections for the "basic" configuration. The SDK injects the Connection and
 * Advanced parameter groups, connect packs them into a BasicParamsBundle, and it hands the bundle
 * to a ConnectionService created for the "basic" type. The runtime later calls validate and
 * disconnect on the LDAPConnection that connect returns. The mule.security.model system property
 * is read on every connect call, before any bundle is built.
 */
package cz.evtelor.connectors.ldap.internal.connection.provider;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.parameters.bundle.BasicParamsBundle;
import cz.evtelor.connectors.ldap.internal.service.connection.ConnectionService;

import org.mule.connectors.commons.template.connection.ConnectorConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Alias("basic")
@DisplayName("Basic Configuration")
public class BasicConnectionProvider extends ConnectorConnectionProvider<LDAPConnection>
        implements ConnectionProvider<LDAPConnection> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BasicConnectionProvider.class);
    /**
     * Compared with the value of mule.security.model using an exact, case-sensitive match, so
     * "FIPS140-2" would not trigger the refusal.
     */
    public static final String FIPS140_2 = "fips140-2";
    public static final String MULE_SECURITY_MODEL_PROPERTY = "mule.security.model";
    public static final String FIPS140_2_NO_COMPLIANT_MESSAGE = "This connection type is not secure and cannot be used with the fips140-2 security model.";
    public static final String BASIC = "basic";


    @ParameterGroup(name = "Connection")
    @Placement(order = 1)
    private BasicAuthParameterGroup basicAuthParams;

    @ParameterGroup(name = "Advanced")
    @Placement(order = 2)
    private BasicAuthAdvancedPoolingParameterGroup basicAuthAdvancedPoolingParams;

    /**
     * Each provider instance creates one service, fixed to the "basic" type and shared by every
     * connect call.
     */
    private final ConnectionService connectionService = new ConnectionService(BASIC);

    @Override
    public LDAPConnection connect() throws ConnectionException {
        // plain connections are refused under the FIPS 140-2 security model
        if (FIPS140_2.equals(System.getProperty(MULE_SECURITY_MODEL_PROPERTY))) {
            // Through LDAPException's message format, the thrown text reads "SECURITY: This
            // connection type is not secure ...", while the error payload carries the message
            // without the prefix.
            throw new LDAPException(FIPS140_2_NO_COMPLIANT_MESSAGE, LDAPErrorType.SECURITY);
        }
        // A new bundle is built on each call from the groups as they are set at that moment, so
        // values assigned through the setters before connect are the ones used.
        final BasicParamsBundle bundle = new BasicParamsBundle();
        bundle.setBasicAuthParams(basicAuthParams);
        bundle.setBasicAuthAdvancedPoolingParams(basicAuthAdvancedPoolingParams);
        return connectionService.connect(
                bundle);
    }

    @Override
    public void disconnect(final LDAPConnection ldapConnection) {
        // Only LDAPException is caught and logged at debug level, so a failed disconnect does not
        // reach the runtime; any other runtime exception still propagates.
        try {
            ldapConnection.disconnect();
        } catch (LDAPException e) {
            LOGGER.debug("Error while executing disconnect method : {}, {} ", e.getMessage(), e);
        }
    }

    @Override
    public ConnectionValidationResult validate(final LDAPConnection ldapConnection) {
        // Any exception thrown by validate becomes a failure result that carries its message and
        // cause, so this method does not throw.
        try {
            ldapConnection.validate();
            return ConnectionValidationResult.success();
        } catch (Exception e) {
            return ConnectionValidationResult.failure(e.getMessage(), e);
        }
    }

    /**
     * Replaces the injected group, and the change applies from the next connect call.
     */
    public void setBasicAuthParams(final BasicAuthParameterGroup basicAuthParams) {
        this.basicAuthParams = basicAuthParams;
    }

    public void setBasicAuthAdvancedPoolingParams(
            final BasicAuthAdvancedPoolingParameterGroup basicAuthAdvancedPoolingParams) {
        this.basicAuthAdvancedPoolingParams = basicAuthAdvancedPoolingParams;
    }
}
