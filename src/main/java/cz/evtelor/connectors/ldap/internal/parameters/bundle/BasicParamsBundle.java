/*
 * Holds the basic authentication and advanced pooling parameter groups, filled through setters and
 * read through getters. Only the basic group is reachable through the shared
 * LdapConnectionParameters type, and both fields stay null until their setters run.
 */
package cz.evtelor.connectors.ldap.internal.parameters.bundle;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedPoolingParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;

/**
 * Wrapper for the basic authentication and advanced pooling connection parameter groups.
 *
 */
public class BasicParamsBundle implements LdapConnectionParameters {

  private BasicAuthParameterGroup basicAuthParams;
  /**
   * Not part of LdapConnectionParameters, so a caller holding the interface type must cast to this
   * class to reach it.
   */
  private BasicAuthAdvancedPoolingParameterGroup basicAuthAdvancedPoolingParams;

  @Override
  public BasicAuthParameterGroup getBasicAuthParams() {
    return basicAuthParams;
  }

  public void setBasicAuthParams(BasicAuthParameterGroup basicAuthParams) {
    this.basicAuthParams = basicAuthParams;
  }

  public BasicAuthAdvancedPoolingParameterGroup getBasicAuthAdvancedPoolingParams() {
    return basicAuthAdvancedPoolingParams;
  }

  public void setBasicAuthAdvancedPoolingParams(BasicAuthAdvancedPoolingParameterGroup basicAuthAdvancedPoolingParams) {
    this.basicAuthAdvancedPoolingParams = basicAuthAdvancedPoolingParams;
  }
}
