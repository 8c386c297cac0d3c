/*
 * Issues SAML assertions for users identified by a ZPV number. The number is turned into a user
 * name with MINI_LOGIN_PSEUDODOMAIN and passed to the base class with the ZPV_USER qualifier and
 * the birthday authentication-method URN.
 */
package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.util.Calendar;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des ZPV-Servers SAML-Antworten
 */
public class ZpvSamlIssuer extends SVBaseSamlIssuer
{
    public static final String MINI_LOGIN_PSEUDODOMAIN = "@zpv-mini.revenue.example";

    private static final Logger LOG = LoggerFactory.getLogger(ZpvSamlIssuer.class);

    public ZpvSamlIssuer()
    {
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newAssertion(int zpvNummer, byte[] renewalToken, Calendar maxRenewalTime)
    {
        LOG.info("SAML-Assertion für ZPV-User " + zpvNummer + " wird erstellt");
        // Integer concatenation: 4711 gives the text 4711 followed by the pseudodomain, and a
        // negative number keeps its minus sign.
        String username = zpvNummer + MINI_LOGIN_PSEUDODOMAIN;
        return createNewAssertion(username,
                                  renewalToken,
                                  NameQualifierType.ZPV_USER,
                                  "urn:revenue.example.authenticationmethod:1.0:birthday",
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newAssertion(int zpvNummer, byte[] renewalToken)
    {
        // A null deadline makes the base class substitute now plus twelve hours, if a renewal
        // token is given.
        return newAssertion(zpvNummer, renewalToken, null);
    }
}
