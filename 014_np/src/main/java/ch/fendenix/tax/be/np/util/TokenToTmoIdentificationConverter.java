/*
 * Decrypts a token with TokenHelper, reads a semicolon-separated zpv number and case id from it,
 * and builds a TmoIdentificationDTO using the tax year from the application configuration.
 */
package ch.fendenix.tax.be.np.util;

import ch.fendenix.lib.ioutils.token.TokenHelper;
import ch.fendenix.tax.be.np.transfer.dto.TmoIdentificationDTO;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.StringTokenizer;

/**
 * Decodiert Request-/Tokenvalues in einem TmoIdentificationDTO Objekt
 */
public class TokenToTmoIdentificationConverter {

	public static TmoIdentificationDTO convertToken(String token) {
		String decrypted = TokenHelper.decryptToken(token);
		StringTokenizer st = new StringTokenizer(decrypted, ";");
		// Any tokens after the second are ignored; fewer than two tokens make nextToken throw
		// NoSuchElementException.
		int zpvForSelectedCase = Integer.parseInt(st.nextToken());
		int fallIdSelected = Integer.parseInt(st.nextToken());

		return new TmoIdentificationDTO(ApplicationConfig.getInstance().getJahr(), zpvForSelectedCase,
				fallIdSelected);
	}

}
