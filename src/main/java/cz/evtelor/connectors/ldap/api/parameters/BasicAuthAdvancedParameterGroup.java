/*
 * Holds the advanced-tab settings for a basic-auth connection: connection type, schema support,
 * referral handling and extra configuration entries. The Mule SDK fills the fields from the
 * parameter annotations and applies the declared defaults when a value is omitted, while the
 * setters let code assign them directly. Equality and hashing cover all four fields, so two groups
 * with the same settings compare equal.
 */
package cz.evtelor.connectors.ldap.api.parameters;

import java.util.Map;
import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

public class BasicAuthAdvancedParameterGroup {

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
     * NullSafe makes the runtime supply an empty map instead of null when no entries are
     * configured.
     */
    @Parameter
    @Optional
    @NullSafe
    @Placement(tab = "Advanced", order = 4)
    private Map<String, String> extendedConfiguration;

    public Type getType() {
        return type;
    }

    public boolean isSchemaEnabled() {
        return schemaEnabled;
    }

    public Referral getReferral() {
        return referral;
    }

    public Map<String, String> getExtendedConfiguration() {
        return extendedConfiguration;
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

    public void setExtendedConfiguration(final Map<String, String> extendedConfiguration) {
        this.extendedConfiguration = extendedConfiguration;
    }

    /**
     * Hashes the same four fields that equals compares, so equal groups share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(extendedConfiguration, referral, schemaEnabled, type);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain group.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BasicAuthAdvancedParameterGroup other = (BasicAuthAdvancedParameterGroup) obj;
        return Objects.equals(extendedConfiguration, other.extendedConfiguration) && referral == other.referral
                && schemaEnabled == other.schemaEnabled && type == other.type;
    }
}
