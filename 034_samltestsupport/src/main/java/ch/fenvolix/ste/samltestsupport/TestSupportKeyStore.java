/*
 * Loads a JKS keystore through WSS4J's Merlin crypto, configured by fixed static properties. The
 * constructor hands PROPS to Merlin, which reads the keystore file. The getters then look up the
 * private key and certificates stored under the single ALIAS.
 */
package ch.fenvolix.ste.samltestsupport;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Merlin;

public class TestSupportKeyStore extends Merlin {
    private static final String ALIAS = "bedagrsatest";
    private static final Properties PROPS = new Properties();
    static {
        PROPS.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        PROPS.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "jks");
        PROPS.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", "<keystore-password>");
        PROPS.setProperty("org.apache.ws.security.crypto.merlin.file", "FenvolixRSATest.jks");
    }

    public TestSupportKeyStore() throws CredentialException, IOException {
        super(PROPS);
    }

    /**
     * @return The private key of the test support keystore
     * @throws Exception
     */
    public PrivateKey getTestSupportPrivateKey() throws Exception {
        // The key is read with the same password that opens the keystore.
        return getPrivateKey(ALIAS, "<keystore-password>");
    }

    /**
     * @return The first certificate of the test support keystore
     * @throws WSSecurityException
     */
    public X509Certificate getTestSupportCert() throws WSSecurityException {
        // Assumes at least one certificate under ALIAS; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return getCertificates(ALIAS)[0];
    }

    public Collection<X509Certificate> getTestSupportCerts() throws WSSecurityException {
    	// Returns the whole chain as a fixed-size list backed by the array; this is what
    	// SAMLTestUtils signs with.
    	return Arrays.asList(getCertificates(ALIAS));
    }

}
