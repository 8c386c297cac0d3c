/*
 * Builds SAML assertions for tests from several issuer classes and can sign them with a test
 * keystore. Each create method generates a fresh token string, turns it into bytes as the renewal
 * token, asks its issuer for an assertion and, only when sign is true, passes it to signAssertion
 * before returning that same object. signAssertion loads a new TestSupportKeyStore while holding
 * MUTEX and gives its private key and certificate list to STSUtil.
 */
package ch.fenvolix.ste.samltestsupport;

import ch.fenvolix.security.saml.issuer.ADSamlIssuer;
import ch.fenvolix.security.saml.issuer.BatchSamlIssuer;
import ch.fenvolix.security.saml.issuer.StekSamlIssuer;
import ch.fenvolix.security.saml.issuer.TaxMeVertragSamlIssuer;
import ch.fenvolix.security.util.STSUtil;
import ch.fenvolix.security.util.TokenGenerator;

import org.opensaml.SAMLAssertion;

public class SAMLTestUtils {
    // Serializes signing so that only one keystore is loaded and used at a time
    public static final Object MUTEX = new Object();

    public static SAMLAssertion createADAssertion(String principal, boolean sign) throws Exception {
        // The token's bytes come from the platform default charset, so they may differ between
        // machines.
        byte[] renewalToken = TokenGenerator.generateToken().getBytes();
        SAMLAssertion result = new ADSamlIssuer().newPasswordAssertion(principal, renewalToken);

        // With sign false the assertion is returned exactly as the issuer built it.
        if (sign)
            signAssertion(result);

        return result;

    }

    public static SAMLAssertion createBatchAssertion(String principal, boolean sign) throws Exception {
        byte[] renewalToken = TokenGenerator.generateToken().getBytes();
        SAMLAssertion result = new BatchSamlIssuer().newAssertion(principal, renewalToken);

        if (sign)
            signAssertion(result);

        return result;

    }

    public static SAMLAssertion createTaxMeVertragAssertion(int vertrag, boolean sign) throws Exception {
        byte[] renewalToken = TokenGenerator.generateToken().getBytes();
        SAMLAssertion result = new TaxMeVertragSamlIssuer().newAssertion(vertrag, renewalToken, true);

        if (sign)
            signAssertion(result);

        return result;
    }

    public static SAMLAssertion createStekAssertion(int vertragNr, short sequenceNr, boolean sign) throws Exception {
        byte[] renewalToken = TokenGenerator.generateToken().getBytes();
        SAMLAssertion assertion = new StekSamlIssuer().newAssertion(vertragNr, sequenceNr, renewalToken);

        if (sign)
            signAssertion(assertion);

        return assertion;
    }

    public static void signAssertion(SAMLAssertion assertion) throws Exception {
        synchronized (MUTEX) {
            // The keystore is reloaded on every call; the lock covers both loading and signing.
            TestSupportKeyStore keystore = new TestSupportKeyStore();
            STSUtil.signAssertion(assertion, keystore.getTestSupportPrivateKey(), keystore.getTestSupportCerts());
        }
    }
}
