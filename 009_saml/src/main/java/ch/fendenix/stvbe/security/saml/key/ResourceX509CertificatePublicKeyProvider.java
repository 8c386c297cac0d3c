/*
 * Reads one X.509 certificate from a classpath resource and offers its public key as a one-element
 * set. The name is checked in the constructor and again for null on each call. A missing resource
 * or an unparsable certificate raises PublicKeyProviderException.
 */
package ch.fendenix.stvbe.security.saml.key;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

public class ResourceX509CertificatePublicKeyProvider implements PublicKeyProvider {

	private String resourceName;

	/**
	 * get the first key in the certificate
	 */
	public ResourceX509CertificatePublicKeyProvider() {
		super();
	}
	
	/**
	 * get the first key in the certificate
	 * @param resourceName resource path to certificate e.g. /certificate.crt
	 */
	public ResourceX509CertificatePublicKeyProvider(final String resourceName) {
		super();
		if ( (resourceName == null) || (resourceName.trim().length() == 0) ) {
			throw new IllegalArgumentException("certificate resource name may not be empty");
		}
		this.resourceName = resourceName;
	}
	
	@SuppressWarnings("unused")
	public void setResourceName(final String resourceName) {
		this.resourceName = resourceName;
	}
	
	private PublicKey getPublicKey() {
		if (resourceName == null) {
			throw new PublicKeyProviderException("resourceName not set");
		}
		
		// Writes the prefixed name back into the field, so later calls find it already prefixed.
		// Without the slash the lookup would be relative to this class's package.
		if (!resourceName.startsWith("/")) {
			resourceName = "/" + resourceName;
		}
		InputStream input = getClass().getResourceAsStream(resourceName);
		if (input == null) {
			throw new PublicKeyProviderException("Cannot find resource: " + resourceName);
		}
		try {
		    CertificateFactory cf;
		    cf = CertificateFactory.getInstance("X.509");
		    // generateCertificate parses the certificate at the start of the stream. The cast
		    // holds because the factory was requested for X.509.
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(input);
		    return cert.getPublicKey();
		} catch (CertificateException e) {
		    throw new PublicKeyProviderException("Certificate corrupt!", e);
		}
	}

	@Override
	public Set<PublicKey> getPublicKeys() {
		// Returns a singleton set, which cannot be modified. Every call re-reads and re-parses the
		// resource.
		return Collections.singleton(getPublicKey());
	}

	
	
	
}
