/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.commons.template.connection;

import org.mule.runtime.api.connection.ConnectionProvider;

/**
 * Base of the connector's connection providers.
 *
 * @param <C> the connection type
 */
public abstract class ConnectorConnectionProvider<C extends ConnectorConnection> implements ConnectionProvider<C> {
}
