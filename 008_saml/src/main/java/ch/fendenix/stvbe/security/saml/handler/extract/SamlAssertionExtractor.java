package ch.fendenix.stvbe.security.saml.handler.extract;

import org.opensaml.SAMLAssertion;

/**
 * Interface for all Extractor Classes, which extracts a SAML Assertion from a
 * different framework.
 *
 */
public interface SamlAssertionExtractor {

    /**
     * Returns the SAML Assertion which was read from the Message
     *
     * @return a SAML Assertion or null if no SAML Assertion has
     *         been found
     */
    SAMLAssertion getSAMLAssertion();
}
