/*
 * JUnit 3 tests for Base64Helper, which main can run through the text runner. They check that
 * encoding is deterministic, that different inputs give different outputs, and that both the plain
 * and the URL-safe forms decode back to their input.
 */
package ch.fendenix.tax.common.transfer.util;

import java.util.Arrays;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class Base64HelperTest extends TestCase {

    /**
     * Constructor for Base64HelperTest.
     * 
     * @param arg0
     */
    public Base64HelperTest(String arg0) {
        super(arg0);
    }

    public static void main(String[] args) {
        TestRunner.run(Base64HelperTest.class);
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public void testEncodeSame() throws Exception {
        // new String gives two distinct objects with equal content, so the check depends on
        // content and not on the same instance being passed twice.
        String encoded1 = Base64Helper.encode(new String("TEST"));
        String encoded2 = Base64Helper.encode(new String("TEST"));
        assertEquals(encoded1, encoded2);
    }
    
    public void testEncodeSameUrlSafe() throws Exception {
        String encoded1 = Base64Helper.encodeUrlSafe(new String("TEST").getBytes());
        String encoded2 = Base64Helper.encodeUrlSafe(new String("TEST").getBytes());
        assertEquals(encoded1, encoded2);
    }    

    public void testEncodeDifferent() throws Exception {
        String encoded1 = Base64Helper.encode(new String("TEST1"));
        String encoded2 = Base64Helper.encode(new String("TEST2"));
        assertFalse(encoded1.equals(encoded2));
    }
    
    public void testEncodeDifferentUrlSafe() throws Exception {
        String encoded1 = Base64Helper.encodeUrlSafe(new String("TEST1").getBytes());
        String encoded2 = Base64Helper.encodeUrlSafe(new String("TEST2").getBytes());
        assertFalse(encoded1.equals(encoded2));
    }    

    public void testEncodeDecode() throws Exception {
        // Non-ASCII letters make this round trip fail if encode and decodeAsString turn characters
        // into bytes with different charsets.
        String s = "äöü";
        String sEncoded = Base64Helper.encode(s);
        String sDecoded = Base64Helper.decodeAsString(sEncoded);
        assertEquals(s, sDecoded);
        
    }
    
    public void testEncodeDecodeUrlSafe() throws Exception {
        // 19 bytes is not a multiple of three, so padded Base64 would end in "==": six full groups
        // give 24 characters and the last byte gives 2 more plus padding. The "=" check therefore
        // shows that encodeUrlSafe drops padding.
        byte[] s = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 62, 63, 64, 65, 126, 127 };
        String sEncoded = Base64Helper.encodeUrlSafe(s);
        assertTrue(sEncoded.indexOf("=")<0);
        assertTrue(sEncoded.indexOf("/")<0);
        assertTrue(sEncoded.indexOf("+")<0);
        
        byte[] decoded=Base64Helper.decodeUrlSafe(sEncoded);
        assertTrue(Arrays.equals(s,decoded));
    }
}
