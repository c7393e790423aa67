package cz.evtelor.connectors.ldap.internal.model;

/**
 * LDAP Entry attribute type definition
 * 
 */

public class LDAPEntryAttributeTypeDefinition extends AbstractLDAPEntryDefinition {
	
	private static final long serialVersionUID = -1L;
	/**
	 * Key used in properties for the single-value flag.
	 */
	public static final String SINGLE_VALUE = "SINGLE-VALUE";
	
	public boolean isSingleValued() {
		return isFlagSet(SINGLE_VALUE);
	}
	
	public void setSingleValued(final boolean singleValued) {
		// Stored as the string "true" or "false", like the object class flags.
		properties.put(SINGLE_VALUE, String.valueOf(singleValued));
	}
	
}
