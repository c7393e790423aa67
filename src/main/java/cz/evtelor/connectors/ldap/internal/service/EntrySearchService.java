package cz.evtelor.connectors.ldap.internal.service;

import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.operation.SearchOperationParameters;

import java.util.List;
import java.util.Map;

import org.mule.connectors.commons.template.service.ConnectorService;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * In the implementation, lookup and search rethrow failures after logging them. Exists maps an
 * LDAPException to false but lets other exceptions through. Search reads all entries and closes
 * its result set before returning. The paged provider issues the search only when the first page
 * is requested. SearchOne returns the first entry from a full search, or null when there are none.
 */
public interface EntrySearchService extends ConnectorService {

  /**
   * Retrieve an LDAP entry by DN (distinguished name).
   *
   * @param dn                       DN of LDAP entry
   * @param attributesToReturn       filter defining what attributes to return
   * @param structuralObjectClass    LDAP structural objectClass of the entry
   * @param showAttributesAsObjects  if true, the entry with its attribute objects is returned
   *                                 instead of a plain map
   * @return found entry
   */
  Map<String, Object> lookup(String dn, List<String> attributesToReturn, String structuralObjectClass,
                             boolean showAttributesAsObjects);

  /**
   * Check if an entry specified by DN (distinguished name) exists.
   *
   * @param dn distinguished name of the entry
   * @return true if found, false if not
   */
  boolean exists(String dn);

  /**
   * Perform operation to execute search in LDAP base based on input parameters
   * and scalable search options.
   *
   * @param searchOperationParameters parameter task which will be used to execute
   *                                  search in LDAP server
   * @return list of found entries
   */
  List<Map<String, Object>> search(SearchOperationParameters searchOperationParameters);

  /**
   * Function which retrieves results based on search criteria and page size. This
   * result set will be handled by cursor which can retrieve part of searched entries
   * per one cursor.next() execution.
   *
   * @param searchOperationParameters parameter task which will be used to execute
   *                                  search in LDAP server
   * @param orderBy attribute to sort results by
   * @param ascending true for ascending sort, false for descending
   * @param fetchSize paging size of search results per one cursor.next() execution
   * @return PagingProvider instance which implements logic for paging search
   * results.
   */
  PagingProvider<LDAPConnection, Map<String, Object>> pagedResultSearch(SearchOperationParameters searchOperationParameters,
                                                                        String orderBy, boolean ascending, int fetchSize);

  /**
   * Performs same logic like default search, but logs a warning in cases when
   * more than one candidate was retrieved as search result. It always returns
   * only the first search result item, or null if nothing was found.
   *
   * @param searchOperationParameters parameter task which will be used to execute
   *                                  search in LDAP server
   * @return LDAP entity map data structure which consists of the entity found on
   * first position in search result
   */
  Map<String, Object> searchOne(SearchOperationParameters searchOperationParameters);

}
