/*
 * Declares the "tls" configuration, which inherits all parameters and lifecycle handling from
 * SecureConnectionProvider and differs only in building its ConnectionService for the "tls" type.
 */
package cz.evtelor.connectors.ldap.internal.connection.provider;

import cz.evtelor.connectors.ldap.internal.service.connection.ConnectionService;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

/**
 * TLS Configuration
 */
@Alias("tls")
@DisplayName("TLS Configuration")
public class TLSConnectionProvider extends SecureConnectionProvider {
    public static final String TLS = "tls";

    public TLSConnectionProvider() {
        super(new ConnectionService(TLS));
    }
}
