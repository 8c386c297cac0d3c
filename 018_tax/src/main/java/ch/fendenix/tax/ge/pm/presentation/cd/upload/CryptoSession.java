package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.ge.pm.presentation.cd.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * A cryptographic session used to encrypt data using a one-time AES session key.
 * The session key is wrapped with the application's RSA public key.
 */
public final class CryptoSession {
	// Maintainers: the following literals match Java JCE standard names:
	//
	public static final String SESSION_KEY_ALG = "AES";
	/**
	 * PKCS5 padding rounds the output up to the next multiple of 16 bytes and adds a full block
	 * when the input is already aligned. For example, 20 bytes become 32 and 32 bytes become 48.
	 */
	public static final String ENC_TRANSFORMATION = SESSION_KEY_ALG + "/ECB/PKCS5Padding";
	public static final String PUBLIC_KEY_ALG	 = "RSA";	// app will use an asymmetric cipher
	/**
	 * Key size in bits, so each session key is 16 bytes.
	 */
	public static final int SESSION_KEY_SIZE = 128;
	
	/**
	 * Synchronization object used to handle thread safety during initialization
	 * of static data logic shared between instances.
	 */
	private static class Lock {
		/**
		 * Written and read only inside synchronized (LOCK). The holder instance also serves as the
		 * monitor.
		 */
		PublicKey publicKey;
		KeyGenerator keyGenerator;
		Cipher masterCipher;
		boolean initDone = false;
	}
	private static final Lock LOCK = new Lock();
	
	private final SecretKey sessionKey;
	private final byte[] wrappedKey;
	
	
	/**
	 * Private container constructor. Objects of this class need to be produced
	 * by invoking the {@link #newInstance()} method
	 */
	private CryptoSession(SecretKey sessionKey, byte[] wrappedKey) {
		assert sessionKey != null && wrappedKey != null;
		this.sessionKey = sessionKey;
		this.wrappedKey = wrappedKey;
	}
	
	
	/**
	 * Factory method used to generate a new one-time crypto session with a
	 * fresh session key to use for encrypting data.
	 * 
	 * @return <p>A new instance of the cryptographic session.
	 * 
	 * @throws GeneralSecurityException if any problems occur with symmetric key
	 *         generation, asymmetric key generation or with the operation of
	 *         the encryptiong cipher.
	 */
	public static CryptoSession newInstance() throws GeneralSecurityException {
		// the shared crypto objects (public key, key generator, master cipher)
		// are created lazily on the first call and kept in a private static
		// holder for all subsequent cryptographic sessions. The whole factory
		// operation is synchronized on that holder.
		synchronized (LOCK) {
			PublicKey publicKey;
			KeyGenerator keyGenerator;
			Cipher masterCipher;
			
			// If loading the key or creating an engine throws, initDone stays false. The next call
			// then retries the whole initialisation.
			if (!LOCK.initDone) {
				// load the public key and prepare the session key generator
				publicKey = loadPublicKey();
				keyGenerator = KeyGenerator.getInstance(SESSION_KEY_ALG);
				keyGenerator.init(SESSION_KEY_SIZE);
				
				// we will also need a master cipher to wrap the session key
				masterCipher = Cipher.getInstance(PUBLIC_KEY_ALG);
				
				LOCK.publicKey = publicKey;
				LOCK.keyGenerator = keyGenerator;
				LOCK.masterCipher = masterCipher;
				LOCK.initDone = true;
			}
			else {
				publicKey = LOCK.publicKey;
				keyGenerator = LOCK.keyGenerator;
				masterCipher = LOCK.masterCipher;
			}
			
			// The key generator and master cipher are shared and stateful, so generation, init and
			// wrap all stay inside the lock. Otherwise concurrent callers could interleave one
			// caller's init with another's wrap.
			SecretKey sessionKey = keyGenerator.generateKey();

			// now we initialize the master cipher to operate in key wrapping
			// mode and wrap the session key
			masterCipher.init(Cipher.WRAP_MODE, publicKey);
			byte[] wrappedKey = masterCipher.wrap(sessionKey);
			
			// fill the new crypto object and return it
			return new CryptoSession(sessionKey, wrappedKey);
		}
	}
	
	
	/**
	 * Returns a fresh instance of the selected transformation cipher suitable
	 * for entire file encryption/decryption.
	 * 
	 * @return a new cipher instance. The instance is not initialized.
	 * 
	 * @throws GeneralSecurityException if the cipher cannot be created due to
	 *         a license problem or if the cipher transformation specified by
	 *         the {@link #ENC_TRANSFORMATION} parameter is unavailable.
	 */
	public Cipher getCipher() throws GeneralSecurityException {
		// A new Cipher is returned on every call so that each stream gets its own cipher state.
		return Cipher.getInstance(ENC_TRANSFORMATION);
	}

	
	/**
	 * Initializes the supplied cipher to operate on data relative to this
	 * session.
	 * 
	 * @param cipher - The cipher to initialize.
	 * @param opmode - The operation mode (cipher task) flag.
	 * 
	 * @throws GeneralSecurityException if the session's key was not found
	 *         to be usable in the context of the cipher.
	 */
	public void initCipher(Cipher cipher, int opmode)
			throws GeneralSecurityException {
		if (cipher == null) {
			throw new NullPointerException("Cipher object cannot be null");
		}
		// ECB takes no IV, so the session key alone is enough to initialise the cipher for either
		// mode.
		cipher.init(opmode, this.sessionKey);
	}
	
	
	/**
	 * Returns the wrapped representation of the session's symmetric key.
	 * Wrapping performs an asymmetric encryption of the key using the
	 * application's public key.
	 * 
	 * @return - The encrypted key.
	 */
	public byte[] getWrappedKey() {
		// Returns a copy so callers cannot alter the stored wrapped key.
		return Arrays.copyOf(this.wrappedKey, this.wrappedKey.length);
	}
	
	
	private static PublicKey loadPublicKey() throws GeneralSecurityException {
		// first we load the key file and store its contents
		InputStream keyStream = Environment.getUploadPublicKeyStream();
		// A missing key file is reported as a GeneralSecurityException subtype, which matches the
		// signature of newInstance.
		if (keyStream == null) {
			throw new UnrecoverableKeyException("Cannot locate public key file");
		}
		byte[] rawPk;
		try {
			rawPk = IOUtils.toByteArray(keyStream);
		}
		catch (IOException e) {
			throw new UnrecoverableKeyException("Failed to load public key file:\n" + ExceptionUtils.getStackTrace(e));

		}
		
		// decode the public key from the stored bytes
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(rawPk);
		// The stream must hold an X.509 SubjectPublicKeyInfo encoding of an RSA key. Any other
		// content makes generatePublic throw.
		KeyFactory keyFactory = KeyFactory.getInstance(PUBLIC_KEY_ALG);
		return keyFactory.generatePublic(pubKeySpec);
	}
}
