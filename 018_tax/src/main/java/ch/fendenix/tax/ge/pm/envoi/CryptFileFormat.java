package ch.fendenix.tax.ge.pm.envoi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * General crypto formatter class for use with the Guichet Virtuel
 * <p>
 * Very simple file format:
 * <ul>
 * <li>"Magic" String of length N
 * <li>Field separator, to be defined.
 * <li>encrypted random session key (using RSA Class C key and an algorithm
 * compatible with the key)
 * <li>Field separator, to be defined.
 * <li>crypted content, using symetric encryption algo to be defined
 * </ul>
 *
 * @param <Context>
 */
public abstract class CryptFileFormat<Context extends CryptFileFormat.CryptFileContext> {

  /**
   * To be extended to use specific data depending on the file format.
   */
  static public interface CryptFileContext {
    // just a marker interface for now
  }

  static public class CryptFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptFileException() {
      super();
    }

    public CryptFileException(String message, Throwable cause) {
      super(message, cause);
    }

    public CryptFileException(String message) {
      super(message);
    }

    public CryptFileException(Throwable cause) {
      super(cause);
    }
  }

  /**
   * By default the fields are separated by a single zero byte.
   */
  private final static byte[] DEFAULT_FIELD_SEPARATOR = new byte[]{0x0};
  private final byte[] fieldSeparator;

  protected byte[] getFieldSeparator(
      @SuppressWarnings("unused") final Context ctx) {
    return this.fieldSeparator;
  }

  /**
   *
   * @param fieldSep
   *          the field separator
   */
  public CryptFileFormat(
      final byte[] fieldSep) {
    // The array is cloned, so later changes to the caller's array do not alter the separator.
    this.fieldSeparator = fieldSep.clone();
  }

  public CryptFileFormat() {
    this(DEFAULT_FIELD_SEPARATOR);
  }

  protected abstract CryptSessionKey getSessionEncryptionKey(
      final Context ctx) throws CryptFileException;

  protected abstract Cipher getDataEncryptionCipher(
      final Context ctx, final CryptSessionKey sessionCryptKey);

  protected abstract OutputStream beginOutput(
      final Context ctx);

  /**
   *
   * @param ctx
   *          the context
   * @param errorOccured
   *          true if an error occured. Means that the result should not be
   *          processed.
   * @throws CryptFileException
   */
  protected abstract void endOutput(
      final Context ctx, boolean errorOccured) throws CryptFileException;

  /**
   *
   * @param ctx
   * @param os
   *          the output stream to write to.
   * @throws CryptFileException
   */
  protected abstract void writeMagic(final Context ctx, final OutputStream os)
      throws CryptFileException;

  protected abstract InputStream getDataForEncryption(
      final Context ctx);

  /**
   * Writes the encrypted file for the given context.
   *
   * @param ctx
   * @throws CryptFileException
   */
  public void writeFile(final Context ctx) throws CryptFileException {
    // The key and cipher are obtained before beginOutput. A failure there throws before any output
    // exists.
    final CryptSessionKey sessionCryptKey = getSessionEncryptionKey(ctx);
    final Cipher dataCipher = getDataEncryptionCipher(ctx, sessionCryptKey);
    final byte[] sep = getFieldSeparator(ctx);

    OutputStream _os = null;

    try {
      _os = beginOutput(ctx);
      writeMagic(ctx, _os);
      // Layout written: magic, separator, encrypted session key, separator, ciphertext.
      _os.write(sep);
      _os.flush();
      _os.write(sessionCryptKey.getEncryptedKey());
      _os.write(sep);
      _os.flush();
      // Closing this stream runs the cipher's final step, which writes the last padded block, and
      // it also closes _os.
      final CipherOutputStream cos = new CipherOutputStream(_os, dataCipher);
      IOUtils.copy(getDataForEncryption(ctx), cos);
      cos.flush();
      cos.close();
      _os.flush();
      // endOutput is told of success only after every field and the final cipher block are
      // written.
      endOutput(ctx, false);
      _os.close();
    } catch (IOException ex) {
      endOutput(ctx, true);
    } finally {
      IOUtils.closeQuietly(_os);
    }
  }
}
