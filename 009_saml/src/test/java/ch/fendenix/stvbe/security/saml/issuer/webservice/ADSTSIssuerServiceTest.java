/*
 * Runs the AD STS client and the renewal client against an STSStandIn started for each test, and
 * checks the issued assertions with a verifier built on the certificate /sts/sts.crt. An issued
 * token must verify, name the user and carry a renewal token. Renewing it must give a new verified
 * assertion for the same user with a different renewal token. Refusals by STSStandIn must come
 * back as the matching IssuerException subclasses, and renewing without a renewal token as
 * NotRenewableTokenException.
 */
package ch.fendenix.stvbe.security.saml.issuer.webservice;

import ch.fendenix.stubs.sts.STSStandIn;
import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;
import ch.fendenix.stvbe.security.saml.issuer.renew.NotRenewableTokenException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.AccountLockedException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.AccountNotFoundException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.PasswordExpiredException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.WrongPasswordException;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifierFactory;

import java.net.URI;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The AD STS and renewal clients against the STS stand-in (stubs/sts), whose certificate
 * sts/sts.crt checks the issued assertions.
 */
public class ADSTSIssuerServiceTest extends TestCase {

	private STSStandIn sts;
	private SamlAssertionVerifier verifier;

	@Override
	protected void setUp() throws Exception {
		sts = new STSStandIn(0);
		Properties config = new Properties();
		config.setProperty("saml.certificate.resource.name", "/sts/sts.crt");
		verifier = SamlAssertionVerifierFactory.getInstance().createVerifier(config);
	}

	@Override
	protected void tearDown() {
		// Stopped after each test, because setUp starts a new STSStandIn every time.
		sts.stop();
	}

	public void testIssueAndRenew() throws Exception {
		ADSTSIssuerService issuer = new ADSTSIssuerService(new URI(sts.getBaseUri() + "/adsts/services/ADSTSService"),
				new DefaultApplicationInfo());
		IssuedToken token = issuer.getToken("anna@fin", "Sommer24");
		verifier.verify(token.getAssertion());
		assertEquals("anna@fin", verifier.getUsername(token.getAssertion()));
		assertNotNull(token.getRenewalToken());

		STSRenewerService renewer = new STSRenewerService(
				new URI(sts.getBaseUri() + "/samlrenew/services/RenewAssertionWebService"), new DefaultApplicationInfo());
		IssuedToken renewed = renewer.getToken(token);
		verifier.verify(renewed.getAssertion());
		assertEquals("anna@fin", verifier.getUsername(renewed.getAssertion()));
		// Renewal must hand out a new renewal token rather than return the one it was given.
		assertFalse(token.getRenewalToken().equals(renewed.getRenewalToken()));
	}

	/** the AD faults of the STS become their exceptions; renewing needs a renewal token */
	public void testRefusals() throws Exception {
		ADSTSIssuerService issuer = new ADSTSIssuerService(new URI(sts.getBaseUri() + "/adsts/services/ADSTSService"),
				new DefaultApplicationInfo());
		// Each user and password pair is one refusal case of STSStandIn, from a wrong password to
		// a locked account.
		assertRefused(issuer, "anna@fin", "Winter24", WrongPasswordException.class);
		assertRefused(issuer, "nobody@fin", "x", AccountNotFoundException.class);
		assertRefused(issuer, "otto@fin", "Winter24", PasswordExpiredException.class);
		assertRefused(issuer, "lisa@fin", "Herbst24", AccountLockedException.class);

		IssuedToken token = issuer.getToken("anna@fin", "Sommer24");
		STSRenewerService renewer = new STSRenewerService(
				new URI(sts.getBaseUri() + "/samlrenew/services/RenewAssertionWebService"), new DefaultApplicationInfo());
		try {
			// The same assertion with a null renewal token must be refused.
			renewer.getToken(new IssuedToken(token.getAssertion(), null));
			fail("renewed without renewal token");
		} catch (NotRenewableTokenException e) {
			// expected
		}
	}

	private static void assertRefused(ADSTSIssuerService issuer, String user, String password,
			Class<? extends IssuerException> expected) {
		try {
			issuer.getToken(user, password);
			fail(user + " accepted");
		} catch (IssuerException e) {
			// Compares exact classes, so a subclass or an IssuerException of another kind fails
			// the test.
			assertEquals(expected, e.getClass());
		}
	}
}
