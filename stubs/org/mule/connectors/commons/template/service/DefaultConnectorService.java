/*
 * Stand-in for the connector commons library, which no registry here serves: only the members
 * this connector calls, written from its callers.
 */
package org.mule.connectors.commons.template.service;

import org.mule.connectors.commons.template.config.ConnectorConfig;
import org.mule.connectors.commons.template.connection.ConnectorConnection;

/**
 * A service working on one configuration and one connection.
 *
 * @param <C> the configuration type
 * @param <CON> the connection type
 */
public class DefaultConnectorService<C extends ConnectorConfig, CON extends ConnectorConnection>
        implements ConnectorService {

    private final C config;
    private final CON connection;

    public DefaultConnectorService(final C config, final CON connection) {
        this.config = config;
        this.connection = connection;
    }

    public CON getConnection() {
        return connection;
    }
}
