/*
 * Keeps one SAML token for a JAAS subject current, requesting it from an issuer and replacing it
 * shortly before it expires. Callers go through currentToken, which creates a token on first use
 * and otherwise renews it when isTokenExpired says so. Renewal falls back to a fresh request when
 * no renewer is set or renewal fails. Each token and its assertion are kept both in mCurrentToken
 * and in the subject's private credentials, and setToken and removeToken keep the two in step.
 * getSAMLAssertion returns the result of SAMLCopyUtil.copy, not the held assertion.
 */
package ch.fenvolix.ste.stsintegration;

import ch.fenvolix.ste.stsintegration.support.SAMLCopyUtil;

import java.security.Principal;
import java.util.Date;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.lang.Validate;
import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLTokenManager {
	private static final Logger log = LoggerFactory
			.getLogger(SAMLTokenManager.class);
	// a token counts as expired this long before its NotOnOrAfter date
	private static final long EXPIRATION_MARGIN = 5 * 60 * 1000;
	/**
	 * Number of attempts newToken makes before giving up.
	 */
	private static final int RETRY_COUNT = 3;
	private final Subject mSubject;
	private final SamlAssertionIssuer mRenewer;
	private final SamlAssertionIssuer mIssuer;
	/**
	 * volatile so that reads outside a lock, as in isTokenExpired, see the latest assignment; null
	 * means no token yet.
	 */
	private volatile IssuedToken mCurrentToken;

	public SAMLTokenManager(Subject subject, SamlAssertionIssuer issuer,
			SamlAssertionIssuer renewer) {
		Validate.notNull(subject);
		Validate.notNull(issuer);
		mSubject = subject;
		mIssuer = issuer;
		// A null renewer is allowed; renewToken then requests a new token.
		mRenewer = renewer;
	}

	public Subject getSubject() {
		return mSubject;
	}

	/**
	 * Runs the token check, and any issue or renewal it needs, ahead of time and discards the
	 * result.
	 */
	public void updateIfNecessary() {
		currentToken();
	}

	public SAMLAssertion getSAMLAssertion() {
		return SAMLCopyUtil.copy(currentToken().getAssertion());
	}

	/**
	 * Holds the instance lock, so at most one thread issues or renews at a time. A missing token
	 * leads to newToken, an expired one to renewToken, and otherwise the stored token is returned.
	 */
	protected synchronized IssuedToken currentToken() {
		if (mCurrentToken == null) {
			synchronized (this) {
				if (mCurrentToken == null) {
					return newToken();
				}
			}
		}
		if (isTokenExpired()) {
			synchronized (this) {
				if (isTokenExpired()) {
					return renewToken();
				}
			}
		}
		return mCurrentToken;
	}

	/**
	 * Asks the issuer up to RETRY_COUNT times and stores and returns the first success. An
	 * IssuerException is kept as is and anything else is wrapped. After three failures the last
	 * one becomes the cause of an unchecked SamlAuthenticationException.
	 */
	protected synchronized IssuedToken newToken() {
		IssuerException exception = null;
		for (int i = 0; i < RETRY_COUNT; i++) {
			try {
				IssuedToken token = getSamlAssertionIssuer()
						.requestSamlAssertion(mSubject);
				setToken(token);
				return token;
			} catch (IssuerException e) {
				exception = e;
			} catch (Exception e) {
				exception = new IssuerException(
						"Issuer threw undeclared exception :" + e.toString(), e);
				exception.fillInStackTrace();
			}
		}
		throw new SamlAuthenticationException("Could not get SAML-Token: " + exception.getMessage(), exception);
	}

	/**
	 * With no renewer, a NotRenewableTokenException or any other IssuerException, this falls back
	 * to newToken, logging only the last case; unchecked exceptions from the renewer are not
	 * caught here.
	 */
	protected synchronized IssuedToken renewToken() {
		SamlAssertionIssuer renewer = getSamlAssertionRenewer();
		if (renewer == null) {
			return newToken();
		}
		try {
			IssuedToken token = renewer.requestSamlAssertion(mSubject);
			setToken(token);
			return token;
		} catch (NotRenewableTokenException e) {
			return newToken();
		} catch (IssuerException e) {
			log.warn("Could not renew SAML-Token, trying to get a new one instead", e);
			return newToken();
		}
	}

	/**
	 * The old token and its assertion leave the subject's private credentials before the new pair
	 * is added, so they do not linger there.
	 */
	protected void setToken(IssuedToken token) {
		Validate.notNull(token);
		removeToken();
		mCurrentToken = token;
		mSubject.getPrivateCredentials().add(token);
		mSubject.getPrivateCredentials().add(token.getAssertion());
	}

	/**
	 * Clears the field before touching the credential set; with no token there is nothing else to
	 * do.
	 */
	protected void removeToken() {
		IssuedToken oldToken = mCurrentToken;
		mCurrentToken = null;
		if (oldToken == null) {
			return;
		}
		mSubject.getPrivateCredentials().remove(oldToken);
		mSubject.getPrivateCredentials().remove(oldToken.getAssertion());
	}

	/**
	 * A missing token counts as expired, and an assertion without NotOnOrAfter never expires.
	 * Otherwise expiry comes EXPIRATION_MARGIN (300000 ms) early: with NotOnOrAfter at 12:00:00,
	 * the token is expired from just after 11:55:00.
	 */
	protected boolean isTokenExpired() {
		IssuedToken token = mCurrentToken;
		if (token == null) {
			return true;
		}
		Date expiration = token.getAssertion().getNotOnOrAfter();
		if (expiration == null) {
			return false;
		}
		return (new Date().getTime() > (expiration.getTime() - EXPIRATION_MARGIN));
	}

	protected SamlAssertionIssuer getSamlAssertionIssuer() {
		return mIssuer;
	}

	protected SamlAssertionIssuer getSamlAssertionRenewer() {
		return mRenewer;
	}

	/**
	 * Named after the first principal the subject's set yields, or nobody when the set is empty.
	 */
	public String toString() {
		Set<Principal> principals = mSubject.getPrincipals();
		if (principals.size() == 0) {
			return "SAMLManager for (nobody)";
		}
		return "SAMLManager for " + principals.iterator().next().getName();
	}
}
