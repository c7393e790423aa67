/*
 * Serves as the shared base for the secured configurations. The SDK injects the Connection,
 * Advanced and Custom Trust Store groups, and connect packs all three into a SecuredParamsBundle.
 * It then delegates to the ConnectionService that the subclass passed to the constructor. A
 * subclass chooses the connection type only through that service, and validate and disconnect
 * behave the same for every subclass.
 */
package cz.evtelor.connectors.ldap.internal.connection.provider;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.connection.parameters.CustomTrustStoreParameterGroup;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.parameters.bundle.SecuredParamsBundle;
import cz.evtelor.connectors.ldap.internal.service.connection.ConnectionService;

import org.mule.connectors.commons.template.connection.ConnectorConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SecureConnectionProvider extends ConnectorConnectionProvider<LDAPConnection>
        implements ConnectionProvider<LDAPConnection> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecureConnectionProvider.class);

    @ParameterGroup(name = "Connection")
    @Placement(order = 1)
    private BasicAuthParameterGroup basicAuthParams;

    /**
     * This group is BasicAuthAdvancedParameterGroup, a different class from the pooling group that
     * the basic provider injects.
     */
    @ParameterGroup(name = "Advanced")
    @Placement(order = 2)
    private BasicAuthAdvancedParameterGroup basicAuthAdvancedParams;

    /**
     * Placed third, and its path and password are both optional.
     */
    @ParameterGroup(name = "Custom Trust Store")
    @Placement(order = 3)
    private CustomTrustStoreParameterGroup customTrustStoreParameterGroup;

    /**
     * Final and set once by the subclass constructor, then used by every connect call on this
     * instance.
     */
    private final ConnectionService connectionService;

    protected SecureConnectionProvider(final ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * No security-model check runs here, unlike in the basic provider.
     */
    @Override
    public LDAPConnection connect() throws ConnectionException {
        // A new bundle is built on each call from the three groups as they are set at that moment.
        SecuredParamsBundle bundle = new SecuredParamsBundle();
        bundle.setBasicAuthParams(basicAuthParams);
        bundle.setBasicAuthAdvancedParams(basicAuthAdvancedParams);
        bundle.setCustomTrustStoreParameterGroup(customTrustStoreParameterGroup);
        return connectionService.connect(bundle);
    }

    @Override
    public void disconnect(final LDAPConnection ldapConnection) {
        // Only LDAPException is caught and logged at debug level; other runtime exceptions reach
        // the caller.
        try {
            ldapConnection.disconnect();
        } catch (LDAPException e) {
            LOGGER.debug("Error while executing disconnect method : {}, {} ", e.getMessage(), e);
        }
    }

    @Override
    public ConnectionValidationResult validate(final LDAPConnection ldapConnection) {
        // Every exception becomes a failure result with the exception's message and cause, so
        // validation does not throw.
        try {
            ldapConnection.validate();
            return ConnectionValidationResult.success();
        } catch (Exception e) {
            return ConnectionValidationResult.failure(e.getMessage(), e);
        }
    }

    public void setBasicAuthParams(final BasicAuthParameterGroup basicAuthParams) {
        this.basicAuthParams = basicAuthParams;
    }

    public void setBasicAuthAdvancedParams(
            final BasicAuthAdvancedParameterGroup basicAuthAdvancedParams) {
        this.basicAuthAdvancedParams = basicAuthAdvancedParams;
    }

    /**
     * Replacing the group only affects connect calls made after the change.
     */
    public void setCustomTrustStoreParameterGroup(final CustomTrustStoreParameterGroup customTrustStoreParameterGroup) {
        this.customTrustStoreParameterGroup = customTrustStoreParameterGroup;
    }
}
