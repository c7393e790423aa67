package cz.evtelor.connectors.ldap.internal.model;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class representing an LDAP Entry: its DN and its attributes.<br>
 * As a map, its keys are "dn" and the attribute names, its values the DN and the attribute
 * objects. A null DN leaves "dn" out.
 * 
 */

public class LDAPEntry extends AbstractMap<String, Object> implements Serializable {

	private static final long serialVersionUID = -1L;
	public static final String DN = "dn";

	private String dn;
	private final LDAPEntryAttributes attributes = new LDAPEntryAttributes();

	public LDAPEntry() {
		super();
	}

	public LDAPEntry(final String dn) {
		setDn(dn);
	}

	public String getDn() {
		return dn;
	}

	public void setDn(final String dn) {
		this.dn = dn;
	}

	public LDAPEntryAttributes getAttributes() {
		return attributes;
	}

	public LDAPEntryAttribute getAttribute(final String name) {
		return attributes.getAttribute(name);
	}

	public void addAttribute(final LDAPEntryAttribute attribute) {
		attributes.addAttribute(attribute);
	}

	/**
	 * The attribute becomes a single value, replacing an attribute of the same name.
	 */
	public void addAttribute(final String name, final Object value) {
		addAttribute(new LDAPSingleValueEntryAttribute(name, value));
	}

	@Override
	public Object get(final Object key) {
		return DN.equals(key) ? dn : attributes.getAttribute((String) key);
	}

	/**
	 * The value under "dn" sets the DN; any other value must be an attribute object, stored under
	 * its own name.
	 */
	@Override
	public Object put(final String key, final Object value) {
		final Object previous = get(key);
		if (DN.equals(key)) {
			setDn((String) value);
		} else {
			addAttribute((LDAPEntryAttribute) value);
		}
		return previous;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return new AbstractSet<Map.Entry<String, Object>>() {

			@Override
			public Iterator<Map.Entry<String, Object>> iterator() {
				final Iterator<LDAPEntryAttribute> attributeIterator = attributes.attributes();
				return new Iterator<Map.Entry<String, Object>>() {

					private boolean dnPending = dn != null;

					@Override
					public boolean hasNext() {
						return dnPending || attributeIterator.hasNext();
					}

					@Override
					public Map.Entry<String, Object> next() {
						if (dnPending) {
							dnPending = false;
							return new SimpleImmutableEntry<String, Object>(DN, dn);
						}
						final LDAPEntryAttribute attribute = attributeIterator.next();
						return new SimpleImmutableEntry<String, Object>(attribute.getName(), attribute);
					}
				};
			}

			@Override
			public int size() {
				return attributes.getCount() + (dn != null ? 1 : 0);
			}
		};
	}

	/**
	 * Plain map of the entry: the DN under "dn", a single valued attribute as its value and a
	 * multi valued one as the list of its values.
	 */
	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<String, Object>();
		if (dn != null) {
			map.put(DN, dn);
		}
		final Iterator<LDAPEntryAttribute> iterator = attributes.attributes();
		while (iterator.hasNext()) {
			final LDAPEntryAttribute attribute = iterator.next();
			map.put(attribute.getName(), attribute.isMultiValued() ? attribute.getValues() : attribute.getValue());
		}
		return map;
	}

	public static List<Map<String, Object>> getListOfMaps(final List<LDAPEntry> entries) {
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (LDAPEntry entry : entries) {
			list.add(entry.toMap());
		}
		return list;
	}

}
