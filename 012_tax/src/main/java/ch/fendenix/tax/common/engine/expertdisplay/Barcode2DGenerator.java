package ch.fendenix.tax.common.engine.expertdisplay;

public interface Barcode2DGenerator {

    /**
     * Possible results of getContentType; the base generator returns 0 instead.
     */
    public static final byte CONTENT_TYPE_DVB_SCAN_ZIP = (byte) 0x5A;
    public static final byte CONTENT_TYPE_DVB_SCAN_ZIP_ENC = (byte) 0x44;

    /**
     * Generates the data to be encoded in the barcode.
     * 
     * @param req
     *            RequestContext instance which should be used to determine data
     *            to be encoded
     * @return byte array containing data to be encoded into barcode.
     */
    public byte[] generateData(ExpertDisplayModel.RequestContext req);

    /**
     * Generates identifier information to be encoded in the barcode
     * 
     * @param req
     *            RequestContext instance which should be used to determine data
     *            to be encoded into the barcode
     * @return byte array containing identifier information to be encoded into
     *         the barcode.
     */
    public byte[] generateId(ExpertDisplayModel.RequestContext req);

    /**
     * returns the content type indicator byte for this barcode (if any)
     */
    public byte getContentType();
}
