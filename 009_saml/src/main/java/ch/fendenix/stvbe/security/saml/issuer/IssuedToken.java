package ch.fendenix.stvbe.security.saml.issuer;

import ch.fendenix.stvbe.security.saml.opensaml.SerializableSAMLAssertion;

import java.io.Serializable;

/**
 * Container für ein SAMLAssertion zusammen mit dem RenewalToken, falls vorhanden. Dieses Objekt ist serialisierbar und
 * kann daher z.B. in der Session abgelegt werden.
 */
public class IssuedToken implements Serializable {
    /**
     * Fixed at 1 so serialized instances, such as ones kept in a session, still read back while
     * the field layout stays the same.
     */
    private static final long serialVersionUID = 1L;
    private final SerializableSAMLAssertion mAssertion;
    private final String mRenewalToken;
    
    public IssuedToken(SerializableSAMLAssertion assertion, String renewalToken) {
        // A token always carries an assertion, so getAssertion and toString can use it without a
        // null check.
        if (assertion == null)
            throw new IllegalArgumentException("Assertion darf nicht null sein");
        mAssertion = assertion;
        // Null is stored as is and means the token cannot be renewed; STSRenewerService rejects
        // such tokens up front.
        mRenewalToken = renewalToken;
    }
    /**
     * das SAMLAssertion; nie null
     */
    public SerializableSAMLAssertion getAssertion() {
        return mAssertion;
    }
    
    /**
     * RenewalToken zum Erneuern des Tokens; kann null sein wenn Renewal nicht möglich ist
     */
    public String getRenewalToken() {
        return mRenewalToken;
    }
    
    @Override
    public String toString() {
        // Only the assertion is printed; the renewal token is left out of this text.
        return "Token: " + mAssertion.toString();
    }
}
