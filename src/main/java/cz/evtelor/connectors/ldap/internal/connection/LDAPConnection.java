package cz.evtelor.connectors.ldap.internal.connection;

import cz.evtelor.connectors.ldap.api.parameters.Type;
import cz.evtelor.connectors.ldap.internal.connection.jndi.JNDIConnection;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntry;
import cz.evtelor.connectors.ldap.internal.model.LDAPEntryAttribute;
import cz.evtelor.connectors.ldap.internal.model.LDAPSearchControls;
import cz.evtelor.connectors.ldap.internal.util.LDAPResultSet;

import org.mule.connectors.commons.template.connection.ConnectorConnection;

/**
 * Connection to an LDAP server. Every failure leaves as an LDAPException with the error type of
 * the server's answer.
 */
public abstract class LDAPConnection implements ConnectorConnection, LDAPSchemaAware {

    /**
     * Opens a connection of the type the parameters name. It is not bound yet.
     *
     * @param parameters connection parameters
     * @return the open connection
     */
    public static LDAPConnection open(final ConnectionParameters parameters) {
        switch (Type.valueOf(parameters.getType())) {
            case JNDI:
            default:
                return new JNDIConnection(parameters);
        }
    }

    /**
     * Authenticate the connection as the given DN, with the mechanism last set. A null DN binds
     * anonymously.
     *
     * @param dn DN to authenticate as
     * @param password password of the DN
     */
    public abstract void bind(String dn, String password);

    /**
     * Authenticate again with the credentials the connection already has.
     */
    public abstract void rebind();

    /**
     * Set the authentication mechanism of the next bind. Null keeps the current one.
     *
     * @param authentication authentication mechanism, i.e. "simple"
     */
    public abstract void setAuthentication(String authentication);

    /**
     * @return DN the connection is bound as, null when anonymous
     */
    public abstract String getBindedUserDn();

    /**
     * Check that the server still answers.
     */
    public abstract void validate();

    /**
     * Close the connection.
     */
    public abstract void disconnect();

    /**
     * Read one entry with all its attributes.
     *
     * @param dn DN of the entry
     * @return the entry
     */
    public abstract LDAPEntry lookup(String dn);

    /**
     * Read one entry with the given attributes.
     *
     * @param dn DN of the entry
     * @param attributes attributes to return
     * @return the entry
     */
    public abstract LDAPEntry lookup(String dn, String[] attributes);

    /**
     * Search entries.
     *
     * @param baseDn DN of the root of the search
     * @param filter LDAP filter
     * @param controls search controls
     * @return cursor over the entries found
     */
    public abstract LDAPResultSet search(String baseDn, String filter, LDAPSearchControls controls);

    /**
     * Add a new entry.
     *
     * @param entry the entry with its DN and attributes
     */
    public abstract void addEntry(LDAPEntry entry);

    /**
     * Replace the values of each attribute of the entry on the entry with the same DN.
     *
     * @param entry the entry with its DN and the attributes to replace
     */
    public abstract void updateEntry(LDAPEntry entry);

    /**
     * Delete a leaf entry.
     *
     * @param dn DN of the entry
     */
    public abstract void deleteEntry(String dn);

    /**
     * Rename or move an entry.
     *
     * @param oldDn current DN of the entry
     * @param newDn new DN of the entry
     */
    public abstract void renameEntry(String oldDn, String newDn);

    /**
     * Add the attribute's values to the entry.
     *
     * @param dn DN of the entry
     * @param attribute attribute with the values to add
     * @param ignoreInvalidAttribute ignore the refusal of an attribute the entry or the schema does
     *        not have
     */
    public abstract void addAttribute(String dn, LDAPEntryAttribute attribute, boolean ignoreInvalidAttribute);

    /**
     * Replace the attribute's values on the entry.
     *
     * @param dn DN of the entry
     * @param attribute attribute with the new values
     * @param ignoreInvalidAttribute ignore the refusal of an attribute the entry or the schema does
     *        not have
     */
    public abstract void updateAttribute(String dn, LDAPEntryAttribute attribute, boolean ignoreInvalidAttribute);

    /**
     * Delete the attribute's values from the entry; an attribute without values is deleted whole.
     *
     * @param dn DN of the entry
     * @param attribute attribute with the values to delete
     * @param ignoreInvalidAttribute ignore the refusal of an attribute the entry or the schema does
     *        not have
     */
    public abstract void deleteAttribute(String dn, LDAPEntryAttribute attribute, boolean ignoreInvalidAttribute);

}
