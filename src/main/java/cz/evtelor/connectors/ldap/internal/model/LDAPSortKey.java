package cz.evtelor.connectors.ldap.internal.model;

import java.io.Serializable;

/**
 * Class storing LDAP Sort key properties.
 * 
 */

public class LDAPSortKey implements Serializable {
	
	private static final long serialVersionUID = -1L;
	private String attributeName;
	/**
	 * false means descending order.
	 */
	private boolean ascending;
	private String matchingRuleID;
	
	/**
	 * Create an empty LDAP Sort key object.
	 */
	public LDAPSortKey() {
		// An empty key has no attribute name, descending order (false) and no matching rule.
		this(null, false, null);
	}
	
	/**
	 * Create a LDAP Sort key by specifying attribute name, sort order and matching rule ID.
	 * 
	 * @param attributeName Attribut name
	 * @param ascending Sort order (true = ascending, otherwise descending order)
	 * @param matchingRuleID Matching rule ID
	 */
	public LDAPSortKey(final String attributeName, final boolean ascending, final String matchingRuleID) {
		// No argument is checked; nulls are stored as given and the setters run in this order.
		setAttributeName(attributeName);
		setAscending(ascending);
		setMatchingRuleID(matchingRuleID);
	}
	
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(final String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(final boolean ascending) {
		this.ascending = ascending;
	}

	public String getMatchingRuleID() {
		return matchingRuleID;
	}

	public void setMatchingRuleID(final String matchingRuleID) {
		this.matchingRuleID = matchingRuleID;
	}

}
