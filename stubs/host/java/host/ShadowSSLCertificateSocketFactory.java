/*
 * Each socket and cipher-suite list comes from a TLS context built on first use from the managers
 * last set, and either setter discards that context. Android's factory also applies its configured
 * handshake timeout and ALPN protocols to each socket, which this one does not.
 */
package host;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Host code, not the app's: Robolectric's stand-in for the phone's socket factory. The phone's
 * factory casts each socket to its own Conscrypt socket class, which the host's sockets are not;
 * this one makes its sockets from an SSLContext with the trust and key managers set on it.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

	private TrustManager[] trustManagers;
	private KeyManager[] keyManagers;
	private SSLSocketFactory delegate;

	@Implementation
	protected synchronized void setTrustManagers(TrustManager[] trustManager) {
		trustManagers = trustManager;
		delegate = null;
	}

	@Implementation
	protected synchronized void setKeyManagers(KeyManager[] keyManagers) {
		this.keyManagers = keyManagers;
		delegate = null;
	}

	private synchronized SSLSocketFactory delegate() {
		if (delegate == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers, trustManagers, null);
				delegate = context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return delegate;
	}

	@Implementation
	protected Socket createSocket() throws IOException {
		return delegate().createSocket();
	}

	@Implementation
	protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return delegate().createSocket(socket, host, port, autoClose);
	}

	@Implementation
	protected Socket createSocket(String host, int port) throws IOException {
		return delegate().createSocket(host, port);
	}

	@Implementation
	protected Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate().createSocket(host, port, localAddress, localPort);
	}

	@Implementation
	protected Socket createSocket(InetAddress address, int port) throws IOException {
		return delegate().createSocket(address, port);
	}

	@Implementation
	protected Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate().createSocket(address, port, localAddress, localPort);
	}

	@Implementation
	protected String[] getDefaultCipherSuites() {
		return delegate().getDefaultCipherSuites();
	}

	@Implementation
	protected String[] getSupportedCipherSuites() {
		return delegate().getSupportedCipherSuites();
	}
}
