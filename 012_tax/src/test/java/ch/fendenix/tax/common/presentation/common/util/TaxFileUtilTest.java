/*
 * Tests the stream methods TaxFileUtil.read and write. Both resource formats must yield a model
 * containing a known key. Text that is not a tax file must fail with ApplicationException "read
 * failed". A map written to memory and read back must equal the original. The empty string is
 * passed as the second argument throughout.
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Tests for TaxFileUtil
 *
 */
public class TaxFileUtilTest extends TestCase {

    public void testReadNewTaxFile() throws Exception {
        InputStream is = this.getClass().getResourceAsStream("newformat.tax");
        Map model = TaxFileUtil.read(is, "");
        assertNotNull(model.get("Berufskosten.Wochenaufenthalt.OrtToPrint"));
    }

    public void testReadOldTaxFile() throws Exception {
        InputStream is = this.getClass().getResourceAsStream("oldformat.tax");
        Map model = TaxFileUtil.read(is, "");
        assertNotNull(model.get("Berufskosten.Wochenaufenthalt.OrtToPrint"));
    }

    public void testReadInvalidFile() throws Exception {
        InputStream is = this.getClass().getResourceAsStream("notaxfile.txt");
        try {
            TaxFileUtil.read(is, "");
            fail("ApplicationException expected");
        } catch (ApplicationException expected) {
            assertEquals("read failed", expected.getMessage());
        }
    }

    public void testWriteAndRead() throws Exception {
        Map model = new HashMap();
        model.put("Test1", new ModelItemDTO("value1")); //$NON-NLS-1$
        model.put("Test2", new ModelItemDTO("value2")); //$NON-NLS-1$

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        TaxFileUtil.write(baos, model, "");
        InputStream is = new ByteArrayInputStream(baos.toByteArray());

        Map modelRead = TaxFileUtil.read(is, "");
        // Map.equals compares the values too, so each ModelItemDTO that is read must equal the one
        // that was written.
        assertEquals(model, modelRead);
    }

}
