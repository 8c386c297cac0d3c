package ch.admin.estv.xmlns.ictax._1_2_0.kursliste_service;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Special treatments or remarks regarding the exchange rate data.
 * 
 * <p>Java class for remarkType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="remarkType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *     &lt;enumeration value="ERROR.DIFFQUOTATION"/>
 *     &lt;enumeration value="ERROR.INACTIVE"/>
 *     &lt;enumeration value="ERROR.MISSDISRATE"/>
 *     &lt;enumeration value="ERROR.MISSEXRATE"/>
 *     &lt;enumeration value="ERROR.MISSNOMINAL"/>
 *     &lt;enumeration value="'ERROR.MISSPURRATE"/>
 *     &lt;enumeration value="ERROR.MISSBFP"/>
 *     &lt;enumeration value="ERROR.NOBFP"/>
 *     &lt;enumeration value="ERROR.NOTDISPLAYONLINE"/>
 *     &lt;enumeration value="WARNING.ACCRUEDINTEREST"/>
 *     &lt;enumeration value="WARNING.ACCRUEDINTERESTFLAT"/>
 *     &lt;enumeration value="WARNING.DIFFEXRATEBFP"/>
 *     &lt;enumeration value="WARNING.DIFFEXRATESRC"/>
 *     &lt;enumeration value="WARNING.DIFFQUOTATION"/>
 *     &lt;enumeration value="WARNING.EARNINGNEGATIVE"/>
 *     &lt;enumeration value="WARNING.EARNINGNEXTYEAR"/>
 *     &lt;enumeration value="WARNING.EARNINGTRANSACTION"/>
 *     &lt;enumeration value="WARNING.INTERNALUSE"/>
 *     &lt;enumeration value="WARNING.NOTSUPPORTED"/>
 *     &lt;enumeration value="WARNING.ORIGINALDISCOUNT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "remarkType")
@XmlEnum
public enum RemarkType {


    /**
     * The exchange rate differs from the last valid quotation due to different number of analysed instuments. Please check.
     * 
     */
    @XmlEnumValue("ERROR.DIFFQUOTATION")
    ERROR_DIFFQUOTATION("ERROR.DIFFQUOTATION"),

    /**
     * The exchange rate is inactive.
     * 
     */
    @XmlEnumValue("ERROR.INACTIVE")
    ERROR_INACTIVE("ERROR.INACTIVE"),

    /**
     * The exchange rate is missing regarding the discount/premium rate (variable yield securities).
     * 
     */
    @XmlEnumValue("ERROR.MISSDISRATE")
    ERROR_MISSDISRATE("ERROR.MISSDISRATE"),

    /**
     * The officially published exchange rate is missing (valuta date).
     * 
     */
    @XmlEnumValue("ERROR.MISSEXRATE")
    ERROR_MISSEXRATE("ERROR.MISSEXRATE"),

    /**
     * The exchange rate is missing regarding the nominal value.
     * 
     */
    @XmlEnumValue("ERROR.MISSNOMINAL")
    ERROR_MISSNOMINAL("ERROR.MISSNOMINAL"),

    /**
     * The exchange rate is missing regarding the purchasing price.
     * 
     */
    @XmlEnumValue("'ERROR.MISSPURRATE")
    ERROR_MISSPURRATE("'ERROR.MISSPURRATE"),

    /**
     * The exchange rate is missing regarding the weighted purchase price.
     * 
     */
    @XmlEnumValue("ERROR.MISSBFP")
    ERROR_MISSBFP("ERROR.MISSBFP"),

    /**
     * No exchange rate is available for the weighted purchase price but this location requires a weighted purchase price.
     * 
     */
    @XmlEnumValue("ERROR.NOBFP")
    ERROR_NOBFP("ERROR.NOBFP"),

    /**
     * The exchange rate is not ­available for the online tax return but is available for the forms.
     * 
     */
    @XmlEnumValue("ERROR.NOTDISPLAYONLINE")
    ERROR_NOTDISPLAYONLINE("ERROR.NOTDISPLAYONLINE"),

    /**
     * The accrued interest was converted with an exchange rate differing from the graduated interest rate. The conversion was done using the exchange rate for the security.
     * 
     */
    @XmlEnumValue("WARNING.ACCRUEDINTEREST")
    WARNING_ACCRUEDINTEREST("WARNING.ACCRUEDINTEREST"),

    /**
     * The accrued interest was converted using the exchange rate for the security. No graduated interest rate was available.
     * 
     */
    @XmlEnumValue("WARNING.ACCRUEDINTERESTFLAT")
    WARNING_ACCRUEDINTERESTFLAT("WARNING.ACCRUEDINTERESTFLAT"),

    /**
     * The purchase price in foreign currency was converted with an exchange rate different from the weighted purchase price.
     * 
     */
    @XmlEnumValue("WARNING.DIFFEXRATEBFP")
    WARNING_DIFFEXRATEBFP("WARNING.DIFFEXRATEBFP"),

    /**
     * The exchange rate differs from the officially published exchange rate. Please check.
     * 
     */
    @XmlEnumValue("WARNING.DIFFEXRATESRC")
    WARNING_DIFFEXRATESRC("WARNING.DIFFEXRATESRC"),

    /**
     * The exchange rate differs from the last valid quotation. Please check.
     * 
     */
    @XmlEnumValue("WARNING.DIFFQUOTATION")
    WARNING_DIFFQUOTATION("WARNING.DIFFQUOTATION"),

    /**
     * The earning in foreign currency is negative due to an (partial) capital repayment.
     * 
     */
    @XmlEnumValue("WARNING.EARNINGNEGATIVE")
    WARNING_EARNINGNEGATIVE("WARNING.EARNINGNEGATIVE"),

    /**
     * The earning in foreign currency is dated next year. Please check.
     * 
     */
    @XmlEnumValue("WARNING.EARNINGNEXTYEAR")
    WARNING_EARNINGNEXTYEAR("WARNING.EARNINGNEXTYEAR"),

    /**
     * Currency rate were used for earning conversion, currency not necessarily documented.
     * 
     */
    @XmlEnumValue("WARNING.EARNINGTRANSACTION")
    WARNING_EARNINGTRANSACTION("WARNING.EARNINGTRANSACTION"),

    /**
     * For internal use only.
     * 
     */
    @XmlEnumValue("WARNING.INTERNALUSE")
    WARNING_INTERNALUSE("WARNING.INTERNALUSE"),

    /**
     * This currency respectively this transaction type is currently not supported.
     * 
     */
    @XmlEnumValue("WARNING.NOTSUPPORTED")
    WARNING_NOTSUPPORTED("WARNING.NOTSUPPORTED"),

    /**
     * The discount is based on the original price (interest) and not the total amount in foreign currency.
     * 
     */
    @XmlEnumValue("WARNING.ORIGINALDISCOUNT")
    WARNING_ORIGINALDISCOUNT("WARNING.ORIGINALDISCOUNT");
    private final String value;

    /**
     * Only the constants above call this constructor, so every instance carries a non-null token.
     */
    RemarkType(String v) {
        value = v;
    }

    /**
     * Returns the XML token, for example "WARNING.DIFFQUOTATION" for WARNING_DIFFQUOTATION. Use
     * this rather than name(), which returns the underscored Java name.
     */
    public String value() {
        return value;
    }

    /**
     * Maps an XML token back to its constant by exact, case-sensitive comparison with value. It
     * does a linear scan over all twenty constants, which is cheap at this size. The token must
     * match character for character, including any leading punctuation stored in value.
     */
    public static RemarkType fromValue(String v) {
        for (RemarkType c: RemarkType.values()) {
            // Comparing with c.value.equals(v) means a null argument simply matches nothing, so it
            // ends in the exception below rather than a NullPointerException here.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown, differently cased or null tokens all throw, with the offending token as the
        // message. Callers that must tolerate new remark codes from a newer schema need to catch
        // this.
        throw new IllegalArgumentException(v);
    }

}
