/*
 * Holds the four connection settings the Mule extension shows as parameters: the server URL, the
 * principal DN, its password and the authentication mechanism. Getters and setters expose them,
 * and equals and hashCode compare all four by value.
 */
package cz.evtelor.connectors.ldap.api.parameters;

import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Connection settings shared by every provider. Without authDn the connection binds anonymously.
 */
public class BasicAuthParameterGroup {

    @Parameter
    @Placement(order = 1)
    private String url;

    @Parameter
    @Optional
    @DisplayName("Principal DN")
    @Placement(order = 2)
    private String authDn;

    @Parameter
    @Optional
    @Password
    @Placement(order = 3)
    private String authPassword;

    /**
     * When not set, the mechanism is "simple".
     */
    @Parameter
    @Optional(defaultValue = "simple")
    @Placement(order = 4)
    private String authentication;

    public String getUrl() {
        return url;
    }

    public String getAuthDn() {
        return authDn;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setAuthDn(final String authDn) {
        this.authDn = authDn;
    }

    public void setAuthPassword(final String authPassword) {
        this.authPassword = authPassword;
    }

    public void setAuthentication(final String authentication) {
        this.authentication = authentication;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal groups always have the same
        // hash.
        return Objects.hash(authDn, authPassword, authentication, url);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals an instance of this class, even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BasicAuthParameterGroup other = (BasicAuthParameterGroup) obj;
        // Objects.equals counts two nulls as equal, so two groups that both lack authDn and
        // password can still be equal.
        return Objects.equals(authDn, other.authDn) && Objects.equals(authPassword, other.authPassword)
                && Objects.equals(authentication, other.authentication) && Objects.equals(url, other.url);
    }
}
