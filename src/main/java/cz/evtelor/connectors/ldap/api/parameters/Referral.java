/*
 * Maps each referral mode to the lowercase word that toString returns in place of the constant
 * name.
 */
package cz.evtelor.connectors.ldap.api.parameters;

public enum Referral {

  IGNORE("ignore"), THROW("throw"), FOLLOW("follow");

  private final String referral;

  Referral(final String referral) {
    this.referral = referral;
  }

  @Override
  public String toString() {
    return referral;
  }

}
