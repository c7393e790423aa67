package cz.evtelor.connectors.ldap.internal;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;

import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;

/**
 * The extension the Mule runtime loads. Its configuration lists the operations, sources and
 * connection providers.
 */
@Extension(name = "LDAP")
@Xml(prefix = "ldap")
@Configurations(LDAPConfiguration.class)
@ErrorTypes(LDAPErrorType.class)
public class LDAPConnector {

}
