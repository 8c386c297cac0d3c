package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.security.Principal;
import java.util.Calendar;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des Stek-Servers SAML-Antworten
 */
public class StekSamlIssuer extends SVBaseSamlIssuer
{
    public static final String TAXME_ONLINE_PSEUDODOMAIN = "@taxme-online.portal.revenue.example";

    private static final Logger LOG = LoggerFactory.getLogger(StekSamlIssuer.class);

    public StekSamlIssuer()
    {
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     */
    public SAMLAssertion newAssertion(int zpvNummer, short laufNummer, byte[] renewalToken, Calendar maxRenewalTime)
    {
        // Plain password login as a STEK_USER with no qualifier extension.
        return newAssertion(zpvNummer,
                            laufNummer,
                            renewalToken,
                            maxRenewalTime,
                            NameQualifierType.STEK_USER,
                            null,
                            "urn:oasis:names:tc:SAML:1.0:am:password");
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     */
    public SAMLAssertion newAssertion(int zpvNummer, short laufNummer, byte[] renewalToken)
    {
        return newAssertion(zpvNummer, laufNummer, renewalToken, null);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     */
    private SAMLAssertion newAssertion(int zpvNummer,
                                       short laufnummer,
                                       byte[] renewalToken,
                                       Calendar maxRenewalTime,
                                       NameQualifierType nameQualifierType,
                                       String qualifierExtended,
                                       String authenticationMethod)
    {
        LOG.info("SAML-Assertion für Stek-User " + zpvNummer + " mit Laufnr " + laufnummer + " wird erstellt");

        // Username is built as "zpvNummer.laufnummer" plus the pseudo-domain, e.g. 123 and 2 give
        // "123.2@taxme-online.portal.revenue.example".
        String username = zpvNummer + "." + laufnummer + TAXME_ONLINE_PSEUDODOMAIN;
        return createNewAssertion(username,
                                  renewalToken,
                                  nameQualifierType,
                                  qualifierExtended,
                                  authenticationMethod,
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User, der in SteK auf die
     * bürgersichtbaren Dokumente zugreift, allerdings als Kantonsuser von TaxMe (keine Steuerdaten).
     * @param kantonsuser Kantonsuser mit der Originalnummer
     */
    public SAMLAssertion newAssertionKantonsuserAlsBuerger(int zpvNummer,
                                                           short laufnummer,
                                                           Principal kantonsuser,
                                                           byte[] renewalToken,
                                                           Calendar maxRenewalTime)
    {
        // The subject stays the citizen (STEK_USER). The acting canton user is recorded in the
        // authentication-method string as the KANTONSUSER_ALS_BUERGER qualifier plus the principal
        // name. A null principal throws a NullPointerException.
        return newAssertion(zpvNummer,
                            laufnummer,
                            renewalToken,
                            maxRenewalTime,
                            NameQualifierType.STEK_USER,
                            null,
                            NameQualifierType.KANTONSUSER_ALS_BUERGER.getQualifier() + kantonsuser.getName());
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User, der in SteK auf die
     * bürgersichtbaren Dokumente zugreift, allerdings als Kantonsuser von TaxMe (keine Steuerdaten).
     * @param kantonsuser Kantonsuser mit der Originalnummer
     */
    public SAMLAssertion newAssertionKantonsuserAlsBuerger(int zpvNummer,
                                                           short laufnummer,
                                                           Principal kantonsuser,
                                                           byte[] renewalToken)
    {
        // A null maxRenewalTime leads to the 12-hour default when a token is given.
        return newAssertionKantonsuserAlsBuerger(zpvNummer, laufnummer, kantonsuser, renewalToken, null);
    }
}
