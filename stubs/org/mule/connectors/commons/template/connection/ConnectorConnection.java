/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.commons.template.connection;

/**
 * Marker of a connector's connection.
 */
public interface ConnectorConnection {
}
