/*
 * Stand-in for ch.fendenix.lib.ioutils.token.TokenHelper, the decryption of the case token that the
 * tax portal hands to the BE online app ("zpv;fallId"). The portal's cipher and key cannot be had:
 * this stand-in decrypts with a key of its own, token.key beside this class (AES-128, hex), a token
 * being the URL-safe Base64 of a 16-byte IV followed by the AES/CBC/PKCS5 cipher text (UTF-8).
 * Only the member the BE code calls.
 */
package ch.fendenix.lib.ioutils.token;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenHelper {

	/**
	 * @return the decrypted token text
	 * @throws IllegalArgumentException when the token is not one made with this key
	 */
	public static String decryptToken(String token) {
		try {
			byte[] raw = Base64.getUrlDecoder().decode(token);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(readKey(), "AES"),
					new IvParameterSpec(Arrays.copyOf(raw, 16)));
			return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("invalid token", e);
		}
	}

	private static byte[] readKey() throws Exception {
		try (InputStream in = TokenHelper.class.getResourceAsStream("token.key")) {
			return HexFormat.of().parseHex(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim());
		}
	}
}
