/*
 * Encrypts a payload with a fresh random 128-bit AES session key and writes it behind fixed magic
 * bytes. The session key is itself encrypted with an RSA public key, which is read from the file
 * given by GeEnvoiConfiguration. The overridden hooks serve writeFile, which ArchiveGenerationTask
 * calls on the single shared instance. Output goes to the context's in-memory buffer and is copied
 * to the target file in endOutput only when no error was reported. All per-write state lives in
 * GeCryptFileContext, so the singleton keeps only the shared SecureRandom.
 */
package ch.fendenix.tax.ge.pm.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General crypt file format for use with the Guichet Virtuel.
 *
 * This is the first version of the format.
 */
public final class GeCryptFileFormatV1 extends CryptFileFormat<GeCryptFileFormatV1.GeCryptFileContext> {

  /**
   * Logger instance.
   */
  private static final Logger LOG = LoggerFactory.getLogger(GeCryptFileFormatV1.class);

  /**
   * Initial size of the buffer collecting the transmitted data.
   */
  private static final int INITIAL_BYTE_BUFFER_SIZE = 1024 * 1024;

  public static class GeCryptFileContext implements CryptFileContext {

    /**
     * Each context has its own buffer, so the shared format instance holds no per-file output.
     */
    private final ByteArrayOutputStream baos = new ByteArrayOutputStream(INITIAL_BYTE_BUFFER_SIZE);
    private final File outputFile;

    private final byte[] payload;

    /**
     * @param outputFile
     * @param payload
     */
    public GeCryptFileContext(final File outputFile, byte[] payload) {
      super();
      this.outputFile = outputFile;
      // The clone means later changes to the caller's array cannot alter what gets encrypted.
      this.payload = payload.clone();
    }

    /**
     * @return the tmp baos
     */
    public ByteArrayOutputStream getTempBaos() {
      return this.baos;
    }

    /**
     * @return the outputFile
     */
    public File getOutputFile() {
      return this.outputFile;
    }

    /**
     * @return the payload
     */
    public byte[] getPayload() {
      return this.payload;
    }

  }

  static private final String FILE_FORMAT_VERSION = "V1";

  /**
   * Magic bytes used to identify the file format version.
   */
  final static byte MAGIC_BYTES[];

  static {
    try {
      // Encoding as US-ASCII gives one byte per character.
      MAGIC_BYTES = "GECRYPTAXV1".getBytes("US-ASCII");
    } catch (UnsupportedEncodingException e1) {
      throw new RuntimeException("Error initializing magic Bytes", e1);
    }
  }

  /**
   * One SecureRandom instance is shared by every session key this class generates.
   */
  private static SecureRandom random = new SecureRandom();

  /**
   * Helper method to retrieve the public tax file key
   * <p>
   *
   * @return
   * @throws GeneralSecurityException
   */
  private static PublicKey loadTaxfileRemotePublicKey() throws GeneralSecurityException {
    // The file must hold an X.509 (SubjectPublicKeyInfo) DER-encoded RSA public key; KeyFactory
    // rejects other encodings with a GeneralSecurityException.
    final File taxfileRemotePublicKeyFile = GeEnvoiConfiguration.getEncryptionPubkeyFile();
    try {
      byte[] pkBytes = FileUtils.readFileToByteArray(taxfileRemotePublicKeyFile);
      final X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pkBytes);
      final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      return keyFactory.generatePublic(pubKeySpec);

    } catch (IOException e) {
      // Read errors become GeneralSecurityException, so getSessionEncryptionKey handles key and
      // crypto failures in one path.
      throw new GeneralSecurityException(
          "Developer error: could not load remote public key", e);
    }

  }

  /**
   * Created eagerly when the class loads; the private constructor stops any other instance from
   * being made.
   */
  private static GeCryptFileFormatV1 instance = new GeCryptFileFormatV1();

  public static GeCryptFileFormatV1 getInstance() {
    return GeCryptFileFormatV1.instance;
  }

  private GeCryptFileFormatV1() {
    super();
  }

  @Override
  protected Cipher getDataEncryptionCipher(GeCryptFileContext ctx, CryptSessionKey sessionKey) {
    Cipher cipher = null;
    try {
      cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, sessionKey.getSessionKey());
    } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
      LOG.error("Error building the cipher used for encrypting", e);
    }

    return cipher;
  }

  @Override
  protected CryptSessionKey getSessionEncryptionKey(GeCryptFileContext ctx)
      throws CryptFileException {
    try {
      final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
      // Each call produces a new 128-bit key, so each written file has its own session key.
      keyGen.init(128, GeCryptFileFormatV1.random);
      final SecretKey sessionKey = keyGen.generateKey();

      // ok, we have the session key, let's encrypt it for use with the remote
      // decoder(=TaxFile)
      final PublicKey pk = loadTaxfileRemotePublicKey();
      // The plain "RSA" transformation leaves mode and padding to the provider's defaults.
      final Cipher cipher = Cipher.getInstance("RSA");
      cipher.init(Cipher.ENCRYPT_MODE, pk);
      // The RSA-encrypted session key is kept together with the plain key in the CryptSessionKey.
      final byte[] encryptedSessionId = cipher.doFinal(sessionKey.getEncoded());
      return new CryptSessionKey(sessionKey, encryptedSessionId);
    } catch (Exception e) {
      // Every failure here, including a missing or unreadable key file, is reported as a
      // CryptFileException.
      throw new CryptFileException(
          "Developer error: could not create a secure session id", e);
    }
  }

  @Override
  protected void writeMagic(GeCryptFileContext ctx, OutputStream os)
      throws CryptFileException {
    try {
      os.write(MAGIC_BYTES);

    } catch (IOException e) {
      throw new CryptFileException(e);
    }
  }

  @Override
  protected InputStream getDataForEncryption(GeCryptFileContext ctx) {
    // The payload held by the context is passed for encryption
    return new ByteArrayInputStream(ctx.getPayload());

  }

  @Override
  protected OutputStream beginOutput(GeCryptFileContext ctx) {
    // Output is buffered in the context and written to the file in endOutput
    return ctx.getTempBaos();
  }

  @Override
  protected void endOutput(GeCryptFileContext ctx, boolean errorOccured) throws CryptFileException {

    // When an error was reported nothing is written, so the target file keeps its previous
    // contents.
    if (errorOccured) {
      return;
    }
    OutputStream os = null;

    try {
      os = new BufferedOutputStream(new FileOutputStream(ctx.getOutputFile()));
      IOUtils.copy(new ByteArrayInputStream(ctx.getTempBaos().toByteArray()), os);
      // The explicit close lets flush or close errors surface as a CryptFileException;
      // closeQuietly in the finally block only covers the path where copying failed.
      os.close();
    } catch (IOException e) {
      throw new CryptFileException(Messages.translate("error.upload.cannotwritefile",
          e.getLocalizedMessage()), e);
    } finally {
      IOUtils.closeQuietly(os);
    }
  }

}
