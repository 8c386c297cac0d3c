package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.security.Principal;
import java.util.Calendar;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des TaxMeVertrag SAML-Antworten
 */
public class TaxMeVertragSamlIssuer extends SVBaseSamlIssuer
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    public static final String TAXME_VERTRAG_PSEUDODOMAIN = "@taxme-vertrag.portal.revenue.example";
    private static final Logger LOG = LoggerFactory.getLogger(TaxMeVertragSamlIssuer.class);


    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------
    /**
     * Konstruktor
     */
    public TaxMeVertragSamlIssuer()
    {
    }


    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------
    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     * @param zpvNummer ZPV-Nummer
     * @param isNp Zeigt an, ob natürliche Person
     * @param renewalToken Renewal-Token
     * @param maxRenewalTime Ablaufzeit auf Renewal
     * @return SAMLAssertion
     */
    public SAMLAssertion newAssertion(int zpvNummer, byte[] renewalToken, Calendar maxRenewalTime, boolean isNp)
    {
        // The isNp flag selects the qualifier: natural persons get TAXME_PORTAL_USER, all others
        // TAXME_PORTAL_USER_NICHT_NP.
        NameQualifierType type = isNp? NameQualifierType.TAXME_PORTAL_USER: NameQualifierType.TAXME_PORTAL_USER_NICHT_NP;
        return newAssertion(zpvNummer,
                            renewalToken,
                            maxRenewalTime,
                            type,
                            null,
                            "urn:portal.revenue.example:authenticationmethod:1.0:taxme-challenge");
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     * @param zpvNummer ZPV-Nummer
     * @param renewalToken Renewal-Token
     * @param isNp Zeigt an, ob natürliche Person
     * @return SAMLAssertion
     */
    public SAMLAssertion newAssertion(int zpvNummer, byte[] renewalToken, boolean isNp)
    {
        // Delegates with a null maxRenewalTime, so the base class applies the 12-hour default when
        // a token is given.
        return newAssertion(zpvNummer, renewalToken, null, isNp);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User
     * @param zpvNummer ZPV-Nummer
     * @param renewalToken Renewal-Token
     * @param maxRenewalTime Ablaufzeit auf Renewal
     * @param nameQualifierType Qualifier-Typ der Anfrage
     * @param authenticationMethod Authentifizierungsmethode
     * @return SAMLAssertion
     */
    private SAMLAssertion newAssertion(int zpvNummer,
                                       byte[] renewalToken,
                                       Calendar maxRenewalTime,
                                       NameQualifierType nameQualifierType,
                                       String qualifierExtended,
                                       String authenticationMethod)
    {
        LOG.info("SAML-Assertion für Vertrags-User " + zpvNummer + " wird erstellt");

        // No Laufnummer here, unlike Stek: 123 gives "123@taxme-vertrag.portal.revenue.example".
        String username = zpvNummer + TAXME_VERTRAG_PSEUDODOMAIN;
        return createNewAssertion(username,
                                  renewalToken,
                                  nameQualifierType,
                                  qualifierExtended,
                                  authenticationMethod,
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User, der in TaxMeVertrag auf die
     * bürgersichtbaren Dokumente zugreift, allerdings als Kantonsuser von TaxMe (keine Steuerdaten).
     * @param zpvNummer ZPV-Nummer
     * @param kantonsuser Kantonsuser mit der Originalnummer
     * @param renewalToken Renewal-Token
     * @param isNp Zeigt an, ob natürliche Person
     * @param maxRenewalTime Ablaufzeit auf Renewal
     * @return SAMLAssertion
     */
    public SAMLAssertion newAssertionKantonsuserAlsBuerger(int zpvNummer,
                                                           Principal kantonsuser,
                                                           byte[] renewalToken,
                                                           Calendar maxRenewalTime,
                                                           boolean isNp)
    {
        NameQualifierType type = isNp? NameQualifierType.TAXME_PORTAL_USER: NameQualifierType.TAXME_PORTAL_USER_NICHT_NP;
        // The canton user's identity goes into the authentication method, not the subject. The
        // subject remains the contract user chosen by isNp.
        return newAssertion(zpvNummer,
                            renewalToken,
                            maxRenewalTime,
                            type,
                            null,
                            NameQualifierType.KANTONSUSER_ALS_BUERGER.getQualifier() + kantonsuser.getName());
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User, der in TaxMeVertrag auf die
     * bürgersichtbaren Dokumente zugreift, allerdings als Kantonsuser von TaxMe (keine Steuerdaten).
     * @param zpvNummer ZPV-Nummer
     * @param kantonsuser Kantonsuser mit der Originalnummer
     * @param renewalToken Renewal-Token
     * @param isNp Zeigt an, ob natürliche Person
     * @return SAMLAssertion
     */
    public SAMLAssertion newAssertionKantonsuserAlsBuerger(int zpvNummer,
                                                           Principal kantonsuser,
                                                           byte[] renewalToken,
                                                           boolean isNp)
    {
        // Delegates with a null maxRenewalTime; the 12-hour default applies only when a renewal
        // token is given.
        return newAssertionKantonsuserAlsBuerger(zpvNummer, kantonsuser, renewalToken, null, isNp);
    }
}
