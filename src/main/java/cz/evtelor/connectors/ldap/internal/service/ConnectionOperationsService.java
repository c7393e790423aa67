package cz.evtelor.connectors.ldap.internal.service;

import java.util.Map;

import org.mule.connectors.commons.template.service.ConnectorService;

/**
 * The service specially defined for operations which are related to the connection (bind and unbind).
 *
 */
public interface ConnectionOperationsService extends ConnectorService {

  /**
   * Bind to the target LDAP server.
   *
   * @param authDn         user DN
   * @param authPassword   user password
   * @param authentication authentication type to use
   * @return found entry
   */
  Map<String, Object> bind(String authDn, String authPassword, String authentication);

  /**
   * Unbind from the target LDAP server.
   */
  void unbind();
}
