package cz.evtelor.connectors.ldap.internal.service;

import java.util.List;
import java.util.Map;

import org.mule.connectors.commons.template.service.ConnectorService;

/**
 * Add and modify take the attributes before the dn. Rename takes the new DN before the current
 * one, so swapping these arguments compiles but targets the wrong entry. Single-value variants
 * take a String value, and multi-value variants take a List of Objects. Each attribute method
 * carries its own binary flag.
 */
public interface EntryService extends ConnectorService {

  /**
   * Add an LDAP entry to the LDAP structure
   *
   * @param attributes attributes of the new entry
   * @param dn         distinguished name of the new entry
   */
  void add(Map<String, Object> attributes, String dn);

  /**
   * Modify LDAP entry.
   *
   * @param attributes attributes to set on the entry
   * @param dn         distinguished name of the entry
   */
  void modify(Map<String, Object> attributes, String dn);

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
   * @param binary         true if the attribute is a binary one, false for String based ones
   */
  void addSingleValueAttribute(String dn,
                               String attributeName,
                               String attributeValue,
                               boolean binary);

  /**
   * Add attribute collection values to existing collection of multiple value attribute.
   *
   * @param dn              distinguished name of request LDAP entity
   * @param attributeName   attribute key name in data structure of request LDAP entity
   * @param attributeValues collection of values which will be added to original collection
   * @param binary          flag which determines if multi value attribute is binary
   */
  void addMultiValueAttribute(String dn,
                              String attributeName,
                              List<Object> attributeValues,
                              boolean binary);

  /**
   * Modify existing single value attribute.
   *
   * @param dn             distinguish name of LDAP entity
   * @param attributeName  identification key name of certain attribute
   * @param attributeValue new value which will be set as value of certain attribute
   * @param binary         flag which determines if the attribute is binary
   */
  void modifySingleValueAttribute(String dn,
                                  String attributeName,
                                  String attributeValue,
                                  boolean binary);

  /**
   * Modify collection value stored in multiple value attribute.
   *
   * @param dn              distinguished name of request LDAP entity
   * @param attributeName   attribute key name in data structure of request LDAP entity
   * @param attributeValues the collection with the attribute values which will be the new
   *                        attribute value collection in target LDAP entity.
   * @param binary          flag which determines if multi value attribute is binary
   */
  void modifyMultiValueAttribute(String dn,
                                 String attributeName,
                                 List<Object> attributeValues,
                                 boolean binary);

  /**
   * Execute delete of single value attribute.
   *
   * @param dn             distinguished name of request LDAP entity
   * @param attributeName  attribute key name in data structure of request LDAP entity
   * @param attributeValue attribute value to delete
   * @param binary         flag which determines if the attribute is binary
   */
  void deleteSingleValueAttribute(String dn, String attributeName, String attributeValue, boolean binary);

  /**
   * Execute delete attribute operation for values stored in given collection in certain
   * LDAP entity.
   *
   * @param dn                    distinguished name of request LDAP entity
   * @param attributeName         attribute key name in data structure of request LDAP entity
   * @param attributeValue        collection of attribute values to delete
   * @param binary                flag which determines if multi value attribute is binary
   */
  void deleteMultiValueAttribute(String dn, String attributeName, List<Object> attributeValue, boolean binary);
}
