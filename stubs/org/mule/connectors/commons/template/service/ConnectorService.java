/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.commons.template.service;

/**
 * Marker of a connector's service.
 */
public interface ConnectorService {
}
