package cz.evtelor.connectors.ldap.internal.model;

import cz.evtelor.connectors.ldap.api.SearchScope;

import java.util.ArrayList;
import java.util.List;

/**
 * Class storing LDAP search controls.
 * 
 */

public class LDAPSearchControls {

	/**
	 * Null returns all attributes.
	 */
	private String[] attributesToReturn;
	private long maxResults;
	private int timeout;
	private SearchScope scope;
	private boolean returnObject;
	/**
	 * Above 0, the server returns the results in pages of this size.
	 */
	private int pageSize;
	private final List<LDAPSortKey> sortKeys = new ArrayList<LDAPSortKey>();

	public String[] getAttributesToReturn() {
		return attributesToReturn;
	}

	public void setAttributesToReturn(final String[] attributesToReturn) {
		this.attributesToReturn = attributesToReturn;
	}

	public long getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(final long maxResults) {
		this.maxResults = maxResults;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	public SearchScope getScope() {
		return scope;
	}

	public void setScope(final SearchScope scope) {
		this.scope = scope;
	}

	public boolean isReturnObject() {
		return returnObject;
	}

	public void setReturnObject(final boolean returnObject) {
		this.returnObject = returnObject;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(final int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * The list itself, so keys added to it take part in the search.
	 */
	public List<LDAPSortKey> getSortKeys() {
		return sortKeys;
	}

}
