package cz.evtelor.connectors.ldap.internal.operation;

import cz.evtelor.connectors.ldap.api.SearchScope;
import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.error.provider.LDAPErrorTypeProvider;
import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;
import cz.evtelor.connectors.ldap.internal.operation.SearchOperationParameters.SearchOperationsParametersBuilder;
import cz.evtelor.connectors.ldap.internal.service.EntrySearchService;
import cz.evtelor.connectors.ldap.internal.service.EntrySearchServiceImpl;

import java.util.List;
import java.util.Map;

import org.mule.connectors.atlantic.commons.builder.execution.ExecutionBuilder;
import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.connectors.commons.template.operation.ConnectorOperations;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Supported operations of Entries
 */
@Throws(LDAPErrorTypeProvider.class)
public class EntrySearchOperations extends ConnectorOperations<LDAPConfiguration, LDAPConnection, EntrySearchService> {

	/**
	 * Constructor taking service factory as argument
	 */
	public EntrySearchOperations() {
		super((config, connection) -> new EntrySearchServiceImpl(config, connection));
	}
	
	/**
	 * Simple Entry find (only one ENTRY for dn)
	 * 
	 * @param configuration Connector configuration
	 * @param ldapConnection Open LDAP connection
	 * @param dn Distinguished name of the entry to find
	 * @param attributes Attributes to be returned
	 * @param structuralObjectClass Structural objectClass
	 * @return Entry represented as Map
	 */
	@OutputResolver(output = LDAPEntryObjectClassMetadataResolver.class)
	public Map<String, Object> lookup(@Config final LDAPConfiguration configuration,
	                                           @Connection final LDAPConnection ldapConnection,
	                                           @DisplayName("DN") final String dn,
	                                           @Optional @NullSafe final List<String> attributes,
	                                           @MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional(defaultValue = "") final String structuralObjectClass) {

		// The method reference takes its arguments by position, in the order of the withParam
		// calls: dn, attributes, structuralObjectClass, then the configuration flag. Reordering the
		// withParam calls swaps the arguments the service receives. The fourth value always comes
		// from the configuration and is never a user parameter.
		return createExecutionBuilder(configuration, ldapConnection)
				.execute(EntrySearchService::lookup)
				.withParam(dn).withParam(attributes).withParam(structuralObjectClass)
				.withParam(configuration.isShowAttributesAsObjects());

	}

	/**
	 * Look for entry represented by DN, but only check if entry exists
	 * 
	 * @param configuration Connector configuration
	 * @param ldapConnection Open LDAP connection
	 * @param dn Distinguished name of the entry to find
	 * @return {@code true} when entry exists
	 */
	public boolean exists(@Config final LDAPConfiguration configuration,
	                                         @Connection final LDAPConnection ldapConnection,
	                                         @DisplayName("DN") final String dn) {

		// The single withParam supplies the only argument, so the service receives only the DN. No
		// attribute list or objectClass takes part in this check.
		return createExecutionBuilder(configuration, ldapConnection)
				.execute(EntrySearchService::exists).withParam(dn);

	}

	/**
	 * LDAP search of entries
	 * 
	 * @param configuration Connector configuration
	 * @param ldapConnection Open LDAP connection
	 * @param baseDn Base DN - DN of the root of the search
	 * @param filter LDAP filter
	 * @param attributes Attributes to be returned
	 * @param scope Search scope
	 * @param timeout Timeout of the search
	 * @param maxResults Max results to be returned
	 * @param returnObject Whether Java serialized objects are returned
	 * @param pageSize Page size of the result
	 * @param structuralObjectClass Structural objectClass
	 * @return List of entries represented as maps
	 */
	@OutputResolver(output = LDAPEntryObjectClassMetadataResolver.class)
	public List<Map<String, Object>> search(@Config final LDAPConfiguration configuration,
	                                                     @Connection final LDAPConnection ldapConnection,
	                                                     @DisplayName("Base DN") final String baseDn,
	                                                     final String filter,
	                                                     @Optional @NullSafe final List<String> attributes,
	                                                     @Optional(defaultValue = "ONE_LEVEL") final SearchScope scope,
	                                                     @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final int timeout,
	                                                     @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final long maxResults,
	                                                     @Placement(tab = "Search Controls") @Optional(defaultValue = "false") final boolean returnObject,
	                                                     @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final int pageSize,
	                                                     @MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional(defaultValue = "") final String structuralObjectClass) {

		// The configuration's showAttributesAsObjects flag goes into the builder's
		// returnAttributes field. Caller-supplied values such as pageSize pass through unchanged,
		// and each defaults to 0 when not set in the flow.
		SearchOperationParameters parameters = new SearchOperationsParametersBuilder(baseDn, filter,
																					 attributes, scope)
																						.setTimeout(timeout)
																						.setMaxResults(maxResults)
																						.setReturnObject(returnObject)
																						.setPageSize(pageSize)
																						.setReturnAttributes(configuration.isShowAttributesAsObjects())
																						.setStructuralObjectClass(structuralObjectClass)
																							.build();

		// The method reference takes the service as its receiver and the built parameters object
		// as its only argument.
		return createExecutionBuilder(configuration, ldapConnection)
				.execute(EntrySearchService::search).withParam(parameters);
	}

	/**
	 * LDAP search of entries - server side paging is used
	 * 
	 * @param configuration Connector configuration
	 * @param baseDn Base DN - DN of the root of the search
	 * @param filter LDAP filter
	 * @param attributes Attributes to be returned
	 * @param scope Search scope
	 * @param timeout Timeout of the search
	 * @param maxResults Max results to be returned
	 * @param returnObject Whether Java serialized objects are returned
	 * @param pageSize Page size of the result
	 * @param orderBy Attribute for ordering
	 * @param ascending Order ascending or descending
	 * @param structuralObjectClass Structural objectClass
	 * @param fetchSize Count of Entries to fetch
	 * @return Paging provider of entries represented as maps
	 */
	@OutputResolver(output = LDAPEntryObjectClassMetadataResolver.class)
	public PagingProvider<LDAPConnection, Map<String, Object>> pagedResultSearch(@Config final LDAPConfiguration configuration,
																				 @DisplayName("Base DN") final String baseDn,
																				 final String filter,
																				 @Optional @NullSafe final List<String> attributes,
																				 @Optional(defaultValue = "ONE_LEVEL") final SearchScope scope,
																				 @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final int timeout,
																				 @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final long maxResults,
																				 @Placement(tab = "Search Controls") @Optional(defaultValue = "false") final boolean returnObject,
																				 @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final int pageSize,
																				 @Placement(tab = "Search Controls", order = 1) @Optional @DisplayName("Order by attribute") final String orderBy,
																				 @Placement(tab = "Search Controls", order = 2) @Optional(defaultValue = "true") @DisplayName("Ascending order?") final boolean ascending,
																				 @MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional(defaultValue = "") final String structuralObjectClass,
	                                                                             @Optional(defaultValue = "200") final int fetchSize) {


		// This builder has the same fields as search, except that setReturnAttributes is called
		// before setPageSize. The order does not matter, because each setter writes only its own
		// field.
		SearchOperationParameters parameters = new SearchOperationsParametersBuilder(baseDn, filter,
																					 attributes, scope)
																						.setTimeout(timeout)
																						.setMaxResults(maxResults)
																						.setReturnObject(returnObject)
																						.setReturnAttributes(configuration.isShowAttributesAsObjects())
																						.setPageSize(pageSize)
																						.setStructuralObjectClass(structuralObjectClass)
																							.build();

		// The connection is null because this operation declares no @Connection parameter. A Mule
		// PagingProvider gets the connection from the runtime on each page fetch, so nothing bound
		// here may rely on a connection. The extra arguments follow withParam order: parameters,
		// orderBy (null when not given), ascending, fetchSize (defaults to 200).
		return createExecutionBuilder(configuration, null)
				.execute(EntrySearchService::pagedResultSearch).withParam(parameters)
				.withParam(orderBy).withParam(ascending).withParam(fetchSize);
	}



	/**
	 * Find an entry which match the requested query
	 * 
	 * @param configuration Connector configuration
	 * @param ldapConnection Open LDAP connection
	 * @param baseDn Base DN - DN of the root of the search
	 * @param filter LDAP filter
	 * @param attributes Attributes to be returned
	 * @param scope Search scope
	 * @param timeout Timeout of the search
	 * @param maxResults Max results to be returned
	 * @param returnObject Whether Java serialized objects are returned
	 * @param structuralObjectClass Structural objectClass
	 * @return Entry represented as Map
	 */
	@OutputResolver(output = LDAPEntryObjectClassMetadataResolver.class)
	public Map<String, Object> searchOne(@Config final LDAPConfiguration configuration,
										 @Connection final LDAPConnection ldapConnection,
										 @DisplayName("Base DN") final String baseDn,
										 final String filter,
										 @Optional @NullSafe final List<String> attributes,
										 @Optional(defaultValue = "ONE_LEVEL") final SearchScope scope,
										 @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final int timeout,
										 @Placement(tab = "Search Controls") @Optional(defaultValue = "0") final long maxResults,
										 @Placement(tab = "Search Controls") @Optional(defaultValue = "false") final boolean returnObject,
										 @MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional(defaultValue = "") final String structuralObjectClass) {

		// Page size is always 0 here, whatever the caller intends; unlike search, this operation
		// exposes no pageSize parameter.
		SearchOperationParameters parameters = new SearchOperationsParametersBuilder(baseDn, filter,
																					 attributes, scope)
																						.setTimeout(timeout)
																						.setMaxResults(maxResults)
																						.setReturnObject(returnObject)
																						.setReturnAttributes(configuration.isShowAttributesAsObjects())
																						.setPageSize(0)
																						.setStructuralObjectClass(structuralObjectClass)
																							.build();

		// Only the parameters object is bound. Choosing one entry from the results is left
		// entirely to the service.
		return createExecutionBuilder(configuration, ldapConnection)
				.execute(EntrySearchService::searchOne).withParam(parameters);
	}


	/**
	 * Create instance of Execution Builder for this Operation - primarily for operation chaining
	 *
	 * @param config LDAP connector configuration
	 * @param connection Open LDAP connection
	 * @return Execution Builder with defined exception handlers for this operation
	 */
	protected ExecutionBuilder<EntrySearchService> createExecutionBuilder(final LDAPConfiguration config, final LDAPConnection connection) {

		// All failures leave as LDAPException. An LDAPException keeps its own error type, a
		// ConnectionException becomes CONNECTIVITY with the original message, and any other
		// Exception becomes UNKNOWN. The original exception is always attached as the cause.
		return super.newExecutionBuilder(config, connection)
				.withExceptionHandler(Exception.class, exception -> {
					throw new LDAPException(LDAPErrorType.UNKNOWN, exception);
				})
				.withExceptionHandler(LDAPException.class, exception -> {
					throw exception;
				})
				.withExceptionHandler(ConnectionException.class, exception -> {
					// The message is copied so the CONNECTIVITY error shows the connection failure
					// text rather than a generic one.
					throw new LDAPException(exception.getMessage(), LDAPErrorType.CONNECTIVITY, exception);
				});

	}

	/**
	 * Create Execution Builder with the exception handlers of this operation - primarily for SDK
	 * 
	 * @param config Configuration of the Connector
	 * @param connection LDAP origin connection
	 * @return Execution Builder with defined exception handlers for this operation
	 */
	@Override
	protected ExecutionBuilder newExecutionBuilder(ConnectorConfig config, ConnectorConnection connection) {
		// This override makes builders created by the SDK template get the same exception mapping
		// as the operation methods. The raw types and casts assume only LDAP config and connection
		// instances arrive here.
		return createExecutionBuilder((LDAPConfiguration) config, (LDAPConnection) connection);
	}

}
