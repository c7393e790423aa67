/*
 * Pairs each LDAP search scope with a fixed integer code, read through getValue.
 */
package cz.evtelor.connectors.ldap.api;

public enum SearchScope {

  OBJECT(0), ONE_LEVEL(1), SUB_TREE(2);

  private final int value;

  SearchScope(final int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }
}
