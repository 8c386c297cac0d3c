/*
 * Reversibly turns a string into a hex string and back with AES in CBC mode and PKCS5 padding. Key
 * and IV are built once in the static block, and each call gets a fresh Cipher from
 * buildAESCipher, so calls share no cipher state. Because key and IV are fixed, the same clear
 * text always gives the same hex string. Both public methods turn any exception, including a null
 * argument, into a null result.
 */
package ch.fenvolix.ste.integration.claims;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util zum obscufieren von gewissen Daten, z.B. BatchUser bei Execute-As-User
 */
public class ObfuscateUtil
{
	private static final Logger LOG = LoggerFactory.getLogger(ObfuscateUtil.class);

	static final String ALGO = "AES";
	static final String CIPHER = ALGO + "/CBC/PKCS5Padding";
	static final int IV_LEN = 16;
	static final int KEY_LEN = 16;
	static final String ENCODING = "UTF-8";
	static final byte[] IV;
	static final byte[] KEY;

	static
	{
		try
		{
			byte[] b = "BELoginSTSObfuscateUsername".getBytes(ENCODING);
			// Arrays.copyOf truncates the bytes to IV_LEN, or pads with zero bytes if they are
			// shorter, so the IV always has the 16 bytes AES-CBC needs.
			IV = Arrays.copyOf(b, IV_LEN);
			b = "OBFUSCATION_KEY_PLACEHOLDER".getBytes(ENCODING);
			KEY = Arrays.copyOf(b, KEY_LEN);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Could not get UTF-8 bytes for obfuscation setup!", e);
		}
	}

	public static String obfuscate(String clearText)
	{
		byte[] encBytes = null;
		try
		{
			Cipher cipher = buildAESCipher(Cipher.ENCRYPT_MODE, KEY, IV);
			encBytes = cipher.doFinal(clearText.getBytes(ENCODING));
		}
		catch (Exception e)
		{
			LOG.warn("Problem obfusacting text.", e);
			return null;
		}
		// Padding rounds up to whole 16-byte blocks: a 5-byte text gives 16 bytes, 32 hex chars; a
		// 16-byte text gives 32 bytes, 64 hex chars.
		return new String(Hex.encodeHex(encBytes));
	}

	public static String deobfuscate(String obfusacedString)
	{
		try
		{
			byte[] bytes = Hex.decodeHex(obfusacedString.toCharArray());
			Cipher cipher = buildAESCipher(Cipher.DECRYPT_MODE, KEY, IV);
			byte[] decVal = cipher.doFinal(bytes);
			return new String(decVal, ENCODING);
		}
		catch (Exception e)
		{
			// Null, odd-length or non-hex input, and text not made with this key and IV, all end
			// here as null.
			LOG.debug("Problem deobfuscating text.", e);
			return null;
		}
	}

	private static Cipher buildAESCipher(int mode, byte[] rawKey, byte[] rawIv)
			throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchPaddingException
	{
		// rawKey has already got right length
		SecretKeySpec key = new SecretKeySpec(rawKey, ALGO);
		IvParameterSpec iv = new IvParameterSpec(rawIv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key, iv);
		return cipher;
	}
}
