package cz.evtelor.connectors.ldap.internal.operation;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.error.provider.LDAPErrorTypeProvider;
import cz.evtelor.connectors.ldap.internal.service.LDIFConversionService;
import cz.evtelor.connectors.ldap.internal.service.LDIFConversionServiceImpl;

import java.util.Map;

import org.mule.connectors.atlantic.commons.builder.execution.ExecutionBuilder;
import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.connectors.commons.template.operation.ConnectorOperations;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;

/**
 * Supported operations for conversion to LDIF
 */
@Throws(LDAPErrorTypeProvider.class)
public class LDIFConversionOperations extends ConnectorOperations<LDAPConfiguration, LDAPConnection, LDIFConversionService> {

	/**
	 * Constructor taking service factory as argument
	 */
	public LDIFConversionOperations() {
		super((config, connection) -> new LDIFConversionServiceImpl(config, connection));
	}

	/**
	 * Convert an LDAP entry to its LDIF representation
	 * 
	 * @param configuration Connector configuration
	 * @param ldapConnection Open LDAP connection
	 * @param entry Map representation of the Entry (DN + attributes)
	 * @return LDIF String representation
	 */
	@MediaType(value = "text/plain")
	public String ldapEntryToLdif(@Config final LDAPConfiguration configuration,
	                                           @Connection final LDAPConnection ldapConnection,
	                                           @Content final Map<String, Object> entry) {

		// The entry map is passed to the service unchanged. Any checks on its DN or attributes
		// happen in the service.
		return createExecutionBuilder(configuration, ldapConnection)
				.execute(LDIFConversionService::ldapEntryToLdif).withParam(entry);

	}

	/**
	 * Create instance of Execution Builder for this Operation - primarily for operation chaining
	 *
	 * @param config LDAP connector configuration
	 * @param connection Open LDAP connection
	 * @return Execution Builder with defined exception handlers for this operation
	 */
	protected ExecutionBuilder<LDIFConversionService> createExecutionBuilder(final LDAPConfiguration config, final LDAPConnection connection) {

		// This repeats the exception mapping of the entry search operations: LDAPException keeps
		// its type, ConnectionException becomes CONNECTIVITY, and anything else becomes UNKNOWN.
		return super.newExecutionBuilder(config, connection)
				.withExceptionHandler(Exception.class, exception -> {
					throw new LDAPException(LDAPErrorType.UNKNOWN, exception);
				})
				.withExceptionHandler(LDAPException.class, exception -> {
					throw exception;
				})
				.withExceptionHandler(ConnectionException.class, exception -> {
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
		// Routes builders created by the SDK template through createExecutionBuilder so they get
		// the same handlers. The casts assume LDAP types only.
		return createExecutionBuilder((LDAPConfiguration) config, (LDAPConnection) connection);
	}

}
