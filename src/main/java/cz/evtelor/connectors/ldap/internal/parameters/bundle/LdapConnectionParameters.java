package cz.evtelor.connectors.ldap.internal.parameters.bundle;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;

/**
 * Common type for connection parameter bundles supported by this connector.
 *
 */
public interface LdapConnectionParameters {

  /**
   * Every bundle exposes basic authentication parameters. Other groups belong to the individual
   * bundle types.
   */
  BasicAuthParameterGroup getBasicAuthParams();

}
