package cz.evtelor.connectors.ldap.internal.operation.paging;

import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPSearchControls;
import cz.evtelor.connectors.ldap.internal.util.LDAPResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a large result set by paging in parts (pages) to avoid running out
 * of memory when the result set is big.
 */
public class LDAPEntryPagingProvider implements PagingProvider<LDAPConnection, Map<String, Object>> {

  private static final Logger logger = LoggerFactory.getLogger(LDAPEntryPagingProvider.class.getName());

  private LDAPResultSet resultSet;
  private final int fetchSize;
  private final String baseDn;
  private final String filter;
  private final LDAPSearchControls controls;
  /**
   * The search is deferred to the first getPage call, so it runs on the connection passed to that
   * call. This flag makes sure it is issued only once.
   */
  private boolean searchStarted = false;
  private boolean showAttributesAsObjects = false;

  public LDAPEntryPagingProvider(String baseDn, String filter, LDAPSearchControls controls, int fetchSize,
                                 boolean showAttributesAsObjects) {
    this.baseDn = baseDn;
    this.filter = filter;
    this.controls = controls;
    this.fetchSize = fetchSize;
    this.showAttributesAsObjects = showAttributesAsObjects;
  }

  @Override
  public void close(LDAPConnection ldapConnection) {
    // The connection is disconnected only when a result set was opened. A provider closed before
    // its first page leaves the connection as it is.
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
      ldapConnection.disconnect();
    }
  }

  @Override
  public Optional<Integer> getTotalResults(LDAPConnection ldapConnection) {
    if (resultSet != null) {
      // The result set's own size counts the entries read so far, which is the total once the
      // cursor is at its last element.
      return Optional.of(resultSet.getResultSize());
    } else {
      logger.info("Result set was null, bad connection or no results.");
      return Optional.of(0);
    }
  }

  @Override
  public List<Map<String, Object>> getPage(LDAPConnection ldapConnection) {
    // first time through, need to create search cursor
    if (!searchStarted) {
      resultSet = ldapConnection.search(baseDn, filter, controls);
      searchStarted = true;
    }

    if (!resultSet.hasNext()) {
      return Collections.emptyList();
    } else {
      List<Map<String, Object>> page = new ArrayList<>(fetchSize);
      // A page holds at most fetchSize entries, so the last page may be shorter. For example, 25
      // entries with fetchSize 10 give pages of 10, 10 and 5, then an empty page. A fetchSize of
      // zero or less returns an empty page even while entries remain.
      for (int i = 0; resultSet.hasNext() && i < fetchSize; i++) {
        // In object mode the entry itself is added, with its attribute objects. Otherwise its
        // plain map is added.
        if (showAttributesAsObjects) {
          page.add(resultSet.next());
        } else {
          page.add(resultSet.next().toMap());
        }
      }
      return page;
    }
  }

}
