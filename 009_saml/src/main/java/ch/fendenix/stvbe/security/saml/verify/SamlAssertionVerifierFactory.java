/*
 * Builds a SAML assertion verifier from configuration properties. A non-blank JAAS security domain
 * selects the JBoss JAAS verifier. Otherwise a default verifier is built, either with signatures
 * optional or with trusted keys from a certificate resource, a truststore and per-issuer
 * certificate properties. Validity flags affect only the default verifier, while the
 * unauthenticated flag is set on whichever verifier is returned.
 */
package ch.fendenix.stvbe.security.saml.verify;

import ch.fendenix.stvbe.security.saml.key.KeyStoreX509CertificatePublicKeyProvider;
import ch.fendenix.stvbe.security.saml.key.PublicKeyProvider;
import ch.fendenix.stvbe.security.saml.key.ResourceX509CertificatePublicKeyProvider;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SamlAssertionVerifierFactory {

	private SamlAssertionVerifierFactory() {
	}

	private static final SamlAssertionVerifierFactory instance = new SamlAssertionVerifierFactory();

	public static SamlAssertionVerifierFactory getInstance() {
		return instance;
	}

	/**
	 * Copies the map into Properties so both overloads share one parsing path.
	 */
	public SamlAssertionVerifier createVerifier(Map<String, String> config) {
		Properties props = new Properties();
		props.putAll(config);
		return createVerifier(props);

	}

	public SamlAssertionVerifier createVerifier(Properties config) {

		String securityDomain = config.getProperty("saml.jaas.security.domain");

		AbstractSamlAssertionVerifier verifier;
		if (securityDomain != null && securityDomain.trim().length() > 0) {

			// Security domain specified, create a JBossJaasSamlAssertionVerifier
			verifier = new JBossJaasSamlAssertionVerifier(securityDomain);
		} else {

			// Boolean.parseBoolean yields false for a missing property, so signatures stay
			// required unless the value is "true" in any case; when optional, no keys are loaded.
			if (Boolean.parseBoolean(config.getProperty("saml.signature.optional"))) {
				verifier = new DefaultSamlAssertionVerifier();
				((DefaultSamlAssertionVerifier)verifier).setSignatureRequired(false);
			} else {
				// Keys from the certificate resource and the truststore are pooled here as default
				// trust keys alongside the per-issuer mapping.
				Set<PublicKey> defaultKeys = new HashSet<PublicKey>();
				String cert = config.getProperty("saml.certificate.resource.name");

				if (cert != null && cert.trim().length() > 0) {
					PublicKeyProvider prov = new ResourceX509CertificatePublicKeyProvider(cert);
					defaultKeys.addAll(prov.getPublicKeys());
				}

				String keystorePath = config.getProperty("saml.truststore.path");

				if (keystorePath != null && keystorePath.trim().length() > 0) {
					String keystorePassword = config.getProperty("saml.truststore.password");

					PublicKeyProvider prov = new KeyStoreX509CertificatePublicKeyProvider(keystorePath, keystorePassword);
					defaultKeys.addAll(prov.getPublicKeys());

				}

				Map<String, PublicKey> issuerKeyMapping = parseIssuerKeyMapping(config);

				// Fails only when no certificate resource, no truststore and no issuer mapping is
				// configured.
				if (cert == null && keystorePath == null && issuerKeyMapping.isEmpty()) {
					throw new IllegalArgumentException(
							"saml.certificate.resource.name"
									+ " or " + "saml.truststore.path" + " must be set if " + "saml.jaas.security.domain"
									+ " is empty");

				}

				verifier = new DefaultSamlAssertionVerifier(defaultKeys, issuerKeyMapping);
			}

			// These casts hold because this branch only creates a DefaultSamlAssertionVerifier.
			if (Boolean.parseBoolean(config.getProperty("saml.time.validity.optional")))
				((DefaultSamlAssertionVerifier) verifier).setValidityPeriodRequired(false);


			if (Boolean.parseBoolean(config.getProperty("saml.time.validity.ignore")))
				((DefaultSamlAssertionVerifier) verifier).setValidityPeriodIgnored(true);

		}

		boolean allowUnauthenticated = Boolean.parseBoolean(config.getProperty("saml.allow.unauthenticated"));
		verifier.setAllowUnauthenticated(allowUnauthenticated);

		return verifier;
	}

	// Maps each "saml.assertion.issuer.<id>" value to the key from "saml.certificate.resource.name.<id>"
	private Map<String, PublicKey> parseIssuerKeyMapping(Properties config) {
		ResourceX509CertificatePublicKeyProvider prov = new ResourceX509CertificatePublicKeyProvider();
		Map<String, PublicKey> mapping = new HashMap<String, PublicKey>();
		Set<Map.Entry<Object, Object>> entries = config.entrySet();

		for (Map.Entry<Object, Object> entry : entries) {
			String keyName = entry.getKey().toString();

			if (keyName.startsWith("saml.assertion.issuer.")) {

				// The prefix with its dot is 22 characters, so "saml.assertion.issuer." with
				// nothing after it is rejected.
				if (keyName.length() <= "saml.assertion.issuer".length() + 1)
					throw new IllegalArgumentException(keyName + " must be followed by an id");

				// For "saml.assertion.issuer.idp1" the id is "idp1", whose certificate is read
				// from "saml.certificate.resource.name.idp1".
				String id = keyName.substring("saml.assertion.issuer".length() + 1);

				String issuer = (String) entry.getValue();
				String resourceKey = "saml.certificate.resource.name" + "." + id;
				String cert = config.getProperty(resourceKey);

				if (cert == null || cert.trim().length() == 0)
					throw new IllegalArgumentException("Property for certificate resource not found:"
							+ resourceKey);

				// One provider is reused for every issuer by switching its resource name before
				// reading keys.
				prov.setResourceName(cert);

				// Only the first key returned is kept; if two ids name the same issuer, the later
				// entry in iteration order replaces the earlier.
				mapping.put(issuer, prov.getPublicKeys().iterator().next());
			}
		}

		return mapping;
	}

}
