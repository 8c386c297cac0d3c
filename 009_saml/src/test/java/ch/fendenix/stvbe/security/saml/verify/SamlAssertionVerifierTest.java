/*
 * Exercises verifiers built by SamlAssertionVerifierFactory from three kinds of configuration: a
 * certificate resource, a truststore, or an issuer-to-certificate map. Assertions from
 * SAMLTestUtils must be accepted. Altered, expired, unsigned and missing ones must be rejected,
 * except that a switch lets a missing assertion pass. A last test sends an IssuedToken through
 * Java serialization and verifies the copied assertion.
 */
package ch.fendenix.stvbe.security.saml.verify;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.opensaml.SerializableSAMLAssertion;
import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

import org.opensaml.SAMLAssertion;

/**
 * Verification of signed SAML assertions (test assertions of 034_samltestsupport, signed with its
 * test key; samltest.crt is that key's certificate).
 */
public class SamlAssertionVerifierTest extends TestCase {

	/**
	 * Reads the arguments as key, value pairs, so config("a", "1", "b", "2") sets a=1 and b=2. An
	 * odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	private static Properties config(String... keyValues) {
		Properties props = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			props.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return props;
	}

	public void testVerifyAgainstCertificate() throws Exception {
		SamlAssertionVerifier verifier = SamlAssertionVerifierFactory.getInstance()
				.createVerifier(config("saml.certificate.resource.name", "/samltest.crt"));
		SAMLAssertion assertion = SAMLTestUtils.createADAssertion("anna@fin", true);
		verifier.verify(assertion);
		assertEquals("anna@fin", verifier.getUsername(assertion));
	}

	/** the truststore and the issuer map find the same key */
	public void testTruststoreAndIssuerMap() throws Exception {
		SAMLAssertion assertion = SAMLTestUtils.createBatchAssertion("lauf", true);
		SamlAssertionVerifierFactory.getInstance().createVerifier(
				config("saml.truststore.path", "FenvolixRSATest.jks", "saml.truststore.password", "<keystore-password>"))
				.verify(assertion);
		Map<String, String> map = new HashMap<String, String>();
		// Both keys share the suffix ".sts", which pairs the issuer name with its certificate. The
		// assertion's own issuer is used so that the lookup matches.
		map.put("saml.assertion.issuer.sts", assertion.getIssuer());
		map.put("saml.certificate.resource.name.sts", "samltest.crt");
		SamlAssertionVerifierFactory.getInstance().createVerifier(map).verify(assertion);
	}

	public void testRejectsTamperedExpiredUnsignedAndMissing() throws Exception {
		SamlAssertionVerifier verifier = SamlAssertionVerifierFactory.getInstance()
				.createVerifier(config("saml.certificate.resource.name", "/samltest.crt"));
		SAMLAssertion signed = SAMLTestUtils.createADAssertion("anna@fin", true);

		// Changing the user name in the serialized XML and parsing it again keeps the old
		// signature, which no longer matches the content.
		String tampered = signed.toString().replace("anna@fin", "otto@fin");
		try {
			verifier.verify(new SAMLAssertion(new ByteArrayInputStream(tampered.getBytes("UTF-8"))));
			fail("tampered assertion accepted");
		} catch (SamlAssertionVerifyerException e) {
			// expected
		}

		// Built from the keys of the factory-made verifier, so only the clock differs. The cast
		// expects the factory to return a DefaultSamlAssertionVerifier for a certificate
		// configuration.
		DefaultSamlAssertionVerifier later = new DefaultSamlAssertionVerifier(
				((DefaultSamlAssertionVerifier) verifier).getDefaultKeys(), null) {
			@Override
			protected Date getCurrentTime() {
				// 60 * 60 * 1000 ms puts the clock one hour ahead, so the test expects the test
				// assertion to have expired by then.
				return new Date(System.currentTimeMillis() + 60 * 60 * 1000L);
			}
		};
		try {
			later.verify(signed);
			fail("expired assertion accepted");
		} catch (SamlAssertionVerifyerException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("SAML Assertion is no longer valid"));
		}

		try {
			verifier.verify(SAMLTestUtils.createADAssertion("anna@fin", false));
			fail("unsigned assertion accepted");
		} catch (SamlAssertionVerifyerException e) {
			// expected
		}

		try {
			// Without saml.allow.unauthenticated, a null assertion raises IllegalArgumentException
			// rather than SamlAssertionVerifyerException.
			verifier.verify(null);
			fail("missing assertion accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
		SamlAssertionVerifier open = SamlAssertionVerifierFactory.getInstance().createVerifier(
				config("saml.certificate.resource.name", "/samltest.crt", "saml.allow.unauthenticated", "true"));
		open.verify(null);
		assertEquals("<unauthenticated>", open.getUsername(null));
	}

	/** an issued token (assertion + renewal token) survives the HTTP session's serialization */
	public void testSerializableAssertion() throws Exception {
		SAMLAssertion signed = SAMLTestUtils.createADAssertion("anna@fin", true);
		IssuedToken token = new IssuedToken(new SerializableSAMLAssertion(signed), "renew-1");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round trip through an in-memory byte stream. The final verify shows that the
		// deserialized assertion still carries a valid signature.
		new ObjectOutputStream(bytes).writeObject(token);
		IssuedToken copy = (IssuedToken) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("renew-1", copy.getRenewalToken());
		assertEquals(signed.getId(), copy.getAssertion().getId());
		SamlAssertionVerifierFactory.getInstance()
				.createVerifier(config("saml.certificate.resource.name", "/samltest.crt")).verify(copy.getAssertion());
	}
}
