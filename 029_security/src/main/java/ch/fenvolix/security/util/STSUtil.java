package ch.fenvolix.security.util;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.xml.security.signature.XMLSignature;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
 * Hilfsmethoden des STS
 */
public class STSUtil
{
    /**
     * Signiert die SAMLAssertion (RSA-SHA1) mit dem privaten Schlüssel des STS; die Zertifikate
     * werden in die Signatur (KeyInfo) übernommen.
     */
    public static void signAssertion(SAMLAssertion assertion, PrivateKey privateKey, Collection<X509Certificate> certs)
            throws SAMLException
    {
        // The certificates are written into the KeyInfo of the signature. With an empty list, as
        // in the tests, the receiver verifies with the known public key.
        assertion.sign(XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1, privateKey, certs);
    }
}
