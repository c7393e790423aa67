package cz.evtelor.connectors.ldap.internal.util;

import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;

import java.util.List;

/**
 * Cursor over the entries a search gives. Paged searches ask the server for the next page as the
 * cursor reaches the end of the current one.
 */
public interface LDAPResultSet {

  /**
   * @return true while an entry is left to read
   */
  boolean hasNext();

  /**
   * @return the next entry
   */
  LDAPEntry next();

  /**
   * Reads every entry left.
   *
   * @return the entries not read yet
   */
  List<LDAPEntry> getAllEntries();

  /**
   * @return true when no entry is left
   */
  boolean isLastElement();

  /**
   * @return count of the entries read so far
   */
  int getResultSize();

  /**
   * Releases the search.
   */
  void close();

}
