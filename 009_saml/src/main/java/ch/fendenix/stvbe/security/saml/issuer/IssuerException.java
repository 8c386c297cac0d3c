/*
 * Checked exception for failures while issuing or renewing a token; the userpw and renew
 * exceptions subclass it, so one catch handles every issuer failure.
 */
package ch.fendenix.stvbe.security.saml.issuer;

/**
 * Eine Fehlerbedingung bei der Erzeugung oder Erneuerung eines SAMLAssertions. 
 */
public class IssuerException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public IssuerException() {
        super();
    }

    /**
     * Used to wrap WebserviceCallException, SAMLException and XPathExpressionException, keeping
     * the original cause.
     */
    public IssuerException(String message, Throwable cause) {
        super(message, cause);
    }

    public IssuerException(String message) {
        super(message);
    }

    public IssuerException(Throwable cause) {
        super(cause);
    }
}
