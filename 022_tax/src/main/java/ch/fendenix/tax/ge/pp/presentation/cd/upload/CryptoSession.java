package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.ge.pp.presentation.cd.Environment;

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
 * The class does two things:
 *  - it loads the public key used to wrap the session keys
 *  - it generates a new crypto session for each upload session
 */
public final class CryptoSession {
    public static final String SESSION_KEY_ALG = "AES";
    public static final String ENC_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String PUBLIC_KEY_ALG = "RSA";
    public static final int SESSION_KEY_SIZE = 128;

    /**
     * Holds the lazily created shared objects and is also the monitor in newInstance, so the
     * shared key generator and RSA cipher are used by one thread at a time.
     */
    private static class Lock {
        PublicKey publicKey;
        KeyGenerator keyGenerator;
        Cipher masterCipher;
        boolean initDone = false;
    }

    private static final Lock LOCK = new Lock();
    private final SecretKey sessionKey;
    private final byte[] wrappedKey;

    private CryptoSession(SecretKey sessionKey, byte[] wrappedKey) {
        assert sessionKey != null && wrappedKey != null;
        this.sessionKey = sessionKey;
        this.wrappedKey = wrappedKey;
    }

    /**
     * Create a new crypto session.
     *
     * @return the new crypto session's instance
     * @throws GeneralSecurityException on error
     */
    public static CryptoSession newInstance() throws GeneralSecurityException {
        synchronized (LOCK) {
            PublicKey publicKey;
            KeyGenerator keyGenerator;
            Cipher masterCipher;

            // The shared fields are set only after every step succeeds. If loading the key fails,
            // initDone stays false and the next call tries again.
            if (!LOCK.initDone) {
                publicKey = loadPublicKey();
                keyGenerator = KeyGenerator.getInstance(SESSION_KEY_ALG);
                keyGenerator.init(128);
                masterCipher = Cipher.getInstance(PUBLIC_KEY_ALG);

                LOCK.publicKey = publicKey;
                LOCK.keyGenerator = keyGenerator;
                LOCK.masterCipher = masterCipher;
                LOCK.initDone = true;
            } else {
                publicKey = LOCK.publicKey;
                keyGenerator = LOCK.keyGenerator;
                masterCipher = LOCK.masterCipher;
            }

            //
            // generate a new session key
            //
            SecretKey sessionKey = keyGenerator.generateKey();

            //
            // Init RSA cipher and encrypt session key
            //
            masterCipher.init(Cipher.WRAP_MODE, publicKey);
            // Every session gets a fresh AES key, wrapped with the RSA public key so only the
            // holder of the matching private key can recover it.
            byte[] wrappedKey = masterCipher.wrap(sessionKey);

            return new CryptoSession(sessionKey, wrappedKey);
        }
    }

    /**
     * Return a Cipher instance for this session.
     * @implNote the cipher must still be initialized before invoking doFinal()
     *
     * @return a cipher instance
     * @throws GeneralSecurityException  on error
     */
    public Cipher getCipher() throws GeneralSecurityException {
        // A new, uninitialised cipher is returned on every call because Cipher objects keep state.
        // Callers must pass it to initCipher before using it.
        return Cipher.getInstance(ENC_TRANSFORMATION);
    }

    /**
     * Initialize the given cipher for this session.
     *
     * @param cipher      The cipher to initialize
     * @param opmode      Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @throws GeneralSecurityException  on error
     */
    public void initCipher(Cipher cipher, int opmode) throws GeneralSecurityException {
        if (cipher == null) {  throw new NullPointerException("Cipher object cannot be null"); }
        cipher.init(opmode, sessionKey);
    }

    /**
     * Get the wrapped session key.
     * @implNote this method return a copy of the internal buffer
     *
     * @return the wrapped session key
     */
    public byte[] getWrappedKey() {
        // Returns a copy so callers cannot change the wrapped key stored in this session.
        return Arrays.copyOf(wrappedKey, wrappedKey.length);
    }

    private static PublicKey loadPublicKey() throws GeneralSecurityException {
        //
        // load public key file
        //
        InputStream keyStream = Environment.getUploadPublicKeyStream();
        // A missing key file is reported as a GeneralSecurityException subtype, so callers handle
        // a single exception type.
        if (keyStream == null) {
            throw new UnrecoverableKeyException("Cannot locate public key file");
        }
        byte[] rawPk;
        try {
            rawPk = IOUtils.toByteArray(keyStream);
        } catch (IOException e) {
            throw new UnrecoverableKeyException("Failed to load public key file:\n" + ExceptionUtils.getStackTrace(e));
        }

        // The key file must hold DER-encoded X.509 SubjectPublicKeyInfo bytes.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(rawPk);
        KeyFactory keyFactory = KeyFactory.getInstance(PUBLIC_KEY_ALG);
        return keyFactory.generatePublic(pubKeySpec);
    }
}
