/*
 * Holds the two optional Security-tab settings that point the connector at a custom trust store
 * file and its password. The Mule SDK fills the private fields from configuration, and the rest of
 * the connector reads them through the getters. Equality and hashing are based on the values of
 * both fields, so two groups with the same path and password compare equal.
 */
package cz.evtelor.connectors.ldap.internal.connection.parameters;

import java.util.Objects;

import org.mule.runtime.api.meta.model.display.PathModel;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Path;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class CustomTrustStoreParameterGroup {

    /**
     * Both fields are Optional, so either one may be left unset and readers must expect null for
     * the path and for the password.
     */
    @Summary("Custom path to the TrustStore that contains the certificates needed for a secure authentication. The supported formats are JKS and PKCS12.")
    @Parameter
    @Path(type = PathModel.Type.FILE)
    @Placement(order = 1, tab = "Security")
    @Optional
    @DisplayName("TrustStore Path")
    private String trustStorePath;

    @Summary("Custom password for the custom TrustStore file")
    @Parameter
    @Placement(order = 2, tab = "Security")
    @Optional
    @Password
    @DisplayName("TrustStore Password")
    private String trustStorePassword;


    public String getTrustStorePath() {
        return trustStorePath;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the hashCode and equals
        // contract; Objects.hash accepts null values.
        return Objects.hash(trustStorePassword, trustStorePath);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain group even when its values match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CustomTrustStoreParameterGroup group = (CustomTrustStoreParameterGroup) obj;
        return Objects.equals(trustStorePassword, group.trustStorePassword)
                && Objects.equals(trustStorePath, group.trustStorePath);
    }
}
