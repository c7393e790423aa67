package cz.evtelor.connectors.ldap.internal.service;

import java.util.Map;

import org.mule.connectors.commons.template.service.ConnectorService;

/**
 * The service converting LDAP entries to their LDIF (RFC 2849) representation.
 *
 */
public interface LDIFConversionService extends ConnectorService {

  /**
   * Convert an LDAP entry to LDIF: the dn line first, then one line per attribute value. Values
   * LDIF cannot hold plainly, binary ones included, are written base64 encoded.
   *
   * @param entry map representation of the entry, the DN under "dn"; an attribute's value is a
   *              plain value, a list of values or an attribute object
   * @return LDIF representation of the entry
   */
  String ldapEntryToLdif(Map<String, Object> entry);
}
