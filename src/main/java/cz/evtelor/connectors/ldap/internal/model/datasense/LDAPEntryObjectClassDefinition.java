/*
 * Keeps an object class definition entirely in the inherited properties store, under the constant
 * keys below. The three kind flags are written as the strings "true" or "false" and read back
 * through isFlagSet. The MUST and MAY attribute-name lists are stored as list objects and cast
 * back on read.
 */
package cz.evtelor.connectors.ldap.internal.model.datasense;

import cz.evtelor.connectors.ldap.internal.model.AbstractLDAPEntryDefinition;

import java.util.List;

/**
 * DMS LDAP Entry object class definition
 * 
 * 
 */

public class LDAPEntryObjectClassDefinition extends AbstractLDAPEntryDefinition {
	
	private static final long serialVersionUID = -1L;
	/**
	 * These names are the keys used in properties for every value this class reads or writes.
	 */
	public static final String ABSTRACT = "ABSTRACT";
	public static final String STRUCTURAL = "STRUCTURAL";
	public static final String AUXILIARY = "AUXILIARY";
	public static final String MUST = "MUST";
	public static final String MAY = "MAY";
	
	public boolean isAbstract() {
		return isFlagSet(ABSTRACT);
	}
	
	public void setAbstract(final boolean isAbstract) {
		properties.put(ABSTRACT, String.valueOf(isAbstract));
	}
	
	public boolean isStructural() {
		return isFlagSet(STRUCTURAL);
	}
	
	public void setStructural(final boolean isStructural) {
		properties.put(STRUCTURAL, String.valueOf(isStructural));
	}
	
	public boolean isAuxiliary() {
		return isFlagSet(AUXILIARY);
	}
	
	public void setAuxiliary(final boolean isAuxiliary) {
		properties.put(AUXILIARY, String.valueOf(isAuxiliary));
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getMust() {
		// The cast is unchecked, so anything other than a List stored under MUST fails here with
		// ClassCastException. A list holding non-strings fails only later, when an element is read
		// as a String.
		return (List<String>)properties.get(MUST);
	}
	
	public void setMust(final List<String> must) {
		properties.put(MUST, must);
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getMay() {
		return (List<String>)properties.get(MAY);
	}
	
	public void setMay(final List<String> may) {
		properties.put(MAY, may);
	}

}
