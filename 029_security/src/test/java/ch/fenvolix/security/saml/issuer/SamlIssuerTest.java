/*
 * Issues SAML assertions through several issuer classes and checks them as a receiver would: sign
 * with STSUtil, serialize, parse back and verify with the public key. One RSA key pair is created
 * when the class loads and is used for every signing and verification. The helpers read an
 * assertion's statements: authentication takes the first statement, subject reads its name
 * identifier, and attribute searches all attribute statements by name. The tests cover claims and
 * renewal attributes, the STS response XML, validity windows, user names and qualifiers, and the
 * rejection of a signed assertion that was changed afterwards.
 */
package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.security.util.STSUtil;
import ch.fenvolix.ste.integration.claims.ClaimsBuilder;
import ch.fenvolix.ste.integration.claims.ClaimsSAMLAttribute;
import ch.fenvolix.ste.integration.claims.ClaimsUtil;
import ch.fenvolix.ste.integration.claims.PrimaryIdentityType;
import ch.fenvolix.ste.integration.identity.IdentityInfo;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;

import junit.framework.TestCase;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Issuing on the STS side: assertion, claims, signature, and what a receiver reads back.
 */
public class SamlIssuerTest extends TestCase
{
    /**
     * A 2048-bit RSA pair made in the static initializer; any failure there is rethrown as
     * ExceptionInInitializerError, so the class does not load without keys.
     */
    private static final KeyPair KEYS;
    static
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public void testSignedADAssertionIsReadBackByReceiver() throws Exception
    {
        // A password assertion for the AD user with renewal token token-1; the three claims are
        // added before signing, so the signature covers them.
        SAMLAssertion assertion = new ADSamlIssuer().newPasswordAssertion("anna@fin", "token-1".getBytes());
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildPrimaryIdentity("anna@fin"));
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildPrimaryIdentityType(PrimaryIdentityType.AD));
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildIdentityInfo("anna@fin", "anna@fin", NameQualifierType.AD_USER.getQualifier(),
                                                                         NameQualifierType.AD_USER, "urn:oasis:names:tc:SAML:1.0:am:password"));
        // Signed with an empty certificate list, so the receiver verifies with the public key
        // passed in directly.
        STSUtil.signAssertion(assertion, KEYS.getPrivate(), Collections.emptyList());

        // the receiver's side: parse the XML, check the signature, read the identity
        ClaimsSAMLAttribute.registerAsFactory();
        // The registration comes before this parse, and the receiver works only from the
        // assertion's XML text, as it would after transport.
        SAMLAssertion received = new SAMLAssertion(new ByteArrayInputStream(assertion.toString().getBytes("UTF-8")));
        received.verify(KEYS.getPublic());
        assertEquals("anna@fin", new IdentityInfo(received).getAdUser().asAdUser());
        // The renewal hash attribute must equal what constructRenewalString gives for the same
        // token bytes; the maximum renewal time only has to be present.
        assertEquals(SVBaseSamlIssuer.constructRenewalString("token-1".getBytes()),
                     attribute(received, SVBaseSamlIssuer.RENEWAL_TOKEN_HASH));
        assertNotNull(attribute(received, SVBaseSamlIssuer.MAX_RENEWAL_TIME));
    }

    public void testSTSResponseHoldsRenewalTokenAndAssertion() throws Exception
    {
        SAMLAssertion assertion = new BatchSamlIssuer().newAssertion("JOB1", "token-2".getBytes());
        // The root takes the given namespace, and the renewal token is a child element in that
        // same namespace.
        Document response = new STSResponse("token-2", assertion).convertToXml("GetTokenResponse", "urn:test:sts");
        Element root = response.getDocumentElement();
        assertEquals("urn:test:sts", root.getNamespaceURI());
        assertEquals("token-2", response.getElementsByTagNameNS("urn:test:sts", "RenewalToken").item(0).getTextContent());
        // the clients look the assertion up by its unprefixed tag name
        Element samlElement = (Element) response.getElementsByTagName("Assertion").item(0);
        // Parsing the found element back gives an assertion whose subject is the job id followed
        // by the batch-user suffix.
        assertEquals("JOB1@batch-user.portal.revenue.example", subject(new SAMLAssertion(samlElement)));
    }

    /**
     * Validity window, user names and qualifiers of the issuers, and a tampered signed assertion.
     */
    public void testIssuerRules() throws Exception
    {
        long now = System.currentTimeMillis();
        SAMLAssertion stek = new StekSamlIssuer().newAssertion(12345678, (short) 2, "t".getBytes());
        // The window is checked to within 10000 ms: notBefore near now − 300000 ms and
        // notOnOrAfter near now + 1800000 ms.
        assertTrue(Math.abs(stek.getNotBefore().getTime() - (now - 5 * 60 * 1000)) < 10000);
        assertTrue(Math.abs(stek.getNotOnOrAfter().getTime() - (now + 30 * 60 * 1000)) < 10000);
        // The subject is number.version, so 12345678 and 2 give 12345678.2, followed by the portal
        // suffix.
        assertEquals("12345678.2@taxme-online.portal.revenue.example", subject(stek));

        // A Principal that only has a name stands for the canton user in the two issuers below.
        Principal kantonsuser = new Principal()
        {
            public String getName()
            {
                return "kanton1";
            }
        };
        // With the false flag, the auth method names the impersonating canton user as
        // impersonated-by: plus the user's name, and the subject gets the
        // TAXME_PORTAL_USER_NICHT_NP qualifier.
        SAMLAssertion vertrag = new TaxMeVertragSamlIssuer().newAssertionKantonsuserAlsBuerger(12345678, kantonsuser, "t".getBytes(), false);
        assertEquals("impersonated-by:kanton1", authentication(vertrag).getAuthMethod());
        assertEquals(NameQualifierType.TAXME_PORTAL_USER_NICHT_NP.getQualifier(),
                     authentication(vertrag).getSubject().getNameIdentifier().getNameQualifier());

        // execute-as: no renewal token, so no renewal attributes
        SAMLAssertion executeAs = new ExecuteAsSamlIssuer().newAssertion(kantonsuser);
        assertNull(attribute(executeAs, SVBaseSamlIssuer.RENEWAL_TOKEN_HASH));

        // Signed, then edited in its serialized text: changing the subject's number after signing
        // must make verify throw a SAMLException.
        SAMLAssertion zpv = new ZpvSamlIssuer().newAssertion(4711, "t".getBytes());
        STSUtil.signAssertion(zpv, KEYS.getPrivate(), Collections.emptyList());
        String tampered = zpv.toString().replace("4711@", "4712@");
        try
        {
            new SAMLAssertion(new ByteArrayInputStream(tampered.getBytes("UTF-8"))).verify(KEYS.getPublic());
            fail("tampered assertion verified");
        }
        catch (SAMLException e)
        {
            // expected
        }
    }

    private static SAMLAuthenticationStatement authentication(SAMLAssertion assertion)
    {
        // Takes the first statement as the authentication statement; if the first statement is of
        // another type, the cast throws ClassCastException.
        return (SAMLAuthenticationStatement) assertion.getStatements().next();
    }

    private static String subject(SAMLAssertion assertion)
    {
        return authentication(assertion).getSubject().getNameIdentifier().getName();
    }

    private static String attribute(SAMLAssertion assertion, String name)
    {
        // Skips any statement that is not an attribute statement and returns, as a string, the
        // first value of the first attribute with the given name. It returns null when none
        // matches, as for the execute-as assertion.
        for (Iterator<?> it = assertion.getStatements(); it.hasNext();)
        {
            Object statement = it.next();
            if (statement instanceof SAMLAttributeStatement)
            {
                for (Iterator<?> attrs = ((SAMLAttributeStatement) statement).getAttributes(); attrs.hasNext();)
                {
                    SAMLAttribute attr = (SAMLAttribute) attrs.next();
                    if (name.equals(attr.getName()))
                    {
                        return String.valueOf(attr.getValues().next());
                    }
                }
            }
        }
        return null;
    }
}
