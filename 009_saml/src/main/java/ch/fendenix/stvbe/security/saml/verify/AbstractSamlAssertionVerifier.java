/*
 * Holds the allow-unauthenticated flag shared by concrete verifiers and reads the username from an
 * assertion, while subclasses supply verify itself.
 */
package ch.fendenix.stvbe.security.saml.verify;

import ch.fendenix.stvbe.security.saml.util.SamlAssertionUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opensaml.SAMLAssertion;

public abstract class AbstractSamlAssertionVerifier implements SamlAssertionVerifier {
	private static Log log = LogFactory.getLog(AbstractSamlAssertionVerifier.class);
	private boolean allowUnauthenticated = false;

	/**
	 * Ob unauthenticated Requests erlaubt sind oder nicht
	 *
	 * @param allowUnauthenticated
	 */
	public void setAllowUnauthenticated(boolean allowUnauthenticated) {
		this.allowUnauthenticated = allowUnauthenticated;
	}

	@Override
	public boolean isAllowUnauthenticated() {
		return allowUnauthenticated;
	}

	@Override
	public String getUsername(SAMLAssertion assertion) {
		if (assertion == null) {
			// A null assertion yields this placeholder instead of null, so callers can tell a
			// missing assertion from one without a name, which returns null below.
			return "<unauthenticated>";
		}

		String username = SamlAssertionUtil.getUsername(assertion);

		if (username == null) {
			log.warn("SAML Assertion contains no Username");
		}

		return username;
	}
}
