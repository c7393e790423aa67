/*
 * Holds the advanced and pooling settings for a basic-auth connection that uses a connection pool.
 * The four advanced fields mirror BasicAuthAdvancedParameterGroup. Three pooling fields add
 * initial size, maximum size and timeout, all placed on a Pooling tab. The Mule SDK fills the
 * fields from the annotations with their declared defaults, and equals and hashCode both cover all
 * seven fields.
 */
package cz.evtelor.connectors.ldap.api.parameters;

import java.util.Map;
import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

public class BasicAuthAdvancedPoolingParameterGroup {

    @Parameter
    @Optional(defaultValue = "JNDI")
    @Placement(tab = "Advanced", order = 1)
    private Type type;

    @Parameter
    @Optional(defaultValue = "false")
    @Placement(tab = "Advanced", order = 2)
    private boolean schemaEnabled;

    @Parameter
    @Optional(defaultValue = "IGNORE")
    @Placement(tab = "Advanced", order = 3)
    private Referral referral;

    /**
     * With NullSafe the runtime injects an empty map rather than null when nothing is configured.
     */
    @Parameter
    @Optional
    @NullSafe
    @Placement(tab = "Advanced", order = 4)
    private Map<String, String> extendedConfiguration;

    /**
     * The default initial size is 1, against a default maximum of 5 in maxPoolSize.
     */
    @Parameter
    @Optional(defaultValue = "1")
    @Placement(tab = "Pooling", order = 1)
    private int initialPoolSize;

    @Parameter
    @Optional(defaultValue = "5")
    @Placement(tab = "Pooling", order = 2)
    private int maxPoolSize;

    /**
     * Declared as long, unlike the two int sizes; the default is 60000, and getPoolTimeout returns
     * the value unchanged.
     */
    @Parameter
    @Optional(defaultValue = "60000")
    @Placement(tab = "Pooling", order = 3)
    private long poolTimeout;

    public Type getType() {
        return type;
    }

    public boolean isSchemaEnabled() {
        return schemaEnabled;
    }

    public int getInitialPoolSize() {
        return initialPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public long getPoolTimeout() {
        return poolTimeout;
    }

    public Referral getReferral() {
        return referral;
    }

    public Map<String, String> getExtendedConfiguration() {
        return extendedConfiguration;
    }

    public void setExtendedConfiguration(final Map<String, String> extendedConfiguration) {
        this.extendedConfiguration = extendedConfiguration;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    public void setSchemaEnabled(final boolean schemaEnabled) {
        this.schemaEnabled = schemaEnabled;
    }

    public void setReferral(final Referral referral) {
        this.referral = referral;
    }

    public void setInitialPoolSize(final int initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public void setMaxPoolSize(final int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setPoolTimeout(final long poolTimeout) {
        this.poolTimeout = poolTimeout;
    }

    /**
     * Puts all seven fields into one hash so it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(extendedConfiguration, initialPoolSize, maxPoolSize, poolTimeout, referral, schemaEnabled,
                type);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass never compares equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BasicAuthAdvancedPoolingParameterGroup other = (BasicAuthAdvancedPoolingParameterGroup) obj;
        // Map contents are compared with Objects.equals, which also handles null; primitives and
        // enum constants use ==, which is exact for both.
        return Objects.equals(extendedConfiguration, other.extendedConfiguration)
                && initialPoolSize == other.initialPoolSize && maxPoolSize == other.maxPoolSize
                && poolTimeout == other.poolTimeout && referral == other.referral && schemaEnabled == other.schemaEnabled
                && type == other.type;
    }
}
