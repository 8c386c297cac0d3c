package ch.fendenix.stvbe.security.saml.handler.util;

import ch.fendenix.stvbe.security.saml.handler.extract.SamlAssertionExtractor;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifyerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opensaml.SAMLAssertion;

/**
 * Utility class that checks if a SAML Assertion is valid.
 *
 *
 */
public final class SamlValidationUtil {

    private static final Log log = LogFactory.getLog(SamlValidationUtil.class);
    
    private SamlValidationUtil() {
    }

    /**
     * This method extracts a SAML Assertion from a provider and validates if
     * through a verifier.
     *
     * @param provider
     *            Extracts a SAML Assertion from a provider.
     * @param verifier
     *            Validates a SAML Assertion and returns a username
     * @return a SamlValidationResult which contains the username of the
     *         principal and the assertion
     * @throws SamlValidationException
     *             if the validation failed
     */
    public static SamlValidationResult validate(SamlAssertionExtractor provider,
            SamlAssertionVerifier verifier) throws SamlValidationException {
        if (provider == null) {
            throw new IllegalArgumentException("provider may not be null");
        }
        if (verifier == null) {
            throw new IllegalArgumentException("verifier may not be null");
        }
        
        try {
            // Runtime exceptions from the extractor are not caught here and pass through
            // unwrapped.
            SAMLAssertion assertion = provider.getSAMLAssertion();
            if (log.isDebugEnabled()) {
                log.debug("SAML Assertion extracted: " + assertion);
            }
            // A null assertion from the extractor is passed to the verifier as is. Rejecting it is
            // up to the verifier.
            verifier.verify(assertion);
            // The username is read only after verify returns, so a rejected assertion never
            // produces a result.
            return new SamlValidationResult(verifier.getUsername(assertion),
                    assertion);
        } catch (SamlAssertionVerifyerException e) {
            // Only verifier failures are turned into the checked SamlValidationException.
            log.debug("SAML Assertion invalid", e);
            throw new SamlValidationException("SAML Assertion invaild", e);
        }
    }
}
