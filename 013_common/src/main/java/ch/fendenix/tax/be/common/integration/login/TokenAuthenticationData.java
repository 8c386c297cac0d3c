/*
 * Wraps one case token string as AuthenticationData, fixed at construction.
 */
package ch.fendenix.tax.be.common.integration.login;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import javax.annotation.Nonnull;

public class TokenAuthenticationData implements AuthenticationData {
	private static final long serialVersionUID = 1L;

	@Nonnull
	private final String caseToken;

	/**
	 * The Nonnull annotation states the contract, but the constructor does not check it at
	 * runtime.
	 */
	public TokenAuthenticationData(@Nonnull String caseToken) {
		this.caseToken = caseToken;
	}

	public @Nonnull String getCaseToken() {
		return caseToken;
	}
}
