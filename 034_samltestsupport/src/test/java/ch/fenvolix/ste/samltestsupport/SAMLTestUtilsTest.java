/*
 * Checks that assertions built by SAMLTestUtils verify against the TestSupportKeyStore certificate
 * when created signed, report unsigned when created with false, and fail verification once a
 * signed field is changed.
 */
package ch.fenvolix.ste.samltestsupport;

import junit.framework.TestCase;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
 * Test assertions signed with the shipped test keystore.
 */
public class SAMLTestUtilsTest extends TestCase
{
    public void testSignedAssertionsVerifyWithTestCertificate() throws Exception
    {
        SAMLAssertion stek = SAMLTestUtils.createStekAssertion(12345678, (short) 1, true);
        stek.verify(new TestSupportKeyStore().getTestSupportCert());
        SAMLTestUtils.createBatchAssertion("JOB1", true).verify(new TestSupportKeyStore().getTestSupportCert());
    }

    /**
     * Unsigned assertions stay unsigned; a signed one changed afterwards fails.
     */
    public void testUnsignedAndChangedAssertions() throws Exception
    {
        assertFalse(SAMLTestUtils.createTaxMeVertragAssertion(12345678, false).isSigned());
        SAMLAssertion ad = SAMLTestUtils.createADAssertion("anna@fin", true);
        // Changing the issuer after signing alters the signed content, so the verify call below
        // has to throw SAMLException for the test to pass.
        ad.setIssuer("urn:someone-else");
        try
        {
            ad.verify(new TestSupportKeyStore().getTestSupportCert());
            fail("changed assertion verified");
        }
        catch (SAMLException e)
        {
            // expected
        }
    }
}
