/*
 * Opens and binds one LDAP connection from a provider's parameter bundle, in the mode fixed at
 * construction. connect passes the bundle to toConnectionParameters, opens the connection with the
 * result and binds it with the bundle's DN and password. If any step fails, connect first
 * disconnects a connection that did open and then rethrows the failure as a ConnectionException. A
 * BasicParamsBundle contributes pooling settings. Any other bundle is cast to SecuredParamsBundle,
 * which contributes TLS and SSL flags derived from the mode and, when present, a trust store. The
 * mode is never reassigned, so every call on one instance uses the same mode.
 */
package cz.evtelor.connectors.ldap.internal.service.connection;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.ConnectionParameters;
import cz.evtelor.connectors.ldap.internal.connection.ConnectionParameters.ConnectionParametersBuilder;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.connection.parameters.CustomTrustStoreParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.provider.SSLConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.TLSConnectionProvider;
import cz.evtelor.connectors.ldap.internal.parameters.bundle.BasicParamsBundle;
import cz.evtelor.connectors.ldap.internal.parameters.bundle.LdapConnectionParameters;
import cz.evtelor.connectors.ldap.internal.parameters.bundle.SecuredParamsBundle;
import cz.evtelor.connectors.ldap.internal.util.ExceptionUtils;

import org.mule.runtime.api.connection.ConnectionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens LDAP connections in one mode: "basic", "tls" or "ssl".
 *
 */
public class ConnectionService {

  private static final Logger logger = LoggerFactory.getLogger(ConnectionService.class);

  /**
   * Compared with TLSConnectionProvider.TLS and SSLConnectionProvider.SSL to set the secured
   * flags, and shown in the debug log. A value that matches neither constant, such as "basic",
   * leaves both flags false.
   */
  private final String mode;

  public ConnectionService(final String mode) {
    this.mode = mode;
  }

  /**
   * Open a connection from the bundle's parameter groups and bind it with the group's DN and
   * password (none: anonymous).
   *
   * @param bundle connection parameter groups of a provider
   * @return the bound connection
   * @throws ConnectionException when the connection can't be opened or bound
   */
  public LDAPConnection connect(final LdapConnectionParameters bundle) throws ConnectionException {
    final BasicAuthParameterGroup basicAuthParams = bundle.getBasicAuthParams();
    // Declared outside the try so that the catch can reach a connection that opened but then
    // failed to bind.
    LDAPConnection connection = null;
    try {
      connection = LDAPConnection.open(toConnectionParameters(bundle));
      // Binds only after a successful open. If this bind throws, connection is already non-null
      // and the catch disconnects it, so no opened connection is left behind.
      connection.bind(basicAuthParams.getAuthDn(), basicAuthParams.getAuthPassword());
      logger.debug("Connected to {} in {} mode", basicAuthParams.getUrl(), mode);
      return connection;
    } catch (Exception e) {
      logger.warn("Error while connecting to {} : {}", basicAuthParams.getUrl(), e.getMessage());
      // connection is still null when open itself threw, and then there is nothing to release.
      if (connection != null) {
        connection.disconnect();
      }
      // The catch takes every Exception, runtime ones included, so callers only ever see the
      // result of ExceptionUtils.toConnectionException.
      throw ExceptionUtils.toConnectionException(e);
    }
  }

  private ConnectionParameters toConnectionParameters(final LdapConnectionParameters bundle) {
    final BasicAuthParameterGroup basicAuthParams = bundle.getBasicAuthParams();
    // Only a basic bundle sets the pool sizes and the pool timeout. The secured path below never
    // calls those setters.
    if (bundle instanceof BasicParamsBundle) {
      final BasicAuthAdvancedPoolingParameterGroup advanced =
          ((BasicParamsBundle) bundle).getBasicAuthAdvancedPoolingParams();
      return new ConnectionParametersBuilder(advanced.getType().name(), basicAuthParams.getUrl(),
          basicAuthParams.getAuthentication())
              .setReferral(advanced.getReferral().toString())
              .setExtendedConf(advanced.getExtendedConfiguration())
              .setSchemaEnabled(advanced.isSchemaEnabled())
              .setInitialPoolSize(advanced.getInitialPoolSize())
              .setMaxPoolSize(advanced.getMaxPoolSize())
              .setPoolTimeout(advanced.getPoolTimeout())
              .build();
    }
    // Every bundle that is not a BasicParamsBundle is cast here. A ClassCastException thrown here
    // still reaches connect's catch, which converts it.
    final SecuredParamsBundle securedBundle = (SecuredParamsBundle) bundle;
    final BasicAuthAdvancedParameterGroup advanced = securedBundle.getBasicAuthAdvancedParams();
    final ConnectionParametersBuilder builder = new ConnectionParametersBuilder(advanced.getType().name(),
        basicAuthParams.getUrl(), basicAuthParams.getAuthentication())
            .setReferral(advanced.getReferral().toString())
            .setExtendedConf(advanced.getExtendedConfiguration())
            .setSchemaEnabled(advanced.isSchemaEnabled())
            .setTlsEnabled(TLSConnectionProvider.TLS.equals(mode))
            .setSslEnabled(SSLConnectionProvider.SSL.equals(mode));
    final CustomTrustStoreParameterGroup trustStore = securedBundle.getCustomTrustStoreParameterGroup();
    // When the group is null, neither trust store setter is called and the builder keeps whatever
    // it holds for path and password.
    if (trustStore != null) {
      builder.setTrustStorePath(trustStore.getTrustStorePath())
          .setTrustStorePassword(trustStore.getTrustStorePassword());
    }
    return builder.build();
  }

}
