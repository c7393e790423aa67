/*
 * Tests the object-class metadata resolver against the base class's server with the schema
 * enabled. A dynamic proxy stands in for MetadataContext. It answers only getConnection,
 * getConfig, getTypeBuilder and getTypeLoader, and returns null for every other method. The tests
 * check which object classes become keys, which fields an entry type gets and which of them are
 * required, that the input type equals the output type, how showAttributesAsObjects changes field
 * types, and that the resolver falls back to an open object with no fields when the schema or the
 * key is missing.
 */
package cz.evtelor.connectors.ldap.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.evtelor.connectors.ldap.AbstractLDAPTest;
import cz.evtelor.connectors.ldap.internal.connection.LDAPConnection;
import cz.evtelor.connectors.ldap.internal.model.datasense.LDAPEntryAttributeDefinition;

import java.lang.reflect.Proxy;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;

public class LDAPEntryObjectClassMetadataResolverTest extends AbstractLDAPTest {

    private final LDAPEntryObjectClassMetadataResolver resolver = new LDAPEntryObjectClassMetadataResolver();
    /**
     * One loader serves both the context and the expected type in
     * attributesAsObjectsAreAttributeDefinitions, so the two loaded types compare equal.
     */
    private final JavaTypeLoader loader = new JavaTypeLoader(getClass().getClassLoader());

    @Override
    protected boolean schemaEnabled() {
        return true;
    }

    /**
     * Each call builds a proxy around the given connection. The shared configuration field means
     * an inject on it is visible to the resolver.
     */
    private MetadataContext context(final LDAPConnection ldapConnection) {
        return (MetadataContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MetadataContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConnection":
                            return Optional.of(ldapConnection);
                        case "getConfig":
                            return Optional.of(configuration);
                        case "getTypeBuilder":
                            return BaseTypeBuilder.create(MetadataFormat.JAVA);
                        case "getTypeLoader":
                            return loader;
                        default:
                            return null;
                    }
                });
    }

    private ObjectType type(final String key) throws Exception {
        // The cast is needed because getOutputType returns a general metadata type, while the
        // checks need fields.
        return (ObjectType) resolver.getOutputType(context(connection), key);
    }

    private static ObjectFieldType field(final ObjectType type, final String name) {
        // A missing field fails the test with its name instead of an empty Optional.
        return type.getFieldByName(name).orElseThrow(() -> new AssertionError("no field " + name));
    }

    @Test
    public void keysAreStructuralObjectClassesOfSchema() throws Exception {
        final Set<String> keys = resolver.getKeys(context(connection)).stream().map(MetadataKey::getId)
                .collect(Collectors.toSet());
        // inetOrgPerson is a structural class in the standard schema, top is abstract and
        // uidObject is auxiliary. Only the structural class becomes a key.
        assertTrue(keys.contains("inetOrgPerson"));
        assertFalse(keys.contains("top"));
        assertFalse(keys.contains("uidObject"));
    }

    @Test
    public void entryTypeHasInheritedMustAndMayAttributes() throws Exception {
        final ObjectType type = type("inetOrgPerson");
        // dn is always required. cn and sn are required because they are MUST attributes inherited
        // from person.
        assertTrue(field(type, "dn").isRequired());
        assertTrue(field(type, "cn").isRequired());
        assertTrue(field(type, "sn").isRequired());
        assertFalse(field(type, "mail").isRequired());
        // mail is an optional MAY attribute and may hold several values, so it becomes an array.
        assertTrue(field(type, "mail").getValue() instanceof ArrayType);
        // displayName is single-valued, so it stays a plain string.
        assertTrue(field(type, "displayName").getValue() instanceof StringType);
        assertEquals(type, resolver.getInputMetadata(context(connection), "inetOrgPerson"));
    }

    @Test
    public void attributesAsObjectsAreAttributeDefinitions() throws Exception {
        // Sets the private flag on the shared configuration, which the proxy returns from
        // getConfig.
        inject(configuration, "showAttributesAsObjects", true);
        assertEquals(loader.load(LDAPEntryAttributeDefinition.class), field(type("inetOrgPerson"), "mail").getValue());
    }

    @Test
    public void withoutSchemaOrKeyTypeIsOpenObject() throws Exception {
        // A separate connection with the schema disabled. It is disconnected directly in the
        // finally, because the provider that made it is not kept.
        final LDAPConnection plain = basicProvider(ADMIN_DN, ADMIN_PASSWORD, false).connect();
        try {
            assertTrue(resolver.getKeys(context(plain)).isEmpty());
            final ObjectType type = (ObjectType) resolver.getOutputType(context(plain), "inetOrgPerson");
            assertTrue(type.isOpen() && type.getFields().isEmpty());
        } finally {
            plain.disconnect();
        }
        // An empty key on the schema-enabled connection also yields an open object with no fields.
        final ObjectType noKey = type("");
        assertTrue(noKey.isOpen() && noKey.getFields().isEmpty());
    }
}
