/*
 * Holds the basic authentication, advanced authentication and custom trust store parameter groups
 * for secured connections, filled through setters and read through getters. Only the basic group
 * is reachable through LdapConnectionParameters; the other two need this concrete type.
 */
package cz.evtelor.connectors.ldap.internal.parameters.bundle;

import cz.evtelor.connectors.ldap.api.parameters.BasicAuthAdvancedParameterGroup;
import cz.evtelor.connectors.ldap.api.parameters.BasicAuthParameterGroup;
import cz.evtelor.connectors.ldap.internal.connection.parameters.CustomTrustStoreParameterGroup;

/**
 * Container for all connection parameters which are needed for SSL Custom Trust Storage
 * authentication configuration and Advanced Authentication.
 *
 */
public class SecuredParamsBundle implements LdapConnectionParameters {

  private BasicAuthParameterGroup basicAuthParams;
  private BasicAuthAdvancedParameterGroup basicAuthAdvancedParams;
  /**
   * Like the other fields, this is null until its setter runs, and the getters return whatever was
   * last set, null included.
   */
  private CustomTrustStoreParameterGroup customTrustStoreParameterGroup;

  /**
   * The one member LdapConnectionParameters requires, so code that is generic over bundles sees
   * only this group.
   */
  @Override
  public BasicAuthParameterGroup getBasicAuthParams() {
    return basicAuthParams;
  }

  public CustomTrustStoreParameterGroup getCustomTrustStoreParameterGroup() {
    return customTrustStoreParameterGroup;
  }

  public void setBasicAuthParams(BasicAuthParameterGroup basicAuthParams) {
    this.basicAuthParams = basicAuthParams;
  }

  public void setCustomTrustStoreParameterGroup(
      CustomTrustStoreParameterGroup customTrustStoreParameterGroup) {
    this.customTrustStoreParameterGroup = customTrustStoreParameterGroup;
  }

  public BasicAuthAdvancedParameterGroup getBasicAuthAdvancedParams() {
    return basicAuthAdvancedParams;
  }

  public void setBasicAuthAdvancedParams(BasicAuthAdvancedParameterGroup basicAuthAdvancedParams) {
    this.basicAuthAdvancedParams = basicAuthAdvancedParams;
  }
}
