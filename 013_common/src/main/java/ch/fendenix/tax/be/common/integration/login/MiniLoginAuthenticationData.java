/*
 * Marker AuthenticationData with no fields, so its type alone carries the information.
 */
package ch.fendenix.tax.be.common.integration.login;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;

public class MiniLoginAuthenticationData implements AuthenticationData {
	private static final long serialVersionUID = 1L;
}
