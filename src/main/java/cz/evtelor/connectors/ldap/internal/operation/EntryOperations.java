package cz.evtelor.connectors.ldap.internal.operation;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;
import cz.evtelor.connectors.ldap.internal.error.provider.LDAPErrorTypeProvider;
import cz.evtelor.connectors.ldap.internal.metadata.LDAPEntryObjectClassMetadataResolver;
import cz.evtelor.connectors.ldap.internal.service.EntryService;
import cz.evtelor.connectors.ldap.internal.service.EntryServiceImpl;

import java.util.List;
import java.util.Map;

import org.mule.connectors.atlantic.commons.builder.execution.ExecutionBuilder;
import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.connectors.commons.template.operation.ConnectorOperations;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Errors raised by every operation in this class are declared through this provider.
 */
@Throws(LDAPErrorTypeProvider.class)
/**
 * Class defining LDAP Entry operations.
 * 
*/
public class EntryOperations
		extends ConnectorOperations<LDAPConfiguration, LDAPConnection, EntryService> {

	public EntryOperations() {
		// The factory builds the service from the configuration and connection it is handed.
		super((config, connection) -> new EntryServiceImpl(config, connection));
	}

	/**
	 * Procedure performing add operation to add LDAP Entry to a directory.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param entry The entry to add
	 */
	@DisplayName("Add entry")
	public void add(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@Content @TypeResolver(LDAPEntryObjectClassMetadataResolver.class) final Map<String, Object> entry,
			@MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional final String structuralObjectClass) {
		// The entry map is passed first and the object class second, matching the lambda. The
		// structural object class is optional and reaches the service as null when omitted.
		createExecutionBuilder(configuration, ldapConnection).execute(
				(service, entryValue, objectClass) -> service.add((Map<String, Object>)entryValue,
						(String)objectClass))
				.withParam(entry).withParam(structuralObjectClass);
	}

	/**
	 * Procedure performing modify operation to modify existing LDAP Entry.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param entry The modified entry
	 */
	@DisplayName("Modify entry")
	public void modify(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@Content @TypeResolver(LDAPEntryObjectClassMetadataResolver.class) final Map<String, Object> entry,
			@MetadataKeyId(LDAPEntryObjectClassMetadataResolver.class) @Optional final String structuralObjectClass) {
		// The argument order is the same as for add. A null object class is passed through to the
		// service unchanged.
		createExecutionBuilder(configuration, ldapConnection).execute(
				(service, entryValue, objectClass) -> service.modify((Map<String, Object>)entryValue,
						(String)objectClass))
				.withParam(entry).withParam(structuralObjectClass);
	}

	/**
	 * Procedure performing delete operation to remove LDAP Entry from a directory.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of Entry to delete
	 */
	@DisplayName("Delete entry")
	public void delete(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection, @DisplayName("DN") final String dn) {
		// The method reference takes the single DN argument as a String. It is not optional, unlike
		// the object class above.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::delete)
				.withParam(dn);
	}

	/**
	 * Procedure performing modify DN operation (rename/move Entry from oldDn to newDn).
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param oldDn Old distinguished name (DN) of the Entry to move/rename
	 * @param newDn New distinguished name (DN) of the Entry to move/rename
	 */
	@DisplayName("Rename entry")
	public void rename(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@Placement(order = 1) @DisplayName("Current DN") final String oldDn,
			@Placement(order = 2) @DisplayName("New DN") final String newDn) {
		// The first withParam is the current DN and the second the new one; the service takes the
		// new DN first. Swapping them would move the entry in the opposite direction.
		createExecutionBuilder(configuration, ldapConnection).execute((service, oldValue,
				newValue) -> service.rename((String)newValue, (String)oldValue)).withParam(oldDn)
				.withParam(newDn);
	}

	/**
	 * Procedure adding a single valued attribute to the Entry specified by DN.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to add the attribute to
	 * @param attributeName Name of the attribute to add (i.e. "sn")
	 * @param attributeValue Single value of the attribute to add (i.e. "Bloggs")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void addSingleValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			final String attributeValue,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// Arguments bind in order: DN, name, value, flag. The flag arrives boxed and the method
		// reference unboxes it. It is a primitive with default false, so it is never null here.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::addSingleValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValue).withParam(
						ignoreInvalidAttribute);
	}

	/**
	 * Procedure adding a multi valued attribute to the Entry specified by DN.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to add the attribute to
	 * @param attributeName Name of the attribute to add (i.e. "member")
	 * @param attributeValues Multiple values of the attribute to add (i.e. "uid=user1,ou=people,o=x")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void addMultiValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			@Content final List<Object> attributeValues,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// The values list is passed to the service as the same object, with no copy and no check
		// for null or empty. Elements stay typed as Object.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::addMultiValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValues).withParam(
						ignoreInvalidAttribute);
	}

	/**
	 * Procedure modifying a single valued attribute in the Entry specified by DN.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to add the attribute to
	 * @param attributeName Name of the attribute to change (i.e. "sn")
	 * @param attributeValue Single value of the attribute to change (i.e. "Goodman")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void modifySingleValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			final String attributeValue,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// Same binding order and flag handling as addSingleValueAttribute; only the service method
		// differs.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::modifySingleValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValue).withParam(
						ignoreInvalidAttribute);
	}

	/**
	 * Procedure modifying a multi valued attribute in the Entry specified by DN.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to add the attribute to
	 * @param attributeName Name of the attribute to add (i.e. "member")
	 * @param attributeValues Multiple values of the attribute to change (i.e. "uid=user2,ou=people,o=x")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void modifyMultiValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			@Content final List<Object> attributeValues,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// Same binding as addMultiValueAttribute. The list reaches modifyMultiValueAttribute as
		// given.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::modifyMultiValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValues).withParam(
						ignoreInvalidAttribute);
	}

	/**
	 * Modify single valued attribute of the Entry specified by DN by deleting attibute value.<br>
	 * WARNING: If attributValue parameter is omitted, whole attribute is deleted instead.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to modify
	 * @param attributeName Name of the attribute to modify (i.e. "sn")
	 * @param attributeValue Value of the attribute to delete (i.e. "Bloggs")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void deleteSingleValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			@Optional final String attributeValue,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// The value is optional, so it can reach the service as null. By the operation's contract
		// a null value deletes the whole attribute.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::deleteSingleValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValue).withParam(
						ignoreInvalidAttribute);
	}

	/**
	 * Modify multi valued attribute of the Entry specified by DN by deleting attibute value.<br>
	 * WARNING: If attributValue parameter is omitted, whole attribute is deleted instead.
	 * 
	 * @param configuration Active LDAP configuration
	 * @param ldapConnection Active LDAP connection
	 * @param dn Distinguished name (DN) of the Entry to modify
	 * @param attributeName Name of the attribute to modify (i.e. "member")
	 * @param attributeValues Values of the attribute to delete (i.e. "uid=user1,ou=people,o=x")
	 * @param ignoreInvalidAttribute Do not throw exception if the attribute does not exist
	 */
	public void deleteMultiValueAttribute(@Config final LDAPConfiguration configuration,
			@Connection final LDAPConnection ldapConnection,
			@DisplayName("DN") final String dn, final String attributeName,
			@Content final List<Object> attributeValues,
			@Optional(
					defaultValue = "false") final boolean ignoreInvalidAttribute) {
		// Unlike the single-value delete, the values list is not marked optional. It is passed to
		// the service as given.
		createExecutionBuilder(configuration, ldapConnection).execute(EntryService::deleteMultiValueAttribute)
				.withParam(dn).withParam(attributeName).withParam(attributeValues).withParam(
						ignoreInvalidAttribute);
	}

	protected ExecutionBuilder<EntryService> createExecutionBuilder(final LDAPConfiguration config,
			final LDAPConnection connection) {
		// Each handler maps one exception type. ConnectionException becomes CONNECTIVITY and keeps
		// its message. LDAPException is rethrown unchanged. Any other Exception is wrapped as
		// UNKNOWN. This mapping is kept identical to ConnectionOperations.
		return super.newExecutionBuilder(config, connection).withExceptionHandler(Exception.class, e -> {
			throw new LDAPException(LDAPErrorType.UNKNOWN, e);
		}).withExceptionHandler(LDAPException.class, e -> {
			throw e;
		}).withExceptionHandler(ConnectionException.class, e -> {
			throw new LDAPException(e.getMessage(), LDAPErrorType.CONNECTIVITY, e);
		});
	}

	@Override
	protected ExecutionBuilder newExecutionBuilder(ConnectorConfig config,
			ConnectorConnection connection) {
		// The casts hold because this class is typed to LDAPConfiguration and LDAPConnection. A
		// builder obtained through the inherited method gets the same error mapping.
		return createExecutionBuilder((LDAPConfiguration)config, (LDAPConnection)connection);
	}

}
