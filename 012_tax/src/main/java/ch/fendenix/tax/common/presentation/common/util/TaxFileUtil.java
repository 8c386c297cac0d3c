/*
 * Serializes a Map into a password-encrypted file and reads it back. Writing emits a fixed header
 * and a version byte in the clear, then the map serialized, gzip-compressed and encrypted with a
 * password-based cipher. The key and the parameters both come from the password with a fixed salt
 * and iteration count, so the same password always gives the same key. Reading checks the header
 * and version, decrypts the rest, gunzips it when the version says so, and deserializes the map.
 * The public read also accepts the same content stored under a named entry in a zip archive,
 * trying that when the direct read throws an ApplicationException.
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.TaxFileCorruptedException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Logger;

/**
 * A utility class for reading and writing encrypted tax files.
 */
public class TaxFileUtil {
	
	private static final Logger log = Logger.getLogger(TaxFileUtil.class);
	
	/**
	 * Name of the zip entry that the public read looks for when the stream is not a bare tax file.
	 */
	public static final String MODEL_ZIP_ENTRY = "dvb-tax-model-12345678909876543210";
	
	/**
	 * File header magic
	 */
	private static final byte[] HEADER = new byte[] {'d', 'v', 'b', 'e', 'r', 'n', '-', 't', 'a', 'x', 0, 0, 0};
	private static final byte VERSION_NO_COMPRESSION = 1;
	/**
	 * write only ever emits this value; read also accepts VERSION_NO_COMPRESSION, where the
	 * decrypted bytes are the serialized map without gzip.
	 */
	private static final byte VERSION_GZIP = 2;
	
	
	/**
	 * 8-byte Salt
	 */
	private static byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Iteration count
	 */
	private static final int iterationCount = 31;
	
	/**
	 * The cipher and the key factory must use the same algorithm name, so both take it from here.
	 */
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	
	private TaxFileUtil() {
	}
	
	/**
	 * Create a cipher for the PBEWithMD5AndDES algorithm
	 */
	static Cipher createCipher() {
		try {
			return Cipher.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new ApplicationException("can't initialize cipher", e);
		} catch (NoSuchPaddingException e) {
			throw new ApplicationException("can't initialize cipher", e);
		}
	}
	
	/**
	 * Create a secret key for the PBEWithMD5AndDES algorithm
	 */
	static SecretKey createSecretKey(String pw) {
		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
			// The key depends only on the password, salt and count, so a file written with a
			// password decrypts with that same password; a null password fails here on
			// toCharArray.
			PBEKeySpec spec = new PBEKeySpec(pw.toCharArray(), salt, iterationCount);
			return skf.generateSecret(spec);
		} catch (NoSuchAlgorithmException e) {
			throw new ApplicationException("can't initialize secret key", e);
		} catch (InvalidKeySpecException e) {
			throw new ApplicationException("can't initialize secret key", e);
		}
	}
	
	/**
	 * Create an algorithm parameter for the PBEWithMD5AndDES algorithm
	 */
	static AlgorithmParameterSpec createAlgorithmParamSpec(String pw) {
		PBEKeySpec spec = new PBEKeySpec(pw.toCharArray(), salt, iterationCount);
		// The PBEKeySpec is built only to read back the salt and count, so the parameters always
		// match those baked into the key.
		return new PBEParameterSpec(spec.getSalt(), spec.getIterationCount());
	}
	
	/**
	 * Reads a tax file into a map using the given password.
	 */
	public static Map read(InputStream is, String password) throws InvalidAuthenticationException {
		try {
			is = new BufferedInputStream(is);
			// The buffer makes mark/reset possible, so the zip fallback can rewind after the first
			// attempt has consumed bytes; if that attempt read past the 500-byte limit, reset may
			// throw IOException and the original exception is rethrown.
			is.mark(500);
			return read(is, createCipher(), createAlgorithmParamSpec(password), createSecretKey(password));
		}
		catch (ApplicationException ae) {
			try {
				is.reset();
				//	reopen as zip to look for the model entry
				ZipInputStream zis = new ZipInputStream(is);
				// Entries are scanned in order and the first one with the expected name is
				// decrypted through zis; an ApplicationException from that read propagates in
				// place of ae, and if no entry matches the original exception is rethrown.
				for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
					if (MODEL_ZIP_ENTRY.equals(ze.getName())) {
						return read(zis, createCipher(), createAlgorithmParamSpec(password), createSecretKey(password));
					}
				}
			}
			catch (IOException e1) {
				log.debug("stream is not zipped", e1);
			}
			//	rethrow former exception instead of zip exception
			throw ae;
		}
	}
	
	/**
	 * Read an encrypted tax model
	 */
	static Map read(InputStream is, Cipher cipher, AlgorithmParameterSpec paramSpec, SecretKey secretKey)
			throws InvalidAuthenticationException {
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
			//	header ("fendenix-tax")
			for (int i = 0; i < HEADER.length; i++) {
				// read() returns 0..255, or -1 at end of stream, so an empty or short stream fails
				// this check and gives the ApplicationException that starts the zip fallback.
				if (HEADER[i] != is.read()) {
					throw new ApplicationException("invalid header");
				}
			}
			//	check version
			final int version = is.read();
			is = new CipherInputStream(is, cipher);
			switch (version) {
			case VERSION_NO_COMPRESSION:
				break;
			case VERSION_GZIP:
				// The GZIPInputStream constructor reads the gzip header from the decrypted bytes
				// at once, so a wrong password shows up here; with version 1 it shows up later,
				// when ObjectInputStream rejects its stream header.
				try {
					is = new GZIPInputStream(is);
				} catch (ZipException e) {
					// the decrypted data is no gzip stream: the password does not fit
					throw new InvalidAuthenticationException();
				}
				break;
			default:
				throw new ApplicationException("invalid version");
			}
			
			ObjectInputStream ois = new ObjectInputStream(is);
			// The cast is unchecked: a stored object that is not a Map causes a
			// ClassCastException, which is wrapped as "read failed".
			return (Map) ois.readObject();
		}
		catch (InvalidAuthenticationException e) {
			// Rethrown as is so the generic catch below does not wrap it.
			throw e;
		}
		catch (Exception e) {
			// Other failures, including the header and version ApplicationExceptions above, are
			// wrapped in a new ApplicationException; only a corrupt serialization stream gets its
			// own type.
			if (e instanceof StreamCorruptedException) {
				throw new TaxFileCorruptedException(e);
			}
			throw new ApplicationException("read failed", e);
		}
	}
	
	/**
	 * Writes a tax file from a map using the given password.
	 */
	public static void write(OutputStream os, Map dataModel, String password) {
		// Derives the key and parameters exactly as the public read does, so the file reads back
		// with the same password.
		write(os, dataModel, createCipher(), createAlgorithmParamSpec(password), createSecretKey(password));
	}
	
	/**
	 * Write an encrypted tax model; the given stream is left open.
	 */
	static void write(OutputStream os, Map dataModel, Cipher cipher, AlgorithmParameterSpec paramSpec,
			SecretKey secretKey) {
		try {
			// Header and version are written in the clear, ahead of the encrypted part, because
			// read checks them before it sets up decryption.
			os.write(HEADER);
			os.write(VERSION_GZIP);
			
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The layers run serialize, gzip, encrypt, buffer in memory, the reverse of read's
			// decrypt, gunzip, deserialize.
			ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new CipherOutputStream(baos, cipher)));
			oos.writeObject(dataModel);
			// Closing flushes the gzip trailer and the final padded cipher block into baos;
			// toByteArray before this would return truncated data.
			oos.close();
			os.write(baos.toByteArray());
		}
		catch (IOException e) {
			throw new ApplicationException("save failed", e);
		}
		catch (InvalidKeyException e) {
			throw new ApplicationException("save failed", e);
		}
		catch (InvalidAlgorithmParameterException e) {
			throw new ApplicationException("save failed", e);
		}
	}
	
	
}
