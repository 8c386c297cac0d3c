/*
 * Stand-in for the tax portal (Taxme portal) that sends the user to the BE online app with a case
 * token: "<zpv>;<fallId>", encrypted with the portal's secret key. That key cannot be had: this
 * stand-in encrypts with the key of the TokenHelper stand-in (stubs/token, token.key), so the
 * online app's TokenToTmoIdentificationConverter reads its tokens. A token is the URL-safe Base64
 * of a random 16-byte IV followed by the AES/CBC/PKCS5 cipher text (UTF-8).
 */
package ch.fendenix.stubs.portaltoken;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PortalTokenIssuer {

	private static final String KEY_RESOURCE = "/ch/fendenix/lib/ioutils/token/token.key";

	/**
	 * The token of a case of the tax payer with the given ZPV number.
	 */
	public static String issueToken(int zpv, int fallId) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(readKey(), "AES"), new IvParameterSpec(iv));
			byte[] text = cipher.doFinal((zpv + ";" + fallId).getBytes(StandardCharsets.UTF_8));
			byte[] token = new byte[iv.length + text.length];
			System.arraycopy(iv, 0, token, 0, iv.length);
			System.arraycopy(text, 0, token, iv.length, text.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
		} catch (Exception e) {
			throw new IllegalStateException("can't make the token", e);
		}
	}

	private static byte[] readKey() throws Exception {
		try (InputStream in = PortalTokenIssuer.class.getResourceAsStream(KEY_RESOURCE)) {
			return HexFormat.of().parseHex(new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim());
		}
	}

	/**
	 * Prints the token of the case given as arguments: &lt;zpv&gt; &lt;fallId&gt;.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: PortalTokenIssuer <zpv> <fallId>");
			System.exit(1);
		}
		System.out.println(issueToken(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
	}
}
