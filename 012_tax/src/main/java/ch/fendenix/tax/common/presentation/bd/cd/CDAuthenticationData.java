/*
 * Carries the password for the CD application; AbstractDvbTaxCdSessionImpl.login casts its
 * AuthenticationData to this type and uses the password for file access.
 */
package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import javax.annotation.Nonnull;

/**
 * Authentication data implementation for the CD application.
 */
public class CDAuthenticationData implements AuthenticationData {
	private static final long serialVersionUID = 1L;

	@Nonnull
	final String password;

	public CDAuthenticationData(@Nonnull final String password) {
		this.password = password;
	}

	@Nonnull
	public String getPassword() {
		return password;
	}
}
