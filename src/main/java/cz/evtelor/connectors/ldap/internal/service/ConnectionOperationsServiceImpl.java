/*
 * Binds or unbinds the connection held by the DefaultConnectorService base. After a bind it
 * returns the bound user's entry as a map. Both methods log a failure as a warning and rethrow it.
 */
package cz.evtelor.connectors.ldap.internal.service;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.util.ActiveDirectoryUUIDByteParser;

import java.util.Map;
import java.util.Optional;

import org.mule.connectors.commons.template.service.DefaultConnectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of connection operation related logic. Interact directly with
 * ldap connection instances, exposes bind and unbind functionality.
 *
 */
public class ConnectionOperationsServiceImpl
    extends DefaultConnectorService<LDAPConfiguration, LDAPConnection>
    implements ConnectionOperationsService {

  private static final Logger logger = LoggerFactory.getLogger(ConnectionOperationsServiceImpl.class);
  private static final String GUID_ATTRIBUTE = "objectGUID";
  private static final String SID_ATTRIBUTE = "objectSid";

  public ConnectionOperationsServiceImpl(LDAPConfiguration config, LDAPConnection ldapConnection) {
    super(config, ldapConnection);
  }


  @Override
  public Map<String, Object> bind(String authDn, String authPassword,
                                  String authentication) {

    try {
      // A null DN makes the connection rebind instead, and the authentication and password
      // arguments are then unused.
      if (authDn == null) {
        getConnection().rebind();
      } else {
        // The authentication type is set on the connection before bind so that the bind uses it.
        getConnection().setAuthentication(authentication);
        getConnection().bind(authDn, authPassword);
      }
      String bindedUserDn = getConnection().getBindedUserDn();
      logger.info("Bind was successful for user: {} ", bindedUserDn != null ? bindedUserDn : "Anonymous");
      // A null bound DN is taken as an anonymous bind: nothing is looked up and null is returned.
      if (bindedUserDn != null) {
        logger.debug("About to retrieve authenticated user entry for: {}", bindedUserDn);
        LDAPEntry entry = getConnection().lookup(bindedUserDn);
        // Binary objectSid and objectGUID values are replaced in the entry by the parser's output
        // before toMap. Each replacement runs only when its attribute is present.
        Optional.ofNullable(entry.getAttribute(SID_ATTRIBUTE)).ifPresent(
            ldapEntryAttribute -> entry.addAttribute(SID_ATTRIBUTE,
                ActiveDirectoryUUIDByteParser.parseSID((byte[]) ldapEntryAttribute.getValue())));
        Optional.ofNullable(entry.getAttribute(GUID_ATTRIBUTE)).ifPresent(
            ldapEntryAttribute -> entry.addAttribute(GUID_ATTRIBUTE,
                ActiveDirectoryUUIDByteParser.parseGUID((byte[]) ldapEntryAttribute.getValue())));
        logger.debug("Retrieved entry: {}", entry);
        return entry.toMap();
      } else {
        logger.debug("Anonymous user returns no entry (null)");
        return null;
      }
    } catch (Exception e) {
      logger.warn("Error while executing bind operation : {}", e.getMessage());
      // Rethrowing Exception needs no throws clause because the try body throws no checked
      // exceptions, so only unchecked ones reach here.
      throw e;
    }
  }

  @Override
  public void unbind() {
    try {
      getConnection().disconnect();
    } catch (Exception e) {
      logger.warn("Error while executing unbind operation : {}", e.getMessage());
      throw e;
    }
  }

}
