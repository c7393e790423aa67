/*
 * Gives the runtime every LDAPErrorType constant as a declarable error type.
 */
package cz.evtelor.connectors.ldap.internal.error.provider;

import cz.evtelor.connectors.ldap.internal.error.LDAPErrorType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Declares the error types the operations raise: every LDAPErrorType.
 */
public class LDAPErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // Copied from values() on each call, so a new enum constant is declared here without further
    // change.
    return new HashSet<>(Arrays.asList(LDAPErrorType.values()));
  }

}
