package ch.fendenix.lib.update.signatures;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies the signature of a file with one public key; the signature is accepted if one of the
 * given methods verifies it.
 */
public class MultiMethodSignatureVerifier {
    private static final Logger LOG = LoggerFactory.getLogger(MultiMethodSignatureVerifier.class);

    private final PublicKey publicKey;
    private final List<SignMethod> signMethods;
    private final String provider;

    /**
     * @param publicKey   the key the signatures were made with
     * @param signMethods the accepted methods, tried in this order
     * @param provider    the JCA provider name, empty for the default providers
     */
    public MultiMethodSignatureVerifier(PublicKey publicKey, List<SignMethod> signMethods, String provider) {
        this.publicKey = publicKey;
        // Copied, so later changes to the caller's list don't change the methods or their order.
        this.signMethods = new ArrayList<SignMethod>(signMethods);
        this.provider = provider;
    }

    /**
     * @param file      the signed file
     * @param signature the signature (raw bytes, as written by <code>openssl dgst -sign</code>)
     * @return true if one of the methods verifies the signature
     * @throws IOException if the file can't be read
     */
    public boolean verify(File file, byte[] signature) throws IOException {
        for (SignMethod method : signMethods) {
            try {
                // Null or empty selects the default providers.
                Signature sig = (provider == null || provider.isEmpty())
                    ? Signature.getInstance(method.getAlgorithm())
                    : Signature.getInstance(method.getAlgorithm(), provider);
                sig.initVerify(publicKey);
                // The file is read again for each method, since each Signature needs all of the
                // data.
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        sig.update(buffer, 0, n);
                    }
                }
                if (sig.verify(signature)) {
                    LOG.debug("signature of {} verified with {}", file, method);
                    return true;
                }
            } catch (GeneralSecurityException e) {
                LOG.debug("signature of " + file + " not verified with " + method, e);
            }
        }
        return false;
    }
}
