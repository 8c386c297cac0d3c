/*
 * Holds shared string constants: two dotted property keys and four P_-prefixed parameter names.
 * Nothing here reads, checks or combines them; they only give callers one spelling.
 */
package ch.fendenix.tax.ge.pp.prefill;

public class PreFillConstants {

    /**
     * Property keys
     */
    public static final String PROPERTY_ANNEE = "AEL.AFC.P1.DECLAPP.ANNEE_PERIODE";
    public static final String PROPERTY_NO_CTR = "AEL.AFC.P1.DECLAPP.NUMERO_CONTRIBUABLE";

    /**
     * Prefill parameters
     */
    public static final String KEY_YEAR = "P_FISCAL_YEAR";
    public static final String KEY_NO_CTR = "P_NO_CTR";
    public static final String KEY_DATEGENERATION = "P_DATEGENERATION";
    public static final String KEY_VERSION = "P_VERSION";

}
