/*
 * Keeps an attribute's values in an internal list, in the order they were added. Each constructor
 * sets the name first and then appends any values. getValue exposes only the first value, while
 * getValues hands out a fresh copy, so callers cannot change the stored list through it.
 */
package cz.evtelor.connectors.ldap.internal.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Specialized class for DMS LDAP Entry attribute representation.<br>
 * Supports multivalued attributes by storing the values in internal collection.
 * 
 */

public class LDAPMultiValueEntryAttribute extends LDAPEntryAttribute {

	private static final long serialVersionUID = -1L;
	private final List<Object> values = new ArrayList<Object>();

	public LDAPMultiValueEntryAttribute() {
		super();
	}
	
	public LDAPMultiValueEntryAttribute(final String name, final Object[] values) {
		this(name);
		addValues(values);	
	}

	public LDAPMultiValueEntryAttribute(final String name, final Collection<Object> values) {
		this(name);
		// A null collection becomes a null array, which addValues skips, leaving an attribute with
		// no values.
		addValues(values != null ? values.toArray() : null);
	}
	
	public LDAPMultiValueEntryAttribute(final String name) {
		super(name);
	}

	@Override
	public Object getValue() {
		// With values [a, b] this returns a; with no values it returns null.
		return !values.isEmpty() ? values.get(0) : null;
	}

	@Override
	public List<Object> getValues() {
		List<Object> list = new ArrayList<Object>();
		list.addAll(values);
		return list;
	}

	@Override
	public boolean isMultiValued() {
		return true;
	}
	
	public void addValue(final Object value) {
		// Nulls and duplicates are accepted and kept in order.
		values.add(value);
	}
	
	public void addValues(final Object[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				this.values.add(values[i]);
			}
		}
	}

}
