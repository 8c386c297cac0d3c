package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.security.Principal;

import org.opensaml.SAMLAssertion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen des SecurityServers SAML-Antworten für User, die mit der executeAs-Option
 * konfiguriert wurden. Es wird kein Renewal-Token verwendet.
 */
public class ExecuteAsSamlIssuer extends SVBaseSamlIssuer
{
    private static final Logger LOG = LoggerFactory.getLogger(ExecuteAsSamlIssuer.class);

    /**
     * Erstellt ein neues SAMLAssertion-Objekt für den verlangten User.
     * @param executeAsuser User, für den das SamlAssertion erstellt wird.
     */
    public SAMLAssertion newAssertion(Principal executeAsuser)
    {
        LOG.info("SAML-Assertion für ExecuteAs-User " + executeAsuser + " wird erstellt");
        // The renewal token is null, so the assertion has no renewal attribute statement and
        // maxRenewalTime is never evaluated. A null principal throws a NullPointerException here.
        return createNewAssertion(executeAsuser.getName(),
                                  null,
                                  NameQualifierType.EXECUTEAS_USER,
                                  "urn:revenue.example:authenticationmethod:1.0:batchuser",
                                  null);
    }

}
