/*
 * A connector exception that carries an error type for the runtime and a Message whose payload is
 * an ErrorContent. That content pairs the type's code with the plain message text. Each
 * constructor builds the Message once, and getErrorMessage returns that same instance.
 */
package cz.evtelor.connectors.ldap.internal.error.exception;

import cz.evtelor.connectors.ldap.internal.error.ErrorContent;
import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;

import org.mule.runtime.api.exception.ErrorMessageAwareException;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.exception.ModuleException;

public class LDAPException extends ModuleException implements ErrorMessageAwareException {

    private final Message errorMessage;
    private static final long serialVersionUID = -1L;

    public LDAPException(final ErrorTypeDefinition<LDAPErrorType> code, final Throwable cause) {
        super(code, cause);
        // The text comes from the cause, so cause must not be null here; otherwise getMessage
        // throws a NullPointerException.
        errorMessage = buildErrorMessage(cause.getMessage(), code);
    }

    public LDAPException(final String message, final ErrorTypeDefinition<LDAPErrorType> code) {
        // The exception text is prefixed with the type: code SECURITY with message "denied" gives
        // "SECURITY: denied", while the error Message payload keeps only "denied".
        super(String.format("%s: %s", code, message), code);
        errorMessage = buildErrorMessage(message, code);
    }

    public LDAPException(final String message, final ErrorTypeDefinition<LDAPErrorType> code, final Throwable cause) {
        super(String.format("%s: %s", code, message), code, cause);
        errorMessage = buildErrorMessage(message, code);
    }

    @Override
    public Message getErrorMessage() {
        return errorMessage;
    }

    private Message buildErrorMessage(final String message, final ErrorTypeDefinition<LDAPErrorType> code){
        // The payload is typed as a generic object, so the ErrorContent travels as an object and
        // is not converted to a string.
        return Message.builder().payload(new TypedValue(new ErrorContent(code.getType(), message),
                DataType.OBJECT)).build();
    }

}
