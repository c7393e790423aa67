package cz.evtelor.connectors.ldap.api.parameters;

/**
 * Implementation of the LDAP connection. JNDI is the one implementation.
 */
public enum Type {

  JNDI

}
