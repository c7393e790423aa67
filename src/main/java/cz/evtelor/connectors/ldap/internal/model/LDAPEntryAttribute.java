package cz.evtelor.connectors.ldap.internal.model;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for LDAP Entry attribute representation.<br>
 * Subclasses hold a single value or a collection of values.
 * 
 */

public abstract class LDAPEntryAttribute implements Serializable {

	private static final long serialVersionUID = -1L;
	private String name;

	public LDAPEntryAttribute() {
		super();
	}

	public LDAPEntryAttribute(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract Object getValue();

	public abstract List<Object> getValues();

	public abstract boolean isMultiValued();

}
