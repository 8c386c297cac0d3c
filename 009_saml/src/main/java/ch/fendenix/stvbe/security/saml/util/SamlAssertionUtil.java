package ch.fendenix.stvbe.security.saml.util;

import java.util.Iterator;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLStatement;

/**
 * Util class to retrieve information from SAML assertions
 */
public class SamlAssertionUtil {

	private SamlAssertionUtil() {
	}

	/**
	 * Retuns the Username contained in this assertion
	 *
	 * @param assertion the SAML Assertion
	 * @return the Username contained in the Assertion or null if no names exists in
	 *         the Assertion
	 */
	public static String getUsername(SAMLAssertion assertion) {
		// Fails fast on a null assertion instead of returning null, so null here always means no
		// name was found.
		Validate.notNull(assertion, "SAML Assertion darf nicht null sein");
		Iterator<SAMLStatement> it = assertion.getStatements();

		while (it.hasNext()) {
			SAMLStatement stmt = it.next();

			// Only authentication statements are inspected; attribute or other statements never
			// supply the username.
			if (stmt instanceof SAMLAuthenticationStatement) {
				SAMLAuthenticationStatement auths = (SAMLAuthenticationStatement) stmt;

				// The first authentication statement with a subject and name identifier wins;
				// later ones are ignored.
				if (auths.getSubject() != null && auths.getSubject().getNameIdentifier() != null) {
					return auths.getSubject().getNameIdentifier().getName();
				}
			}
		}

		// Also reached when there are no statements at all.
		return null;
	}

}
