package ch.fendenix.stvbe.security.saml.handler.util;

import org.opensaml.SAMLAssertion;

/**
 * This class contains the result or the validation of an SAML Assertion.
 *
 *
 */
public class SamlValidationResult {

    private String username;

    private SAMLAssertion assertion;

    /**
     * Both values are stored as given, without checks. The principal name is whatever the verifier
     * returned for this assertion.
     */
    public SamlValidationResult(String username, SAMLAssertion assertion) {
        this.username = username;
        this.assertion = assertion;
    }

    /**
     * Returns the name of the Principal.
     *
     * @return the name is never null if a SAML Assertion was found and
     *         validated.
     * @see SamlAssertionExtractor#getSAMLAssertion()
     */
    public String getPrincipalName() {
        return username;
    }

    /**
     * Returns the SAML Assertion from the message.
     *
     * @return the SAML Assertion
     */
    public SAMLAssertion getAssertion() {
        return assertion;
    }

}
