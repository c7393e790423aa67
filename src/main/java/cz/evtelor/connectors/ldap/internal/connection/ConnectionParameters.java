/*
 * Carries every setting needed to open an LDAP connection: type, URL, authentication mode, pool
 * sizing and timeout, referral mode, extra environment entries, schema flag, TLS and SSL flags,
 * and the trust store location and password. Instances are built only through the nested
 * ConnectionParametersBuilder. Its constructor takes the three required values, its chained
 * setters fill the rest, and build then copies them into final fields. After build the object
 * exposes only getters.
 */
package cz.evtelor.connectors.ldap.internal.connection;

import java.util.Map;

public final class ConnectionParameters {

    private final String type;
    private final String url;
    private final String authentication;
    private final int initialPoolSize;
    private final int maxPoolSize;
    private final long poolTimeout;
    private final String referral;
    /**
     * The map reference is kept exactly as the builder holds it, so later changes to the caller's
     * map show through here.
     */
    private final Map<String, String> extendedConf;
    private final boolean schemaEnabled;

    /**
     * TLS and SSL are separate flags; both can be set at once, since nothing here makes them
     * exclusive.
     */
    private final boolean isTlsEnabled;
    private final boolean isSslEnabled;

    private final String trustStorePath;
    private final String trustStorePassword;

    /**
     * Private, so code outside this class creates instances through the builder's build method.
     */
    private ConnectionParameters(final ConnectionParametersBuilder builder) {
        this.type = builder.type;
        this.url = builder.url;
        this.authentication = builder.authentication;
        this.initialPoolSize = builder.initialPoolSize;
        this.maxPoolSize = builder.maxPoolSize;
        this.poolTimeout = builder.poolTimeout;
        this.referral = builder.referral;
        this.extendedConf = builder.extendedConf;
        this.schemaEnabled = builder.schemaEnabled;
        this.isTlsEnabled = builder.tlsEnabled;
        this.isSslEnabled = builder.sslEnabled;
        this.trustStorePath = builder.trustStorePath;
        this.trustStorePassword = builder.trustStorePassword;
    }

    public String getType() {
        return type;
    }

    public boolean isTlsEnabled() {
        return isTlsEnabled;
    }

    public boolean isSchemaEnabled() {
        return schemaEnabled;
    }

    public Map<String, String> getExtendedConf() {
        return extendedConf;
    }

    public String getReferral() {
        return referral;
    }

    public long getPoolTimeout() {
        return poolTimeout;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getInitialPoolSize() {
        return initialPoolSize;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSslEnabled() {
        return isSslEnabled;
    }

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    /**
     * Fields not set through a setter keep Java defaults: 0 for the pool sizes and timeout, false
     * for the flags, and null for the strings and the map. For example, a builder given only type,
     * URL and authentication builds parameters with maxPoolSize 0 and referral null.
     */
    public static class ConnectionParametersBuilder {

        private final String type;
        private final String url;
        private final String authentication;

        private int initialPoolSize;
        private int maxPoolSize;
        private long poolTimeout;
        private String referral;
        private Map<String, String> extendedConf;
        private boolean schemaEnabled;

        private boolean tlsEnabled;
        private boolean sslEnabled;

        private String trustStorePath;
        private String trustStorePassword;

        /**
         * Type, URL and authentication are set here and are final, so they cannot be changed later
         * in the chain.
         */
        public ConnectionParametersBuilder(final String type, final String url, final String authentication) {
            this.type = type;
            this.url = url;
            this.authentication = authentication;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public ConnectionParametersBuilder setInitialPoolSize(final int initialPoolSize) {
            this.initialPoolSize = initialPoolSize;
            return this;
        }

        public ConnectionParametersBuilder setMaxPoolSize(final int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
            return this;
        }

        public ConnectionParametersBuilder setPoolTimeout(final long poolTimeout) {
            this.poolTimeout = poolTimeout;
            return this;
        }

        public ConnectionParametersBuilder setReferral(final String referral) {
            this.referral = referral;
            return this;
        }

        public ConnectionParametersBuilder setExtendedConf(final Map<String, String> extendedConf) {
            this.extendedConf = extendedConf;
            return this;
        }

        public ConnectionParametersBuilder setSchemaEnabled(final boolean schemaEnabled) {
            this.schemaEnabled = schemaEnabled;
            return this;
        }

        public ConnectionParametersBuilder setTlsEnabled(final boolean tlsEnabled) {
            this.tlsEnabled = tlsEnabled;
            return this;
        }

        public ConnectionParametersBuilder setSslEnabled(final boolean sslEnabled) {
            this.sslEnabled = sslEnabled;
            return this;
        }

        public ConnectionParametersBuilder setTrustStorePath(final String trustStorePath) {
            this.trustStorePath = trustStorePath;
            return this;
        }

        public ConnectionParametersBuilder setTrustStorePassword(final String trustStorePassword) {
            this.trustStorePassword = trustStorePassword;
            return this;
        }

        /**
         * Copies the current builder state into a new object. Calling build again after more
         * setters yields a second, independent object, though both share the same map reference.
         */
        public ConnectionParameters build() {
            return new ConnectionParameters(this);
        }
    }

}
