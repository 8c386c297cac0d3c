/*
 * Issues SAML assertions for batch programs. The program name becomes a user name by appending
 * BATCH_PSEUDODOMAIN, and the base class builds the assertion with the BATCH_USER qualifier and
 * the X.509 PKI authentication method. The two-argument form leaves the renewal deadline to the
 * base-class default.
 */
package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.util.Calendar;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des Batch-Servers SAML-Antworten
 */
public class BatchSamlIssuer extends SVBaseSamlIssuer
{
    public static final String BATCH_PSEUDODOMAIN = "@batch-user.portal.revenue.example";
    private static final Logger LOG = LoggerFactory.getLogger(BatchSamlIssuer.class);


    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newAssertion(String programName, byte[] renewalToken, Calendar maxRenewalTime)
    {
        LOG.info("SAML-Assertion für die Batch-Verarbeitung " + programName + " wird erstellt");
        // No separator is added: for program name NIGHTLY the user name is NIGHTLY followed
        // directly by the pseudodomain text.
        String username = programName + BATCH_PSEUDODOMAIN;
        return createNewAssertion(username,
                                  renewalToken,
                                  NameQualifierType.BATCH_USER,
                                  "urn:oasis:names:tc:SAML:1.0:am:X509-PKI",
                                  maxRenewalTime);
    }

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     */
    public SAMLAssertion newAssertion(String programName, byte[] renewalToken)
    {
        // A null deadline is replaced in the base class by now plus twelve hours, if a renewal
        // token is present.
        return newAssertion(programName, renewalToken, null);
    }
}
