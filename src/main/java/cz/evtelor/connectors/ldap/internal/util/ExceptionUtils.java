/*
 * Translates exceptions into the connector's own types: any exception becomes a Mule
 * ConnectionException, and a JNDI NamingException becomes an LDAPException tagged with an
 * LDAPErrorType that matches its subclass.
 */
package cz.evtelor.connectors.ldap.internal.util;

import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;
import cz.evtelor.connectors.ldap.internal.error.exception.LDAPException;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.SchemaViolationException;

import org.mule.runtime.api.connection.ConnectionException;

/**
 * util class, builds ConnectionException and LDAPException
 *
 */
public final class ExceptionUtils {

  private ExceptionUtils() {}

  /**
   * Keeps the original message and passes the exception itself on as the cause.
   */
  public static ConnectionException toConnectionException(final Exception ex){
    return new ConnectionException(ex.getMessage(), ex);
  }

  /**
   * Tests the exception's type branch by branch, and the first match sets the error type. For
   * example, a NameNotFoundException maps to NAME_NOT_FOUND, and a PartialResultException maps to
   * OPERATION_NOT_COMPLETED.
   */
  public static LDAPException buildLdapException(NamingException exception) {
    final LDAPException ldapException;
    // Failed authentication and lost communication both map to CONNECTIVITY.
    if (exception instanceof AuthenticationException || exception instanceof CommunicationException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.CONNECTIVITY, exception);
    }
    else if (exception instanceof NameNotFoundException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.NAME_NOT_FOUND, exception);
    }
    else if (exception instanceof NoPermissionException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.PERMISSION, exception);
    }
    else if (exception instanceof InvalidAttributeValueException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.INVALID_ATTRIBUTE, exception);
    }
    else if (exception instanceof InvalidAttributesException || exception instanceof SchemaViolationException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.INVALID_ENTRY, exception);
    }
    else if (exception instanceof NameAlreadyBoundException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.NAME_ALREADY_BOUND, exception);
    }
    else if (exception instanceof ContextNotEmptyException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.CONTEXT_NOT_EMPTY, exception);
    }
    else if (exception instanceof OperationNotSupportedException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.OPERATION_NOT_SUPPORTED, exception);
    }
    else if (exception instanceof PartialResultException) {
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.OPERATION_NOT_COMPLETED, exception);
    }
    else {
      // Any NamingException subclass not listed above ends up here as UNKNOWN, still carrying its
      // message and cause.
      ldapException = new LDAPException(exception.getMessage(), LDAPErrorType.UNKNOWN, exception);
    }
    return ldapException;

  }
}
