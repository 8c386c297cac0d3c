package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UploadedDocument;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Objects;

import javax.activation.DataSource;
import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * Provides a convenient utility base class for creating instances of
 * javax.activation.DataSource. The distinctive feature of this class is the
 * built-in support for encryption upon read operations. Each time
 * <code>getInputSteam()</code> is called on an instance of this class, a direct
 * access to the underlying resource (file, byte array, ...) is performed and
 * from this data source, a cascaded set of streams is composed to read and
 * encrypt the data. The composition of the streams is as follows:
 * <p>
 * <code>new CipherInputStream(countingStream, cipher)</code>,
 * where:
 * <ul>
 * <li> cipher = An instance of {@link javax.crypto.Cipher} previously set up to
 * operate in encryption mode with the session's cryptographic context.
 * <li> countingStream = An instance of {@link java.io.InputStream} that
 * maintains an internal count of read data. The counter is respectively reset
 * and updated each time <code>getInputStream()</code> and subsequent read are
 * performed.
 * <li> <code>createStream()</code> = The factory method implemented by
 * extensions, responsible for creating the input stream that will be wrapped
 * by the aforementioned counting stream instance. This stream thus represents
 * the actual raw data source that will be read and encrypted.
 * </ul>
 */
abstract class CountingDataSource implements DataSource {
	
	private final CryptoSession cryptoSession;
	/**
	 * Declared volatile so a thread other than the reading one sees the latest tally without
	 * locking.
	 */
	private volatile int readCounter = 0;
	
	
	/**
	 * Minimum constructor. Default content type is
	 * <code>application/octet-stream</code>.
	 * 
	 * @param cryptoSession - Instance of the session's cryptographic context
	 *        used to encrypt any data read from this source.
	 */
	CountingDataSource(@Nonnull CryptoSession cryptoSession) {
		Objects.requireNonNull(cryptoSession, "Crypto session cannot be null.");
		this.cryptoSession = cryptoSession;
	}
	
	@Override
	public String getContentType() {
		// since we are dealing with opaque encrypted data, the content type is
		// always set to be a binary stream even though the actual data may be
		// of any type
		return "application/octet-stream";
	}
	
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Sources are only ever read and encrypted; writing is refused.
		throw new IOException("This data source is read-only.");
	}
	
	
	/**
	 * Every call resets the counter and builds an independent stream with its own cipher, so a
	 * source can be read more than once. The counter reflects only the stream most recently
	 * obtained.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// reset the amount counter
		this.readCounter = 0;
		
		try {
			// create a fresh cipher in encryption mode
			Cipher cipher = this.cryptoSession.getCipher();
			// Each stream's cipher is initialised with the session key, so all data from sources
			// sharing one CryptoSession is encrypted under the same key.
			this.cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			
			// delegate to class extensions to create the stream
			return new CipherInputStream(new ProxyInputStream(createStream()) {
				@Override
				protected void afterRead(int n) throws IOException {
					// afterRead receives -1 at end of stream, so only positive counts are added.
					if (n > 0) {
						CountingDataSource.this.readCounter += n;
					}
				}
			}, cipher);
		}
		catch (GeneralSecurityException e) {
			// transform into an I/O exception to avoid adding more exception
			// types to the signature of this method
			throw new IOException(e);
		}
	}
	
	
	/**
	 * Defines the factory for producing the raw input stream used within the
	 * layer of other streams that will handle the counting of read data and the
	 * encryption of this data.
	 */
	protected abstract InputStream createStream() throws IOException;
	
	
	/**
	 * Returns the amount of data read (and encrypted) so far. This value is
	 * reset to zero each time <code>getInputStream()</code> is called. Data is
	 * consequently tallied as each consecutive read operation occurs on the
	 * actual data stream.
	 * 
	 * @return - The amount of data read from the inner stream to this point.
	 */
	public int getReadCounter() {
		return this.readCounter;
	}
	
	
	/***************************** Extensions ********************************/
	
	/**
	 * Straightforward implementation wrapping a byte array as a data source.
	 */
	static class ByteArrayDataSource extends CountingDataSource {
		private final String name;
		private final byte[] data;
		
		ByteArrayDataSource(CryptoSession cryptoSession, String name, byte[] data) {
			super(cryptoSession);
			Objects.requireNonNull(name, "Data source name cannot be null.");
			Objects.requireNonNull(data, "Data array cannot be null.");
			this.name = name;
			// The array is kept by reference. Changes made to it later show up in streams created
			// afterwards.
			this.data = data;
		}
		
		
		@Override
		protected InputStream createStream() throws IOException {
			return new ByteArrayInputStream(this.data);
		}
		
		
		@Override
		public String getName() {
			return this.name;
		}
	}
	
	
	/**
	 * Straightforward implementation wrapping a user document as a data source.
	 */
	static class UserDocumentDataSource extends CountingDataSource {
		
		private final UploadedDocument document;
		
		UserDocumentDataSource(CryptoSession cryptoSession, UploadedDocument document) {
			super(cryptoSession);
			Objects.requireNonNull(document, "Document cannot be null.");
			this.document = document;
		}
		
		
		@Override
		public String getName() {
			// The name is the document's original filename, while the bytes come from getPath(),
			// so the two need not match.
			return this.document.getOrigFilename();
		}
		
		
		@Override
		protected InputStream createStream() throws IOException {
			// Each call opens the file anew. Closing the returned cipher stream closes the file as
			// well.
			return new BufferedInputStream(Files.newInputStream(this.document.getPath()));
		}
	}
}
