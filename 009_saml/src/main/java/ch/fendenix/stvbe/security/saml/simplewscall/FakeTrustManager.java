package ch.fendenix.stvbe.security.saml.simplewscall;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate. Only used when the SSL certificate validation of a call is
 * disabled (setSslCertifcateValidationDisabled, for tests only).
 */
class FakeTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	/**
	 * No issuer is named, while both checks accept any chain and auth type.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
