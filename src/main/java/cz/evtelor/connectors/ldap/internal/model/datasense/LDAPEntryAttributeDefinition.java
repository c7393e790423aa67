/*
 * Mutable holder for an attribute's name, a single value, a multi-valued flag and a list of
 * values. The setters do not link these fields: setting the flag neither fills nor clears either
 * value field. The values list is kept by reference, so later changes to it show through
 * getValues.
 */
package cz.evtelor.connectors.ldap.internal.model.datasense;

import java.util.LinkedList;

/**
 * LDAP Entry attribute definition
 */
public class LDAPEntryAttributeDefinition {
	
	private String name;
	private String value;
	private boolean multiValued;
	private LinkedList<String> values;
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(final String value) {
		this.value = value;
	}
	
	public boolean isMultiValued() {
		return multiValued;
	}
	
	public void setMultiValued(final boolean multiValued) {
		this.multiValued = multiValued;
	}
	
	public LinkedList<String> getValues() {
		return values;
	}
	
	public void setValues(final LinkedList<String> values) {
		this.values = values;
	}
	
}
