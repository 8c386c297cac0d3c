/*
 * Gives 2D barcode generators a default id of four random bytes for each request and a content
 * type of zero, leaving generateData to subclasses.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import java.util.Random;

/**
 * helps creating custom 2D barcodes
 */
public abstract class AbstractBarcode2DGenerator implements  Barcode2DGenerator {

    private Random r = new Random();

    public byte[] generateId(ExpertDisplayModel.RequestContext req) {
        byte[] res = new byte[4];
        r.nextBytes(res);
        return res;
    }


    public byte getContentType() {
        return 0;
    }
}
