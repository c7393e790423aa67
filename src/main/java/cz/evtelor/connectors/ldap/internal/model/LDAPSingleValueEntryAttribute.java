package cz.evtelor.connectors.ldap.internal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized class for LDAP Entry attribute representation.<br>
 * Supports single valued attributes; the value is returned as a list for
 * compatibility with multi valued attributes.
 * 
 */
public class LDAPSingleValueEntryAttribute extends LDAPEntryAttribute {

	private static final long serialVersionUID = -1L;
	/**
	 * Stays null until set; the name-only constructors leave it so.
	 */
	private Object value = null;

	public LDAPSingleValueEntryAttribute() {
		super();
	}
	
	public LDAPSingleValueEntryAttribute(final String name) {
		super(name);
	}

	public LDAPSingleValueEntryAttribute(final String name, final Object value) {
		this(name);
		setValue(value);
	}
	
	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	/**
	 * Always a one-element list, even when no value is set ([null]). A multi-valued attribute with
	 * no values gives an empty list instead.
	 */
	@Override
	public List<Object> getValues() {
		List<Object> list = new ArrayList<Object>();
		list.add(value);
		return list;
	}

	@Override
	public boolean isMultiValued() {
		return false;
	}
}
