package cz.evtelor.connectors.ldap.internal.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the LDAP schema definitions (object classes, attribute types).
 * 
 */

public abstract class AbstractLDAPEntryDefinition implements Serializable {
	
	private static final long serialVersionUID = -1L;
	private String name;
	/**
	 * Values of the definition by key. Flags are stored as the strings "true" or "false", other
	 * values (i.e. lists of attribute names) as they are.
	 */
	protected Map<String, Object> properties = new HashMap<>();
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Check a flag of the definition.
	 * 
	 * @param key key of the flag in properties
	 * @return true if properties holds the string "true" under the key
	 */
	protected boolean isFlagSet(final String key) {
		return "true".equals(properties.get(key));
	}
	
}
