/*
 * Runs LDAP lookups and searches on the connection held by the DefaultConnectorService base,
 * returning entries as plain maps or as entry objects. The immediate search builds
 * LDAPSearchControls from SearchOperationParameters, reads the whole result set, converts binary
 * objectSid and objectGUID values with ActiveDirectoryUUIDByteParser and closes the result set.
 * searchOne is built on search, and exists is built on lookup. The paged search only builds
 * controls for LDAPEntryPagingProvider, which starts the search on its first getPage call.
 * Failures are logged as warnings and rethrown.
 */
package cz.evtelor.connectors.ldap.internal.service;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPSearchControls;
import cz.evtelor.connectors.ldap.internal.model.LDAPSingleValueEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPSortKey;
import cz.evtelor.connectors.ldap.internal.operation.SearchOperationParameters;
import cz.evtelor.connectors.ldap.internal.operation.paging.LDAPEntryPagingProvider;
import cz.evtelor.connectors.ldap.internal.util.ActiveDirectoryUUIDByteParser;
import cz.evtelor.connectors.ldap.internal.util.LDAPResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.mule.connectors.commons.template.service.DefaultConnectorService;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of all element search related logic implements search with options (scope, filter format etc.), paging
 * result sets, direct lookup to specific DN, etc. All those service functions are invoked
 * and its internal logic is processed here directly.
 *
 */
public class EntrySearchServiceImpl extends DefaultConnectorService<LDAPConfiguration, LDAPConnection>
    implements EntrySearchService {

  private static final Logger logger = LoggerFactory.getLogger(EntrySearchServiceImpl.class);
  /**
   * These are the attribute names whose binary values search converts; lookup leaves them as read.
   */
  public static final String OBJECT_GUID = "objectGUID";
  public static final String OBJECT_SID = "objectSid";

  public EntrySearchServiceImpl(LDAPConfiguration config, LDAPConnection connection) {
    super(config, connection);
  }

  @Override
  public Map<String, Object> lookup(String dn, List<String> attributes, String structuralObjectClass,
                                    boolean showAttributesAsObjects) {
    LDAPEntry entry;

    try {
      logger.debug("About to retrieve LDAP entry: {}", dn);
      // A null or empty list uses the single-argument lookup; otherwise only the listed attributes
      // are requested.
      if (attributes != null && !attributes.isEmpty()) {
        entry = getConnection().lookup(dn, attributes.toArray(new String[attributes.size()]));
      } else {
        entry = getConnection().lookup(dn);
      }

      logger.debug("Retrieved entry: {}", entry);

      // With an attribute list that lacks "dn", the DN is cleared, so lookup(dn, ["cn"], ...)
      // returns an entry without a DN, while a null list keeps it.
      if (attributes != null && !attributes.isEmpty() && !attributes.contains("dn")) {
        // don't return DN if not specified in returning attributes
        entry.setDn(null);
      }

    } catch (Exception e) {
      logger.warn("Error while executing lookup operation : {}", e.getMessage());
      throw e;
    }

    // Returning the entry itself compiles because LDAPEntry is a Map<String, Object>, as this
    // return type requires.
    if (showAttributesAsObjects) {
      return entry;
    } else {
      return entry.toMap();
    }
  }

  @Override
  public boolean exists(String dn) {
    boolean found = false;

    try {
      // Any LDAPException from the lookup counts as a missing DN and gives false; other exceptions
      // propagate to the caller.
      lookup(dn, null, null, false);
      found = true;
    } catch (LDAPException e) {
      // this is OK, it means that the DN does not exist
      logger.warn("DN not found.", e);
      logger.warn("Error while executing exists operation : {}", e.getMessage());
    }
    return found;
  }

  @Override
  public List<Map<String, Object>> search(SearchOperationParameters searchOperationParameters) {
    LDAPResultSet rs = null;
    try {
      logger.debug("About to search LDAP entries matching {} under: {} ", searchOperationParameters.getFilter(),
          searchOperationParameters.getBaseDn());
      // pagedResultSearch builds the same controls plus an optional sort key, so the two blocks
      // must change together to behave alike.
      LDAPSearchControls controls = new LDAPSearchControls();
      if (searchOperationParameters.getAttributes() != null && !searchOperationParameters.getAttributes().isEmpty()) {
        controls.setAttributesToReturn(
            searchOperationParameters.getAttributes().toArray(new String[searchOperationParameters.getAttributes().size()]));
      }
      controls.setMaxResults(searchOperationParameters.getMaxResults());
      controls.setTimeout(searchOperationParameters.getTimeout());
      controls.setScope(searchOperationParameters.getScope());
      controls.setReturnObject(searchOperationParameters.isReturnObject());
      controls.setPageSize(searchOperationParameters.getPageSize());

      // getAllEntries reads the whole result into memory, unlike the paged search. The finally
      // block closes the result set on success and failure, and rs stays null if search itself
      // throws.
      rs = getConnection().search(searchOperationParameters.getBaseDn(), searchOperationParameters.getFilter(), controls);
      // In object mode the entries stay attribute objects and convertBinaryAttributes converts
      // them. Otherwise addAttribute replaces the binary values on each LDAPEntry before
      // getListOfMaps builds plain maps.
      if (searchOperationParameters.isShowAttributesAsObjects()) {
        List<Map<String, Object>> entries = new ArrayList<>(rs.getAllEntries());
        convertBinaryAttributes(entries);
        logger.debug("Retrieved {} entries", entries.size());
        return entries;
      } else {
        List<LDAPEntry> entries = rs.getAllEntries();
        entries.forEach(ldapEntry -> {
          // Check if resulting entry has objectGUID or SID mapped attribute to parse
          // on MS AD. If so, parse them.
          Optional.ofNullable(ldapEntry.getAttribute(OBJECT_SID)).ifPresent(
              ldapEntryAttribute -> ldapEntry.addAttribute(OBJECT_SID,
                  ActiveDirectoryUUIDByteParser.parseSID((byte[]) ldapEntryAttribute.getValue()))
          );
          Optional.ofNullable(ldapEntry.getAttribute(OBJECT_GUID)).ifPresent(
              ldapEntryAttribute -> ldapEntry.addAttribute(OBJECT_GUID,
                  ActiveDirectoryUUIDByteParser.parseGUID((byte[]) ldapEntryAttribute.getValue()))
          );
        });
        logger.debug("Retrieved {} entries", entries.size());
        return LDAPEntry.getListOfMaps(entries);
      }
    } catch (Exception e) {
      logger.warn("Error while executing search operation : {} ", e.getMessage());
      throw e;
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  /**
   * In each entity map, a key equal to objectGUID or objectSid has its value replaced in place by
   * a new single-value attribute holding the parser's output. Entities without those keys are left
   * unchanged.
   */
  private void convertBinaryAttributes(List<Map<String, Object>> entries) {
    entries.forEach(entity -> {
      entity.entrySet().stream()
          .filter(entry -> entry.getKey().equals(OBJECT_GUID))
          .forEach(createAttributeConverter(entity, OBJECT_GUID));
      entity.entrySet().stream()
          .filter(entry -> entry.getKey().equals(OBJECT_SID))
          .forEach(createAttributeConverter(entity, OBJECT_SID));
    });
  }

  /**
   * Any attributeType other than objectGUID gets the SID parser. The consumer casts the value to
   * LDAPSingleValueEntryAttribute and its content to byte[], so any other value type ends in
   * ClassCastException.
   */
  private Consumer<Map.Entry<String, Object>> createAttributeConverter(Map<String, Object> entity,
                                                                       final String attributeType) {
    // if attributeType is equals to objectGUID, create consumer for binary GUID parsing
    // otherwise, consumer for binary SID parsing.
    if (attributeType.equals(OBJECT_GUID)) {
      return guidEntry -> entity.replace(attributeType,
          new LDAPSingleValueEntryAttribute(attributeType,
              ActiveDirectoryUUIDByteParser.parseGUID(
                  (byte[]) ((LDAPSingleValueEntryAttribute) guidEntry.getValue()).getValue())));
    } else {
      return sidEntry -> entity.replace(attributeType,
          new LDAPSingleValueEntryAttribute(attributeType,
              ActiveDirectoryUUIDByteParser.parseSID(
                  (byte[]) ((LDAPSingleValueEntryAttribute) sidEntry.getValue()).getValue())));
    }
  }

  /**
   * No server call happens here. LDAPEntryPagingProvider runs the search on its first getPage call
   * with the connection passed then, so this catch only sees errors from building the controls.
   */
  @Override
  public PagingProvider<LDAPConnection, Map<String, Object>> pagedResultSearch(SearchOperationParameters searchOperationParameters,
                                                                               String orderBy, boolean ascending, int fetchSize) {

    try {
      logger.debug("About to search LDAP entries matching {} under: {}. Returning results in pages of {} entries.",
          searchOperationParameters.getFilter(),
          searchOperationParameters.getBaseDn(),
          searchOperationParameters.getPageSize());
      LDAPSearchControls controls = new LDAPSearchControls();
      if (searchOperationParameters.getAttributes() != null && !searchOperationParameters.getAttributes().isEmpty()) {
        controls.setAttributesToReturn(
            searchOperationParameters.getAttributes().toArray(new String[searchOperationParameters.getAttributes().size()]));
      }
      controls.setMaxResults(searchOperationParameters.getMaxResults());
      controls.setTimeout(searchOperationParameters.getTimeout());
      controls.setScope(searchOperationParameters.getScope());
      controls.setReturnObject(searchOperationParameters.isReturnObject());
      // pageSize goes into the controls, while fetchSize sets how many entries each getPage
      // returns. For example, with fetchSize 100 and 250 matches, the pages hold 100, 100 and 50
      // entries, and then an empty page follows.
      controls.setPageSize(searchOperationParameters.getPageSize());
      // A null or blank orderBy adds no sort key; otherwise one key for that attribute is added
      // with the given direction.
      if (StringUtils.isNotBlank(orderBy)) {
        controls.getSortKeys().add(new LDAPSortKey(orderBy, ascending, null));
      }
      return new LDAPEntryPagingProvider(searchOperationParameters.getBaseDn(), searchOperationParameters.getFilter(), controls,
          fetchSize, searchOperationParameters.isShowAttributesAsObjects());
    } catch (Exception e) {
      logger.warn("Error while executing pagedResultSearch operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public Map<String, Object> searchOne(SearchOperationParameters searchOperationParameters) {
    List<Map<String, Object>> entries;
    try {
      logger.debug("Searching entries under {} with filter {}", searchOperationParameters.getBaseDn(),
          searchOperationParameters.getFilter());
      entries = search(searchOperationParameters);

      // More than one match is only logged: the first entry in result order is still returned, and
      // an empty result gives null.
      if (entries != null && entries.size() > 1) {
        logger.warn("Search returned more than one result. Total results matching filter [{}]: {} ",
            searchOperationParameters.getFilter(), entries.size());
      }
    } catch (Exception e) {
      logger.warn("Error while executing searchOne operation : {}", e.getMessage());
      throw e;
    }

    return entries != null && !entries.isEmpty() ? entries.get(0) : null;
  }

}
