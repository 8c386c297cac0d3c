/*
 * Contract for obtaining an IssuedToken on behalf of a JAAS subject.
 */
package ch.fenvolix.ste.stsintegration;

import javax.security.auth.Subject;

public interface SamlAssertionIssuer {
	public IssuedToken requestSamlAssertion(Subject subj) throws IssuerException;
}
