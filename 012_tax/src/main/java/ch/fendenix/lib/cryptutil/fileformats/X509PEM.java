package ch.fendenix.lib.cryptutil.fileformats;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads an X.509 certificate in PEM form (<code>-----BEGIN CERTIFICATE-----</code>) or DER form.
 */
public class X509PEM {

    /**
     * @param in the certificate; it is not closed
     * @return the certificate
     * @throws IllegalArgumentException if the stream holds no X.509 certificate
     */
    public X509Certificate read(InputStream in) {
        try {
            // A new factory per call; CertificateException also covers a missing X.509 provider,
            // and any such failure surfaces as IllegalArgumentException.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (CertificateException e) {
            throw new IllegalArgumentException("no X.509 certificate", e);
        }
    }
}
