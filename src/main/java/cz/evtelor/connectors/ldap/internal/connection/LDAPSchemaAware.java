package cz.evtelor.connectors.ldap.internal.connection;

import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttributeTypeDefinition;
import cz.evtelor.connectors.ldap.internal.model.datasense.LDAPEntryObjectClassDefinition;

import java.util.List;

/**
 * Interface representing an object aware of the LDAP schema.
 */
public interface LDAPSchemaAware {

    /**
     * Check if the connection has schema enabled.
     *
     * @return true if schema is enabled
     */
    boolean isSchemaEnabled();

    /**
     * Get the definition of the specified attribute type
     *
     * @param attributeName name of the attribute type, see schema definition
     */
    LDAPEntryAttributeTypeDefinition getAttributeTypeDefinition(final String attributeName);

    /**
     * Get the defintion of the specified object class definition.
     *
     * @param objectClassName name of the object class, see schema definition
     */
    LDAPEntryObjectClassDefinition getObjectClassDefinition(final String objectClassName);

    /**
     * Get all object classes we defined in the schema (loaded in the connection).
     *
     * @return collection of object class names.
     */
    List<String> getAllObjectClasses();

}
