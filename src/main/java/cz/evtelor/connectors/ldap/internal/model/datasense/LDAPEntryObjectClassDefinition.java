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
	 * These names are the keys used in ac for every value this class reads or writes.
	 */
	public static final String ABSTRACT = "ABSTRACT";
	public static final String STRUCTURAL = "STRUCTURAL";
	public static final String AUXILIARY = "AUXILIARY";
	public static final String MUST = "MUST";
	public static final String MAY = "MAY";
	
	public boolean isAbstract() {
		return e(ABSTRACT);
	}
	
	public void setAbstract(final boolean isAbstract) {
		// Flags are stored as the strings "true" or "false", not as Boolean objects.
		ac.put(ABSTRACT, String.valueOf(isAbstract));
	}
	
	public boolean isStructural() {
		return e(STRUCTURAL);
	}
	
	public void setStructural(final boolean isStructural) {
		ac.put(STRUCTURAL, String.valueOf(isStructural));
	}
	
	public boolean isAuxiliary() {
		return e(AUXILIARY);
	}
	
	public void setAuxiliary(final boolean isAuxiliary) {
		ac.put(AUXILIARY, String.valueOf(isAuxiliary));
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getMust() {
		// Only the List type is checked at this cast. The elements are not checked to be strings,
		// so a wrong element type fails later, where it is read.
		return (List<String>)ac.get(MUST);
	}
	
	public void setMust(final List<String> must) {
		ac.put(MUST, must);
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getMay() {
		// The cast has the same limit as getMust: element types are not checked here.
		return (List<String>)ac.get(MAY);
	}
	
	public void setMay(final List<String> may) {
		ac.put(MAY, may);
	}

}
