/*
 * Builds SAML assertions for directory users, one pair of methods per login kind: password and
 * Kerberos. Each two-argument method passes a null maxRenewalTime to its three-argument sibling.
 * That sibling logs, then hands the user name, the AD_USER qualifier and the matching
 * authentication-method URN to createNewAssertion in the base class, which adds the validity times
 * and, when a renewal token is given, the renewal attributes.
 */
package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.util.Calendar;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des AD-Servers SAML-Antworten
 */
public class ADSamlIssuer extends SVBaseSamlIssuer
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    private static final Logger LOG = LoggerFactory.getLogger(ADSamlIssuer.class);

    public ADSamlIssuer()
    {
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newPasswordAssertion(String username, byte[] renewalToken, Calendar maxRenewalTime)
    {
        LOG.info("SAML-Assertion für AD-User " + username + " (basierend auf Passwort) wird erstellt");
        // The password and Kerberos paths use the same qualifier, so only the
        // authentication-method URN tells the two kinds of assertion apart.
        return createNewAssertion(username,
                                  renewalToken,
                                  NameQualifierType.AD_USER,
                                  "urn:oasis:names:tc:SAML:1.0:am:password",
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newPasswordAssertion(String username, byte[] renewalToken)
    {
        // A null maxRenewalTime makes the base class set the renewal deadline to twelve hours
        // after issue, but only when renewalToken is non-null.
        return newPasswordAssertion(username, renewalToken, null);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newKerberosAssertion(String username, byte[] renewalToken, Calendar maxRenewalTime)
    {
        LOG.info("SAML-Assertion für AD-User " + username + " (basierend auf Kerberos) wird erstellt");
        // The RFC 1510 URN marks this assertion as Kerberos-based; everything else matches the
        // password path.
        return createNewAssertion(username,
                                  renewalToken,
                                  NameQualifierType.AD_USER,
                                  "urn:ietf:rfc:1510",
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newKerberosAssertion(String username, byte[] renewalToken)
    {
        LOG.info("SAML-Assertion für AD-User " + username + " (basierend auf Kerberos) wird erstellt");
        // With no deadline given, the base-class default applies in the same way as for the
        // password assertion.
        return newKerberosAssertion(username, renewalToken, null);
    }
}
