/*
 * Lists the connector's error types for the Mule runtime; getParent reports the Mule error, if
 * any, that each type inherits from.
 */
package cz.evtelor.connectors.ldap.internal.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

public enum LDAPErrorType implements ErrorTypeDefinition<LDAPErrorType> {

    /**
     * Only CONNECTIVITY and SECURITY are linked to a Mule parent error; every other constant uses
     * the no-argument constructor and leaves parent null.
     */
    CONNECTIVITY(MuleErrors.CONNECTIVITY),
    SECURITY(MuleErrors.SECURITY),
    NAME_NOT_FOUND,
    PERMISSION,
    INVALID_ATTRIBUTE,
    INVALID_ENTRY,
    NAME_ALREADY_BOUND,
    CONTEXT_NOT_EMPTY,
    COMMUNICATION,
    OPERATION_NOT_SUPPORTED,
    OPERATION_NOT_COMPLETED,
    UNKNOWN;

    private ErrorTypeDefinition<? extends Enum<?>> parent;

    LDAPErrorType() {
    }

    LDAPErrorType(final ErrorTypeDefinition<?> parent) {
        this.parent = parent;
    }

    @Override
    public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
        // ofNullable turns a null parent into an empty Optional, so NAME_NOT_FOUND, for example,
        // yields Optional.empty().
        return Optional.ofNullable(parent);
    }
}
