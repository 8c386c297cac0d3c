/*
 * Exercises the claims API on SAML 1 assertions. The first test builds claims with ClaimsBuilder,
 * attaches them with ClaimsUtil, serializes the assertion and parses it again as a receiver would,
 * then lets IdentityInfo derive the user kind; registerAsFactory is called before the text is
 * parsed. The receiver then adds a claim and passes the assertion on, and the claims are counted
 * again. The second test checks identity rules on claims built in memory, without any round trip.
 */
package ch.fenvolix.ste.integration.claims;

import ch.fenvolix.ste.integration.identity.IdentityInfo;
import ch.fenvolix.ste.integration.identity.ZpvNummer;
import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLSubject;

/**
 * Claims on a SAML assertion, as a service reads them, and the identity rules of IdentityInfo.
 */
public class ClaimsTest extends TestCase
{
    public void testClaimsTravelInAssertion() throws Exception
    {
        SAMLAttributeStatement statement = new SAMLAttributeStatement();
        // Subject with a name identifier and confirmation method sender-vouches; the statement
        // needs a subject to be part of an assertion.
        statement.setSubject(new SAMLSubject(new SAMLNameIdentifier("12345678.1", "q", ""),
                Collections.singleton("urn:oasis:names:tc:SAML:1.0:cm:sender-vouches"), null, null));
        // Valid from now until 60 seconds later.
        SAMLAssertion assertion = new SAMLAssertion("urn:test", new Date(), new Date(System.currentTimeMillis() + 60000),
                null, null, Collections.singleton(statement));
        // Three claims: the primary identity, its type STEK, and IdentityInfo for the user with
        // the STEK qualifier.
        ClaimsUtil.setClaims(assertion, ClaimsBuilder.buildPrimaryIdentity("12345678.1"),
                ClaimsBuilder.buildPrimaryIdentityType(PrimaryIdentityType.STEK),
                ClaimsBuilder.buildIdentityInfo("12345678.1", "12345678.1@taxme-online", NameQualifierType.STEK_USER.getQualifier(),
                        NameQualifierType.STEK_USER, "urn:oasis:names:tc:SAML:1.0:am:password"));

        ClaimsSAMLAttribute.registerAsFactory();
        // The assertion goes to text and back in UTF-8, as over the wire, so the claims must
        // survive serialization.
        SAMLAssertion received = new SAMLAssertion(new ByteArrayInputStream(assertion.toString().getBytes("UTF-8")));
        List<Claim> claims = ClaimsUtil.getClaims(received);
        assertEquals(3, claims.size());
        IdentityInfo info = new IdentityInfo(received);
        // The STEK qualifier makes IdentityInfo report a STEK user; other user kinds stay null and
        // execute-as is false.
        assertEquals("12345678.1", info.getStekUser().asString());
        assertNull(info.getAdUser());
        assertFalse(info.isExecuteAs());
        assertTrue(ClaimsUtil.claimToString(claims.get(0)).contains("localname=\"primaryIdentity\""));

        // the receiver adds a claim and passes the assertion on
        ClaimsUtil.addClaim(received, ClaimsBuilder.buildLoginSecurityLevel("2"));
        // A second round trip shows the added claim travels too: 3 + 1 = 4 claims.
        SAMLAssertion passedOn = new SAMLAssertion(new ByteArrayInputStream(received.toString().getBytes("UTF-8")));
        assertEquals(4, ClaimsUtil.getClaims(passedOn).size());
        assertEquals("12345678.1", ClaimsUtil.getPrimaryIdentityClaim(passedOn).getClaimValueSimple());
    }

    /**
     * ID-Nachweis, delegation wrapper, overwriting, and the value checks of the identities.
     */
    public void testIdentityRules() throws Exception
    {
        // An ID-Nachweis claim built by hand from the domain and local name constants, with a
        // simple ZPV value.
        Claim zpv = new Claim();
        zpv.setDomainname(ClaimsConstants.IDNACHWEIS_DN);
        zpv.setLocalname(ClaimsConstants.IDNACHWEIS_ZPV_LN);
        zpv.setClaimValueSimple("87654321");
        IdentityInfo info = new IdentityInfo(Arrays.asList(ClaimsBuilder.buildPrimaryIdentityType(PrimaryIdentityType.EMAIL), zpv));
        assertTrue(info.hasIdNachweis());
        assertEquals(new ZpvNummer(87654321), info.getZpvNummerOfIdNachweis());
        // The primary identity type says e-mail user, but no IdentityInfo claim is present, so
        // getEMailUser is expected to throw IllegalStateException.
        try
        {
            // an e-mail user without an IdentityInfo claim
            info.getEMailUser();
            fail("e-mail user without IdentityInfo");
        }
        catch (IllegalStateException e)
        {
            // expected
        }

        Claim delegatable = ClaimsBuilder.buildDelegatableClaim("http://kaio.fin.be.ch/belogin/maverwaltung", "manage-delegatable",
                ClaimsBuilder.buildCanManageOwner("owner1"), Collections.singletonMap("de", "Verwalten"), Collections.singletonMap("de", "Alle"));
        // The delegatable wrapper holds the CanManageOwner claim, which is expected back with its
        // value owner1.
        assertEquals("owner1", ClaimsUtil.getDelegatedClaimFromInputDelegatableClaim(delegatable).getClaimValueSimple());

        SAMLAssertion assertion = new SAMLAssertion();
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildLoginSecurityLevel("1"));
        // Overwriting replaces the claim with the same key instead of adding one, so one claim
        // remains, with value "2".
        ClaimsUtil.overwriteClaim(assertion, ClaimsBuilder.buildLoginSecurityLevel("2"));
        assertEquals(1, ClaimsUtil.getClaims(assertion).size());
        assertEquals("2", ClaimsUtil.getClaims(assertion).get(0).getClaimValueSimple());

        // 9999 is accepted and reported by isLasttest; the four values below are expected to be
        // rejected with IllegalArgumentException.
        assertTrue(new ZpvNummer(9999).isLasttest());
        for (int invalid : new int[] { 0, 10000, 9999999, 1000000000 })
        {
            try
            {
                new ZpvNummer(invalid);
                fail("ZPV number " + invalid + " accepted");
            }
            catch (IllegalArgumentException e)
            {
                // expected
            }
        }
    }
}
