/*
 * Holds an entry's attributes in a HashMap keyed by each attribute's name. Lookup, removal and
 * replacement all go by that name, so the map has at most one attribute per name. Iteration
 * through entrySet or attributes has no defined order.
 */
package cz.evtelor.connectors.ldap.internal.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class storing LDAP Entry attributes and their values.
 * 
 */

public class LDAPEntryAttributes implements Serializable {
	
	private static final long serialVersionUID = -1L;
	private final Map<String, LDAPEntryAttribute> attributeMap = new HashMap<String, LDAPEntryAttribute>();
	
	public void addAttribute(final LDAPEntryAttribute attribute) {
		// A second attribute with the same name replaces the first, and their values are not
		// merged; the replaced attribute is discarded.
		attributeMap.put(attribute.getName(), attribute);
	}

	public Set<Map.Entry<String, LDAPEntryAttribute>> entrySet() {
		return attributeMap.entrySet();
	}
	
	public void resetAttributes() {
		attributeMap.clear();
	}
	
	public int getCount() {
		return attributeMap.size();
	}
	
	public Iterator<LDAPEntryAttribute> attributes() {
		return attributeMap.values().iterator();
	}
	
	public LDAPEntryAttribute getAttribute(final String name) {
		return attributeMap.get(name);
	}

	public LDAPEntryAttribute removeAttribute(final String name) {
		return attributeMap.remove(name);
	}

	public LDAPEntryAttribute removeAttribute(final LDAPEntryAttribute attribute) {
		// Only the name is used, so a different attribute object with the same name is removed
		// too.
		return removeAttribute(attribute.getName());
	}
	
}
