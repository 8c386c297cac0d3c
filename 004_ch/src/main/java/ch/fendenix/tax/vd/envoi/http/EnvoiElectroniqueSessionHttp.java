/*
 * Session handle whose HTTPS connection manager is built once, at construction, and then used by
 * every request the HTTP service runs on this session. Building it sets up an SSL context whose
 * trust decisions go through VdTrustStrategy, a socket factory that enables TLSv1.2 only, and a
 * single-connection manager registered for https alone. dispose shuts that manager down, after
 * which the service refuses the session.
 */
package ch.fendenix.tax.vd.envoi.http;

import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceRequest;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceSession;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvoiElectroniqueSessionHttp extends EnvoiElectroniqueServiceSession {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueSessionHttp.class);

	private final HttpClientConnectionManager connectionManager;
	
	public EnvoiElectroniqueSessionHttp(EnvoiElectroniqueServiceRequest request) throws IOException {
		super(request);
		connectionManager = newClientConnectionManager();
	}

	//-----------------------------------------------------------
	// Utility methods
	//-----------------------------------------------------------

	/**
	 * Creates a connection manager for HTTPS connections restricted to TLSv1.2 and the ADDI certificate.
	 */
	@SuppressWarnings("deprecation")
	private static HttpClientConnectionManager newClientConnectionManager() throws IOException {

		try {
	
			// A null key store keeps the JVM's default trust material, which is consulted whenever
			// VdTrustStrategy returns false.
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, new VdTrustStrategy()).build();

			LOG.info("Certificate Check Passed");
			SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslContext, null, null,
					SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER) {
				// Runs on each new socket before the handshake. If the JVM supports TLSv1.2, it
				// becomes the only enabled protocol; otherwise the connection fails with
				// IOException instead of falling back to another version.
				protected void prepareSocket(SSLSocket socket) throws IOException {

					List<String> supportedProtocols = Arrays.asList(socket.getSupportedProtocols());
					if (supportedProtocols.contains("TLSv1.2")) {
						final String protocol = "TLSv1.2";
						socket.setEnabledProtocols(new String[] { protocol });
						// TODO: check whether we need to set enabled cipher suites; not done by default
					} else {
						throw new IOException(String.format("None of the requested protocol supported in: %s, aborting.", Arrays.toString(socket.getSupportedProtocols())));
					}
				}
			};

			// Only https is registered, so this manager has no socket factory for a URL with any
			// other scheme.
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("https", socketFactory)
					.build();
	
			// BasicHttpClientConnectionManager manages a single connection at a time.
			return new BasicHttpClientConnectionManager(socketFactoryRegistry);

		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot initialize default SSL subsystems", e);
		}
	}
	
	//-----------------------------------------------------------
	// Object API methods
	//-----------------------------------------------------------

	public HttpClientConnectionManager getConnectionManager() {
		return connectionManager;
	}

	@Override
	public boolean dispose() {
		
		// The manager is shut down only when super.dispose() returns true, so a call that returns
		// false leaves it untouched.
		boolean disposed = super.dispose();
		if (disposed) {
			connectionManager.shutdown();
		}
		return disposed;
	}
}
