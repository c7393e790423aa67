/*
 * An immutable pair of an error code and a description, which LDAPException uses as the payload of
 * the error message it exposes.
 */
package cz.evtelor.connectors.ldap.internal.error;

public class ErrorContent {

    private final String code;
    private final String description;

    public ErrorContent(final String code, final String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
