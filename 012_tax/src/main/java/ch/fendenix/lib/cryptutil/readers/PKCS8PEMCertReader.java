package ch.fendenix.lib.cryptutil.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Reads an RSA public key in PEM form (<code>-----BEGIN PUBLIC KEY-----</code>, as written by
 * <code>openssl pkey -pubout</code>).
 */
public class PKCS8PEMCertReader {
    private static final String BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String END = "-----END PUBLIC KEY-----";

    private final InputStream in;

    /**
     * @param in the PEM text; it is not closed
     */
    public PKCS8PEMCertReader(InputStream in) {
        this.in = in;
    }

    /**
     * @return the public key
     * @throws IOException if there is no stream or no readable RSA public key in it
     */
    public RSAPublicKey readPublicKey() throws IOException {
        if (in == null) {
            throw new IOException("no public key to read");
        }
        // The wrapping reader is not closed, which leaves the caller's stream open; buffering may
        // consume bytes past the END line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        StringBuilder base64 = new StringBuilder();
        boolean inKey = false;
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimmed so that surrounding blanks neither break the marker match nor enter the
            // Base64.
            line = line.trim();
            if (line.equals(BEGIN)) {
                inKey = true;
            } else if (line.equals(END)) {
                // Only the first block is read; lines before BEGIN and after END are ignored.
                break;
            } else if (inKey) {
                base64.append(line);
            }
        }
        if (base64.length() == 0) {
            throw new IOException("no " + BEGIN + " block found");
        }
        try {
            byte[] der = Base64.getDecoder().decode(base64.toString());
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (IllegalArgumentException | GeneralSecurityException | ClassCastException e) {
            throw new IOException("invalid RSA public key", e);
        }
    }
}
