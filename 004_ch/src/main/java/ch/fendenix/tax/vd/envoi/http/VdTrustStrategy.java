/*
 * Decides trust for the HTTPS connections by comparing the first certificate of the server's chain
 * with the addi.crt resource stored beside this class. An empty chain, an unreadable resource or a
 * mismatch all end in CertificateException, which is logged at debug level and rethrown, failing
 * the handshake. A match returns false, so the SSL context still applies the default trust
 * manager's chain validation too.
 */
package ch.fendenix.tax.vd.envoi.http;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.apache.http.conn.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trust strategy that requires the peer certificate to match the bundled ADDI certificate.
 */
public class VdTrustStrategy implements TrustStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(VdTrustStrategy.class);
	
	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	
		try {
			return isTrustedInternal(chain);
		} catch (CertificateException e) {
			LOG.debug("SSL authentication failed", e);
			throw e;
		}
	}
	
	private boolean isTrustedInternal(X509Certificate[] chain) throws CertificateException {
		
		if (chain == null || chain.length < 1) {
			throw new CertificateException("No certificate available: " + Arrays.toString(chain));
		}
		
		Certificate addiCertificate;
		try {
			addiCertificate = loadAddiCertificate();
		} catch (GeneralSecurityException e) {
			throw new CertificateException("Failed to load ADDI certificate", e);
		}
		
		// check whether the server certificate matches the ADDI certificate
		// take the first certificate of the chain
		X509Certificate target = chain[0];
		// Certificate.equals compares encoded forms, so only a byte-identical server certificate
		// passes. Intermediate and root certificates in the chain are not compared here.
		if (!addiCertificate.equals(target)) {
			throw new CertificateException("Unknown certificate:\n" + target);
		}	
		return false;
	}
	
	/**
	 * @return the ADDI certificate
	 */
	private static Certificate loadAddiCertificate() throws GeneralSecurityException {
		
		// The certificate is read again from the class-relative resource on every trust check.
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return factory.generateCertificate(VdTrustStrategy.class.getResourceAsStream("addi.crt"));
	}
}
