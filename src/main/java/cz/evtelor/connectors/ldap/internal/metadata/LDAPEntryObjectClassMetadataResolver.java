package cz.evtelor.connectors.ldap.internal.metadata;

import cz.evtelor.connectors.ldap.internal.config.LDAPConfiguration;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.datasense.LDAPEntryAttributeDefinition;
import cz.evtelor.connectors.ldap.internal.model.datasense.LDAPEntryObjectClassDefinition;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * Metadata resolver of LDAP entries by their structural object class. The keys are the structural
 * object classes of the schema; the type of a key is an object with the DN and the MUST and MAY
 * attributes of the object class.
 */
public class LDAPEntryObjectClassMetadataResolver implements TypeKeysResolver, InputTypeResolver<String>, OutputTypeResolver<String> {

	private static final String CATEGORY = "LDAPEntry";
	private static final String DN = "dn";

	@Override
	public String getCategoryName() {
		return CATEGORY;
	}

	@Override
	public String getResolverName() {
		return getClass().getSimpleName();
	}

	/**
	 * @return the structural object classes of the schema, none without schema
	 */
	@Override
	public Set<MetadataKey> getKeys(final MetadataContext context) throws MetadataResolvingException, ConnectionException {
		final LDAPConnection connection = getConnection(context);
		final Set<MetadataKey> keys = new LinkedHashSet<>();
		if (!connection.isSchemaEnabled()) {
			return keys;
		}
		for (final String name : connection.getAllObjectClasses()) {
			if (connection.getObjectClassDefinition(name).isStructural()) {
				keys.add(MetadataKeyBuilder.newKey(name).build());
			}
		}
		return keys;
	}

	@Override
	public MetadataType getInputMetadata(final MetadataContext context, final String key) throws MetadataResolvingException, ConnectionException {
		return getEntryType(context, key);
	}

	@Override
	public MetadataType getOutputType(final MetadataContext context, final String key) throws MetadataResolvingException, ConnectionException {
		return getEntryType(context, key);
	}

	/**
	 * Build the type of an entry of the given structural object class.
	 *
	 * @param context metadata context
	 * @param objectClass name of the structural object class, may be empty
	 * @return object type with the DN and the attributes, an open object without schema or key
	 */
	private MetadataType getEntryType(final MetadataContext context, final String objectClass) throws MetadataResolvingException, ConnectionException {
		final BaseTypeBuilder builder = context.getTypeBuilder();
		final LDAPConnection connection = getConnection(context);
		if (objectClass == null || objectClass.trim().isEmpty() || !connection.isSchemaEnabled()) {
			return builder.objectType().openWith(builder.anyType()).build();
		}
		final LDAPEntryObjectClassDefinition definition = connection.getObjectClassDefinition(objectClass);
		final boolean asObjects = context.<LDAPConfiguration>getConfig().map(LDAPConfiguration::isShowAttributesAsObjects).orElse(false);
		final MetadataType attributeObjectType = asObjects ? context.getTypeLoader().load(LDAPEntryAttributeDefinition.class) : null;

		final ObjectTypeBuilder type = builder.objectType().label(objectClass);
		type.addField().key(DN).required().value(builder.stringType());
		// Field names already added, lower case: MUST wins over MAY for an attribute listed in both.
		final Set<String> added = new HashSet<>(Collections.singleton(DN));
		addAttributes(builder, type, connection, definition.getMust(), true, attributeObjectType, added);
		addAttributes(builder, type, connection, definition.getMay(), false, attributeObjectType, added);
		return type.build();
	}

	private void addAttributes(final BaseTypeBuilder builder, final ObjectTypeBuilder type, final LDAPConnection connection, final List<String> attributes,
			final boolean required, final MetadataType attributeObjectType, final Set<String> added) {
		for (final String attribute : attributes) {
			if (!added.add(attribute.toLowerCase(Locale.ROOT))) {
				continue;
			}
			final MetadataType valueType;
			if (attributeObjectType != null) {
				valueType = attributeObjectType;
			} else {
				valueType = connection.getAttributeTypeDefinition(attribute).isSingleValued()
						? builder.stringType().build()
						: builder.arrayType().of(builder.stringType()).build();
			}
			type.addField().key(attribute).required(required).value(valueType);
		}
	}

	private LDAPConnection getConnection(final MetadataContext context) throws MetadataResolvingException, ConnectionException {
		return context.<LDAPConnection>getConnection()
				.orElseThrow(() -> new MetadataResolvingException("No LDAP connection available to resolve metadata", FailureCode.CONNECTION_FAILURE));
	}

}
