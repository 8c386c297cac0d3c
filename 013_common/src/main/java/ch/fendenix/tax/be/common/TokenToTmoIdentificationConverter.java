/*
 * Turns an encrypted token into a TmoIdentificationDTO by decrypting it with TokenHelper and
 * reading two semicolon-separated integers, adding the configured year.
 */
package ch.fendenix.tax.be.common;

import ch.fendenix.lib.ioutils.token.TokenHelper;
import ch.fendenix.tax.be.common.ejb.dto.TmoIdentificationDTO;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.StringTokenizer;

public class TokenToTmoIdentificationConverter {

	public static TmoIdentificationDTO convertToken(String token) {
		token = TokenHelper.decryptToken(token);
		StringTokenizer st = new StringTokenizer(token, ";");
		// A decrypted "123;45" gives zpv 123 and case id 45; further fields are ignored, and a
		// missing or non-numeric field throws.
		int zpvForSelectedCase = Integer.parseInt(st.nextToken());
		int fallIdSelected = Integer.parseInt(st.nextToken());
		return new TmoIdentificationDTO(ApplicationConfig.getInstance().getJahr(), zpvForSelectedCase, fallIdSelected);
	}

}
