package cz.evtelor.connectors.ldap.internal.operation;

import cz.evtelor.connectors.ldap.api.SearchScope;

import java.util.List;

/**
 * LDAP search parameters aggregated into one object for the service layer
 */
public class SearchOperationParameters {
	
	/**
	 * Base DN (root of search)
	 */
	private final String baseDn;

	/**
	 * LDAP filter
	 */
	private final String filter;

	/**
	 * Requested attributes
	 */
	private final List<String> attributes;

	/**
	 * Search scope
	 */
	private final SearchScope scope;

	/**
	 * Timeout of the search
	 */
	private final int timeout;

	/**
	 * Max results to be returned limit
	 */
	private final long maxResults;

	/**
	 * Whether Java serialized objects are returned
	 */
	private final boolean returnObject;

	/**
	 * Page size of the result
	 */
	private final int pageSize;

	/**
	 * Structural objectClass
	 */
	private final String structuralObjectClass;

	/**
	 * Whether attributes are shown as objects
	 */
	private final boolean showAttributesAsObjects;


	/**
	 * Constructor taking all search parameters; attributes are not shown as objects
	 * @param baseDn Base DN (root of search)
	 * @param filter LDAP filter
	 * @param attributes Requested attributes
	 * @param scope Search scope
	 * @param timeout Timeout of the search
	 * @param maxResults Max results to be returned limit
	 * @param returnObject Whether Java serialized objects are returned
	 * @param pageSize Page size of the result
	 * @param structuralObjectClass Structural objectClass
	 */
	public SearchOperationParameters(String baseDn, String filter,
									 List<String> attributes, SearchScope scope,
									 int timeout, long maxResults,
									 boolean returnObject, int pageSize,
									 String structuralObjectClass) {

		// This path always stores showAttributesAsObjects as false. Only the builder can set it to
		// true, through setReturnAttributes.
		this(baseDn, filter, attributes, scope, timeout, maxResults, returnObject, pageSize, structuralObjectClass, false);

	}

	/**
	 * Constructor accepting Builder instance of Search params
	 * @param builder Builder instance
	 */
	private SearchOperationParameters(final SearchOperationsParametersBuilder builder) {

		// The builder's returnAttributes field becomes showAttributesAsObjects; the names differ,
		// but they are the same flag.
		this(builder.baseDn, builder.filter, builder.attributes,
			 builder.scope, builder.timeout, builder.maxResults,
			 builder.returnObject, builder.pageSize, builder.structuralObjectClass,
			 builder.returnAttributes);

	}


	/**
	 * Private constructor - part of Builder pattern
	 * @param baseDn Base DN (root of search)
	 * @param filter LDAP filter
	 * @param attributes Requested attributes
	 * @param scope Search scope
	 * @param timeout Timeout of the search
	 * @param maxResults Max results to be returned limit
	 * @param returnObject Whether Java serialized objects are returned
	 * @param pageSize Page size of the result
	 * @param structuralObjectClass Structural objectClass
	 * @param showAttributesAsObjects Whether attributes are shown as objects
	 */
	private SearchOperationParameters(String baseDn, String filter,
									 List<String> attributes, SearchScope scope,
									 int timeout, long maxResults,
									 boolean returnObject, int pageSize,
									 String structuralObjectClass,
									  boolean showAttributesAsObjects) {

		// Values are stored as given, with no checks for null or range. The attributes list is
		// kept by reference, so later changes by the caller show up in this object.
		this.structuralObjectClass = structuralObjectClass;
		this.baseDn = baseDn;
		this.filter = filter;
		this.attributes = attributes;
		this.scope = scope;
		this.timeout = timeout;
		this.maxResults = maxResults;
		this.returnObject = returnObject;
		this.pageSize = pageSize;
		this.showAttributesAsObjects = showAttributesAsObjects;
	}

	/**
	 * Getter
	 * @return Base DN (root of search)
	 */
	public String getBaseDn() {
		return baseDn;
	}

	/**
	 * Getter
	 * @return LDAP filter
	 */
	public String getFilter() {
		return filter;
	}


	/**
	 * Getter
	 * @return Requested attributes
	 */
	public List<String> getAttributes() {
		// Returns the same list instance that was passed in, not a copy.
		return attributes;
	}

	/**
	 * Getter
	 * @return Search scope
	 */
	public SearchScope getScope() {
		return scope;
	}

	/**
	 * Getter
	 * @return Timeout of the search
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Getter
	 * @return Max results to be returned limit
	 */
	public long getMaxResults() {
		return maxResults;
	}

	/**
	 * Getter
	 * @return Whether Java serialized objects are returned
	 */
	public boolean isReturnObject() {
		return returnObject;
	}

	/**
	 * Getter
	 * @return Whether attributes are shown as objects
	 */
	public boolean isShowAttributesAsObjects() {
		return showAttributesAsObjects;
	}

	/**
	 * Getter
	 * @return Page size of the result
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Getter
	 * @return Structural objectClass
	 */
	public String getStructuralObjectClass() {
		return structuralObjectClass;
	}

	/**
	 * Builder pattern for more complex parameters description of Searches
	 */
	public static class SearchOperationsParametersBuilder {

		/**
		 * Base DN (root of search)
		 */
		private final String baseDn;

		/**
		 * LDAP filter
		 */
		private final String filter;

		/**
		 * Requested attributes
		 */
		private final List<String> attributes;

		/**
		 * Search scope
		 */
		private final SearchScope scope;

		/**
		 * Timeout of the search
		 */
		private int timeout;

		/**
		 * Max results to be returned limit
		 */
		private long maxResults;

		/**
		 * Whether Java serialized objects are returned
		 */
		private boolean returnObject;

		/**
		 * Page size of the result
		 */
		private int pageSize;

		/**
		 * Structural objectClass
		 */
		private String structuralObjectClass;

		/**
		 * Whether attributes are shown as objects
		 */
		private boolean returnAttributes = false;


		/**
		 * Constructor with the mandatory search parameters
		 *
		 * @param baseDn Base DN (root of search)
		 * @param filter LDAP filter
		 * @param attributes Requested attributes
		 * @param scope Search scope
		 */
		public SearchOperationsParametersBuilder(final String baseDn, final String filter,
												 final List<String> attributes, final SearchScope scope) {

			// Only these four fields are required. Unset optional fields keep Java defaults:
			// timeout 0, maxResults 0, returnObject false, pageSize 0, returnAttributes false and
			// structuralObjectClass null. The operations pass "" for structuralObjectClass
			// instead, so null only occurs when a caller skips the setter.
			this.baseDn = baseDn;
			this.filter = filter;
			this.attributes = attributes;
			this.scope = scope;

		}

		/**
		 * Set timeout of the search
		 * @param timeout Timeout of the search
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setTimeout(final int timeout) {

			this.timeout = timeout;
			return this;

		}

		/**
		 * Set Max results to be returned limit
		 * @param maxResults Max results to be returned limit
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setMaxResults(final long maxResults) {

			this.maxResults = maxResults;
			return this;
		}

		/**
		 * Set whether Java serialized objects are returned
		 *
		 * @param returnObject Whether Java serialized objects are returned
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setReturnObject(final boolean returnObject) {

			this.returnObject = returnObject;
			return this;

		}

		/**
		 * Set whether attributes are shown as objects
		 *
		 * @param returnAttributes Whether attributes are shown as objects
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setReturnAttributes(final boolean returnAttributes) {

			// This value ends up as showAttributesAsObjects in the built object.
			this.returnAttributes = returnAttributes;
			return this;
		}

		/**
		 * Count of items to be returned on one page
		 * @param pageSize Page size of the result
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setPageSize(final int pageSize) {

			this.pageSize = pageSize;
			return this;

		}

		/**
		 * Set structural objectClass
		 *
		 * @param structuralObjectClass Structural objectClass
		 * @return Builder itself for chained set of values
		 */
		public SearchOperationsParametersBuilder setStructuralObjectClass(final String structuralObjectClass) {

			this.structuralObjectClass = structuralObjectClass;
			return this;

		}

		/**
		 * Operational method to construct SearchOperationParameters out of the chained set of values
		 *
		 * @return {@link SearchOperationParameters} Instance of Search parameters
		 */
		public SearchOperationParameters build() {

			// Each call takes a snapshot of the current scalar fields, so one builder can produce
			// several instances. All of those instances share the same attributes list.
			return new SearchOperationParameters(this);

		}





	}






}
