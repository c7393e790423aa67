package cz.evtelor.connectors.ldap.internal.connection.jndi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.naming.NamingException;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory trusting the certificates of a custom trust store (JKS, or PKCS12 for a
 * .p12 or .pfx file). JNDI asks the factory class named in the environment for its default
 * instance when it opens an ldaps:// connection, so the trust store is handed over per thread
 * through {@link #use(String, String)}.
 */
public class TrustStoreSocketFactory extends SSLSocketFactory {

    private static final ThreadLocal<SSLSocketFactory> CURRENT = new ThreadLocal<>();

    private final SSLSocketFactory delegate;

    private TrustStoreSocketFactory(final SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Called by JNDI through reflection.
     *
     * @return factory of the trust store set for this thread, else of the JVM's default trust
     */
    public static SocketFactory getDefault() {
        final SSLSocketFactory current = CURRENT.get();
        return new TrustStoreSocketFactory(current != null ? current : (SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    /**
     * Set the trust store of the connections this thread opens; a null path sets none.
     */
    static void use(final String path, final String password) throws NamingException {
        if (path == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(create(path, password));
        }
    }

    static SSLSocketFactory create(final String path, final String password) throws NamingException {
        final String lowerCasePath = path.toLowerCase();
        final String type = lowerCasePath.endsWith(".p12") || lowerCasePath.endsWith(".pfx") ? "PKCS12" : "JKS";
        try (InputStream input = new FileInputStream(path)) {
            final KeyStore trustStore = KeyStore.getInstance(type);
            trustStore.load(input, password != null ? password.toCharArray() : null);
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            final NamingException exception = new NamingException("Cannot open the trust store " + path + ": "
                    + e.getMessage());
            exception.setRootCause(e);
            throw exception;
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
                               final int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
