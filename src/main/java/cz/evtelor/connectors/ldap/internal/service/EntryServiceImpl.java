/*
 * Turns each write operation into one call on the connection held by the DefaultConnectorService
 * base, after wrapping the caller's data in attribute objects. The whole-entry operations add and
 * modify share toLDAPEntry to turn the input map into an LDAPEntry. The attribute-level operations
 * wrap the given value in a single or multi value attribute object and pass ignoreInvalidAttribute
 * through untouched. Each method logs a debug line before the call. The add, modify, delete and
 * rename methods also log an info line once the call returns.
 */
package cz.evtelor.connectors.ldap.internal.service;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPMultiValueEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPSingleValueEntryAttribute;

import java.util.List;
import java.util.Map;

import org.mule.connectors.commons.template.service.DefaultConnectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of entry write logic: add, modify, delete and rename entries, and add,
 * modify or delete values of single and multi valued attributes. Every call goes straight to the
 * LDAP connection; failures are logged and rethrown unchanged.
 *
 */
public class EntryServiceImpl extends DefaultConnectorService<LDAPConfiguration, LDAPConnection>
    implements EntryService {

  private static final Logger logger = LoggerFactory.getLogger(EntryServiceImpl.class);

  /**
   * Both are handed to the base class, whose getConnection() every operation below uses.
   */
  public EntryServiceImpl(LDAPConfiguration config, LDAPConnection connection) {
    super(config, connection);
  }

  @Override
  public void add(Map<String, Object> attributes, String structuralObjectClass) {
    // The catch also covers the conversion, so a ClassCastException from a non-String "dn" is
    // logged before it propagates.
    try {
      LDAPEntry entry = toLDAPEntry(attributes);
      logger.debug("About to add LDAP entry: {}", entry.getDn());
      getConnection().addEntry(entry);
      logger.info("Entry {} added", entry.getDn());
    } catch (Exception e) {
      logger.warn("Error while executing add operation : {}", e.getMessage());
      // Only unchecked exceptions can reach here, since the try body throws no checked ones.
      // Java's precise rethrow therefore lets this compile without a throws clause, and the caller
      // gets the original exception object.
      throw e;
    }
  }

  @Override
  public void modify(Map<String, Object> attributes, String structuralObjectClass) {
    try {
      // Each attribute listed in the map replaces the values it has on the entry; attributes not
      // listed are left untouched.
      LDAPEntry entry = toLDAPEntry(attributes);
      logger.debug("About to modify LDAP entry: {}", entry.getDn());
      getConnection().updateEntry(entry);
      logger.info("Entry {} modified", entry.getDn());
    } catch (Exception e) {
      logger.warn("Error while executing modify operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void delete(String dn) {
    try {
      logger.debug("About to delete LDAP entry: {}", dn);
      getConnection().deleteEntry(dn);
      logger.info("Entry {} deleted", dn);
    } catch (Exception e) {
      logger.warn("Error while executing delete operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void rename(String newDn, String dn) {
    try {
      logger.debug("About to rename LDAP entry {} to {}", dn, newDn);
      // The argument order flips here: this method takes the new DN first, while the connection
      // call takes the current DN first.
      getConnection().renameEntry(dn, newDn);
      logger.info("Entry {} renamed to {}", dn, newDn);
    } catch (Exception e) {
      logger.warn("Error while executing rename operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void addSingleValueAttribute(String dn, String attributeName, String attributeValue,
                                      boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to add value to attribute {} of LDAP entry: {}", attributeName, dn);
      // ignoreInvalidAttribute goes to the connection unchanged; what it does with an unknown
      // attribute is decided there.
      getConnection().addAttribute(dn, new LDAPSingleValueEntryAttribute(attributeName, attributeValue),
          ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing addSingleValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void addMultiValueAttribute(String dn, String attributeName, List<Object> attributeValues,
                                     boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to add values to attribute {} of LDAP entry: {}", attributeName, dn);
      // attributeValues is handed to the multi value attribute as the list itself, so a null list
      // reaches its constructor unchanged.
      getConnection().addAttribute(dn, new LDAPMultiValueEntryAttribute(attributeName, attributeValues),
          ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing addMultiValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void modifySingleValueAttribute(String dn, String attributeName, String attributeValue,
                                         boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to replace value of attribute {} of LDAP entry: {}", attributeName, dn);
      // Same wrapping as the single value add; only the connection method differs, updateAttribute
      // instead of addAttribute.
      getConnection().updateAttribute(dn, new LDAPSingleValueEntryAttribute(attributeName, attributeValue),
          ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing modifySingleValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void modifyMultiValueAttribute(String dn, String attributeName, List<Object> attributeValues,
                                        boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to replace values of attribute {} of LDAP entry: {}", attributeName, dn);
      getConnection().updateAttribute(dn, new LDAPMultiValueEntryAttribute(attributeName, attributeValues),
          ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing modifyMultiValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void deleteSingleValueAttribute(String dn, String attributeName, String attributeValue,
                                         boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to delete value of attribute {} of LDAP entry: {}", attributeName, dn);
      // A null value deletes the whole attribute: an attribute without values is passed, not a
      // single value attribute holding null.
      LDAPEntryAttribute attribute = attributeValue != null
          ? new LDAPSingleValueEntryAttribute(attributeName, attributeValue)
          : new LDAPMultiValueEntryAttribute(attributeName);
      getConnection().deleteAttribute(dn, attribute, ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing deleteSingleValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  @Override
  public void deleteMultiValueAttribute(String dn, String attributeName, List<Object> attributeValue,
                                        boolean ignoreInvalidAttribute) {
    try {
      logger.debug("About to delete values of attribute {} of LDAP entry: {}", attributeName, dn);
      // A null or empty list gives an attribute without values, which deletes the whole attribute.
      getConnection().deleteAttribute(dn, new LDAPMultiValueEntryAttribute(attributeName, attributeValue),
          ignoreInvalidAttribute);
    } catch (Exception e) {
      logger.warn("Error while executing deleteMultiValueAttribute operation : {}", e.getMessage());
      throw e;
    }
  }

  /**
   * The DN is read from "dn"; every other key becomes an attribute. An attribute object (as a
   * lookup in object mode gives) is taken as it is, a List value gives a multi valued attribute
   * with the list's values, any other value a single valued attribute.
   */
  private LDAPEntry toLDAPEntry(Map<String, Object> attributes) {
    // A missing "dn" key gives a null DN. A non-String value fails the cast with
    // ClassCastException before any attribute is read.
    LDAPEntry entry = new LDAPEntry((String) attributes.get(LDAPEntry.DN));
    // Attributes are added to the entry in the iteration order of the caller's map.
    for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
      String name = attribute.getKey();
      Object value = attribute.getValue();
      // The DN was already read above, and skipping it keeps "dn" from also becoming an attribute.
      if (LDAPEntry.DN.equals(name)) {
        continue;
      }
      // The object is added as it is, and the map key is not passed along, so the attribute keeps
      // whatever name it carries.
      if (value instanceof LDAPEntryAttribute) {
        entry.addAttribute((LDAPEntryAttribute) value);
      } else if (value instanceof List) {
        // toArray gives a fresh array, so later changes to the caller's list do not reach the
        // entry. An empty list gives an attribute with no values.
        entry.addAttribute(new LDAPMultiValueEntryAttribute(name, ((List<?>) value).toArray()));
      } else {
        // Strings, numbers and null all end up here. A null value gives a single value attribute
        // holding null, not an attribute without values.
        entry.addAttribute(new LDAPSingleValueEntryAttribute(name, value));
      }
    }
    // Example: {"dn": "cn=a,dc=x", "sn": "A", "member": ["v1", "v2"]} yields DN "cn=a,dc=x", a
    // single valued sn and a member attribute with two values.
    return entry;
  }

}
