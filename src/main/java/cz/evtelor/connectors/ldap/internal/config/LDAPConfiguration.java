/*
 * Declares the connector's single configuration, named config. It binds to that configuration the
 * operation classes, the two message sources and the three connection providers: basic, TLS and
 * SSL. Its only own setting is a flag, read through its getter, that chooses whether attributes
 * are shown as objects carrying type definitions.
 */
package cz.evtelor.connectors.ldap.internal.config;

import cz.evtelor.connectors.ldap.internal.connection.provider.BasicConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.SSLConnectionProvider;
import cz.evtelor.connectors.ldap.internal.connection.provider.TLSConnectionProvider;
import cz.evtelor.connectors.ldap.internal.operation.ConnectionOperations;
import cz.evtelor.connectors.ldap.internal.operation.EntryOperations;
import cz.evtelor.connectors.ldap.internal.operation.EntrySearchOperations;
import cz.evtelor.connectors.ldap.internal.operation.LDIFConversionOperations;
import cz.evtelor.connectors.ldap.internal.sources.ModifiedObjectSource;
import cz.evtelor.connectors.ldap.internal.sources.NewObjectSource;

import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Each class listed here is registered under this configuration, so a new operation, source or
 * provider class has to be added to the matching list to appear in it.
 */
@Operations({ConnectionOperations.class, EntryOperations.class, EntrySearchOperations.class, LDIFConversionOperations.class})
@Sources({NewObjectSource.class, ModifiedObjectSource.class})
@ConnectionProviders({BasicConnectionProvider.class, TLSConnectionProvider.class, SSLConnectionProvider.class})
@Configuration(name = "config")
@DisplayName("Configuration")
public class LDAPConfiguration implements ConnectorConfig {

    // Off by default; the Summary text is what the UI shows beside the checkbox on the Advanced
    // tab.
    @Parameter
    @Optional(defaultValue = "false")
    @Summary("If checked, will display the attributes as objects, containing type definitions.")
    @Placement(tab = "Advanced")
    private boolean showAttributesAsObjects;

    public boolean isShowAttributesAsObjects() {
        return showAttributesAsObjects;
    }

}
