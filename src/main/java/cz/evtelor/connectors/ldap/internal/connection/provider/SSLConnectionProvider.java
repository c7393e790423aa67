/*
 * Declares the "ssl" configuration, which reuses every parameter and lifecycle step of
 * SecureConnectionProvider and only supplies a ConnectionService built for the "ssl" type.
 */
package cz.evtelor.connectors.ldap.internal.connection.provider;

import cz.evtelor.connectors.ldap.internal.service.connection.ConnectionService;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

/**
 * SSL Configuration
 */
@Alias("ssl")
@DisplayName("SSL Configuration")
public class SSLConnectionProvider extends SecureConnectionProvider {
    public static final String SSL = "ssl";


    public SSLConnectionProvider() {
        super(new ConnectionService(SSL));
    }

}
