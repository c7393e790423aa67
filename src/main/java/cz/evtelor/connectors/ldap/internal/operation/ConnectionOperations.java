package cz.evtelor.connectors.ldap.internal.operation;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.error.provider.LDAPErrorTypeProvider;
import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;
import cz.evtelor.connectors.ldap.internal.service.ConnectionOperationsService;
import cz.evtelor.connectors.ldap.internal.service.ConnectionOperationsServiceImpl;

import java.util.Map;

import org.mule.connectors.atlantic.commons.builder.execution.ExecutionBuilder;
import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.connectors.commons.template.operation.ConnectorOperations;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;

/**
 * Errors raised by every operation in this class are declared through this provider.
 */
@Throws(LDAPErrorTypeProvider.class)
/**
 * Class defining LDAP Connection operations.
 * 
*/
public class ConnectionOperations
		extends ConnectorOperations<LDAPConfiguration, LDAPConnection, ConnectionOperationsService> {
	
	public ConnectionOperations() {
		// The factory builds the service from the configuration and connection it is handed.
		super((config, connection) -> new ConnectionOperationsServiceImpl(config, connection));
	}
	
	/**
	 * Procedure performing LDAP Bind operation to the connected directory.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param authDn Base distinguished name (DN) to authenticate against
	 * @param authPassword Password to authenticate with
	 * @param authentication Authentication mechanism
	 * @return Map of attribute names and their values of the actual structural object class automatically
	 * determined for base DN you authenticate against
	 */
	@OutputResolver(output = LDAPEntryObjectClassMetadataResolver.class)
	public Map<String, Object> bind(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("Principal DN") @Optional final String authDn,
			@DisplayName("Password") @Password @Optional final String authPassword,
			@Optional final String authentication) {
		// Arguments reach the lambda in withParam order: DN, password, authentication. Reordering
		// the withParam calls would swap them. All three are optional and can reach the service as
		// null.
		return (Map<String, Object>)createExecutionBuilder(configuration, ldapConnection).execute(
				(service, dn, password, auth) -> service.bind((String)dn, (String)password, (String)auth)).withParam(
						authDn).withParam(authPassword).withParam(authentication);
	}
	
	/**
	 * Procedure performing LDAP Unbind operation to close connection to the target directory.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 */
	public void unbind(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection) {
		// Takes no parameters, so no withParam calls follow.
		createExecutionBuilder(configuration, ldapConnection).execute(service -> service.unbind());
	}
	
	protected ExecutionBuilder<ConnectionOperationsService> createExecutionBuilder(
			final LDAPConfiguration config, final LDAPConnection connection) {
		// Each handler maps one exception type. ConnectionException becomes CONNECTIVITY and keeps
		// its message. LDAPException is rethrown unchanged. Any other Exception is wrapped as
		// UNKNOWN.
		return super.newExecutionBuilder(config, connection).withExceptionHandler(Exception.class, e -> {
			throw new LDAPException(LDAPErrorType.UNKNOWN, e);
		}).withExceptionHandler(LDAPException.class, e -> {
			throw e;
		}).withExceptionHandler(ConnectionException.class, e -> {
			throw new LDAPException(e.getMessage(), LDAPErrorType.CONNECTIVITY, e);
		});
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected ExecutionBuilder newExecutionBuilder(ConnectorConfig config,
			ConnectorConnection connection) {
		// The casts hold because this class is typed to LDAPConfiguration and LDAPConnection. A
		// builder obtained through the inherited method gets the same error mapping as
		// createExecutionBuilder.
		return createExecutionBuilder((LDAPConfiguration)config, (LDAPConnection)connection);
	}

}
