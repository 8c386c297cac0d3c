/*
 * Supplies read-only data sources whose input streams deliver the source bytes encrypted with the
 * session key of a CryptoSession, while counting how many unencrypted bytes have been pulled from
 * the source. Subclasses only provide the raw stream through createStream, either from an
 * in-memory byte array or from a user document's file. getInputStream layers a counting proxy over
 * that raw stream and a cipher stream over the proxy. The counter is shared by every stream the
 * instance creates and is reset on each getInputStream call.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocument;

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
 * Base class for data sources that encrypt their data and count the bytes read from the source.
 */
abstract class CountingDataSource implements DataSource {
    private final CryptoSession cryptoSession;
    /**
     * Holds the number of unencrypted bytes read so far by the stream from the latest
     * getInputStream call; volatile so a thread polling getReadCounter sees updates made by the
     * reading thread.
     */
    private volatile int readCounter = 0;

    /**
     * Constructor.
     *
     * @param cryptoSession crypto session that will be used for encrypting data
     */
    CountingDataSource(@Nonnull CryptoSession cryptoSession) {
        super();
        Objects.requireNonNull(cryptoSession, "Crypto session cannot be null.");
        this.cryptoSession = cryptoSession;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("This data source is read-only.");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Resetting here makes each new stream start at zero; a stream obtained earlier and still
        // being read would keep adding to this same field.
        readCounter = 0;

        try {
            // A new Cipher is taken for each stream because a Cipher carries state while
            // encrypting; initCipher then keys it with this session's AES key in encrypt mode.
            Cipher cipher = cryptoSession.getCipher();

            cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
            // The proxy sits under the cipher, so the count is of source bytes, not ciphertext:
            // with 16-byte AES blocks and PKCS5 padding, 20 source bytes come out as 32 encrypted
            // bytes while the counter reads 20.
            return new CipherInputStream(new ProxyInputStream(createStream()) {
                    @Override
                    protected void afterRead(int n) throws IOException {
                        // afterRead receives -1 at end of stream, so only positive counts are
                        // added.
                        if (n > 0) {
                            readCounter += n;
                        }
                    }
            }, cipher);
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the DataSource contract, which lets getInputStream throw only
            // IOException.
            throw new IOException(e);
        }
    }

    /**
     * Called once per getInputStream; must return a new stream over the unencrypted data,
     * positioned at its start.
     */
    protected abstract InputStream createStream() throws IOException;

    public int getReadCounter() { return readCounter; }

    /**
     * Data source returning data from a byte array.
     */
    static class ByteArrayDataSource extends CountingDataSource {
        private final String name;
        private final byte[] data;

        /**
         * Constructor.
         *
         * @param cryptoSession  crypto session to be used for encrypting produced input streams
         * @param name           data source name
         * @param data           byte array containing the source data
         */
        ByteArrayDataSource(CryptoSession cryptoSession, String name, byte[] data) {
            super(cryptoSession);
            Objects.requireNonNull(name, "Data source name cannot be null.");
            Objects.requireNonNull(data, "Data array cannot be null.");
            this.name = name;
            this.data = data;
        }

        @Override
        protected InputStream createStream() throws IOException {
            // A new stream over the same array on each call lets every getInputStream re-read from
            // the first byte; the array is kept as given, so later changes to it show up in later
            // streams.
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * User document data source.
     */
    static class UserDocumentDataSource extends CountingDataSource {
        private final UserDocument document;

        UserDocumentDataSource(CryptoSession cryptoSession, UserDocument document) {
            super(cryptoSession);
            Objects.requireNonNull(document, "Document cannot be null.");
            this.document = document;
        }

        @Override
        public String getName() {
            // The name is the document's original filename, not the path it is read from.
            return document.getOrigFilename();
        }

        @Override
        protected InputStream createStream() throws IOException {
            // The file is reopened on every call, so each stream reads it from the beginning.
            return new BufferedInputStream(Files.newInputStream(document.getPath()));
        }
    }

}
