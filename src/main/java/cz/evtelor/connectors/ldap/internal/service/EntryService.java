package cz.evtelor.connectors.ldap.internal.service;

import java.util.List;
import java.util.Map;

import org.mule.connectors.commons.template.service.ConnectorService;

/**
 * Add and modify take the entry map (its DN under "dn") before the structural object class. Rename
 * takes the new DN before the current one, so swapping these arguments compiles but targets the
 * wrong entry. Single-value variants take a String value, and multi-value variants take a List of
 * Objects. Each attribute method carries its own ignoreInvalidAttribute flag.
 */
public interface EntryService extends ConnectorService {

  /**
   * Add an LDAP entry to the LDAP structure
   *
   * @param attributes            DN (under "dn") and attributes of the new entry
   * @param structuralObjectClass LDAP structural objectClass of the entry (takes no part in the write)
   */
  void add(Map<String, Object> attributes, String structuralObjectClass);

  /**
   * Modify LDAP entry.
   *
   * @param attributes            DN (under "dn") of the entry and the attributes to set on it
   * @param structuralObjectClass LDAP structural objectClass of the entry (takes no part in the write)
   */
  void modify(Map<String, Object> attributes, String structuralObjectClass);

  /**
   * Delete a leaf entry from the LDAP server.
   *
   * @param dn of entry to delete
   */
  void delete(String dn);

  /**
   * Rename an LDAP entry
   *
   * @param newDn new DN which the entry should get
   * @param dn current DN of the entry
   */
  void rename(String newDn, String dn);

  /**
   * Add given single valued attribute with defined value to attribute collection which is present
   * on given LDAP dn.
   *
   * @param dn             distinguished name of request LDAP entity
   * @param attributeName  attribute name
   * @param attributeValue attribute value which will be added to collection of attribute values
   *                       of certain attributes
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void addSingleValueAttribute(String dn,
                               String attributeName,
                               String attributeValue,
                               boolean ignoreInvalidAttribute);

  /**
   * Add attribute collection values to existing collection of multiple value attribute.
   *
   * @param dn              distinguished name of request LDAP entity
   * @param attributeName   attribute key name in data structure of request LDAP entity
   * @param attributeValues collection of values which will be added to original collection
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void addMultiValueAttribute(String dn,
                              String attributeName,
                              List<Object> attributeValues,
                              boolean ignoreInvalidAttribute);

  /**
   * Modify existing single value attribute.
   *
   * @param dn             distinguish name of LDAP entity
   * @param attributeName  identification key name of certain attribute
   * @param attributeValue new value which will be set as value of certain attribute
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void modifySingleValueAttribute(String dn,
                                  String attributeName,
                                  String attributeValue,
                                  boolean ignoreInvalidAttribute);

  /**
   * Modify collection value stored in multiple value attribute.
   *
   * @param dn              distinguished name of request LDAP entity
   * @param attributeName   attribute key name in data structure of request LDAP entity
   * @param attributeValues the collection with the attribute values which will be the new
   *                        attribute value collection in target LDAP entity.
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void modifyMultiValueAttribute(String dn,
                                 String attributeName,
                                 List<Object> attributeValues,
                                 boolean ignoreInvalidAttribute);

  /**
   * Execute delete of single value attribute.
   *
   * @param dn             distinguished name of request LDAP entity
   * @param attributeName  attribute key name in data structure of request LDAP entity
   * @param attributeValue attribute value to delete
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void deleteSingleValueAttribute(String dn, String attributeName, String attributeValue, boolean ignoreInvalidAttribute);

  /**
   * Execute delete attribute operation for values stored in given collection in certain
   * LDAP entity.
   *
   * @param dn                    distinguished name of request LDAP entity
   * @param attributeName         attribute key name in data structure of request LDAP entity
   * @param attributeValue        collection of attribute values to delete
   * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
   */
  void deleteMultiValueAttribute(String dn, String attributeName, List<Object> attributeValue, boolean ignoreInvalidAttribute);
}
