/*
 * Carries one demo user name as AuthenticationData, fixed at construction.
 */
package ch.fendenix.tax.be.common.integration.login;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

import javax.annotation.Nonnull;

public class DemoAuthenticationData implements AuthenticationData {

	private static final long serialVersionUID = 1L;

	/**
	 * Predefined names callers may pass to the constructor, which accepts any string without
	 * checking it against them.
	 */
	public static final String USER_DEMO_TMO = "demo";
	public static final String USER_DEMO_DOSSIER = "demo-dossier";

	@Nonnull
	private final String demoUser;

	public DemoAuthenticationData(@Nonnull String demoUser) {
		this.demoUser = demoUser;
	}

	@Nonnull
	public String getDemoUser() {
		return demoUser;
	}

}
