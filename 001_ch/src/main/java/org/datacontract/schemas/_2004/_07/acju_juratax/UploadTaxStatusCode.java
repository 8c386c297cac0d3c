/*
 * Closed set of eight UploadTax status values, each one mapped to its exact XML text through
 * @XmlEnumValue and the value field.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UploadTaxStatusCode")
@XmlEnum
public enum UploadTaxStatusCode {


    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),

    @XmlEnumValue("Ok")
    OK("Ok"),

    @XmlEnumValue("BadOrExpiredToken")
    BAD_OR_EXPIRED_TOKEN("BadOrExpiredToken"),

    @XmlEnumValue("BadOrWrongCheckSum")
    BAD_OR_WRONG_CHECK_SUM("BadOrWrongCheckSum"),

    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),

    @XmlEnumValue("UploadingTaxError")
    UPLOADING_TAX_ERROR("UploadingTaxError"),

    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError"),

    @XmlEnumValue("AlreadySubmitted")
    ALREADY_SUBMITTED("AlreadySubmitted");
    private final String value;

    UploadTaxStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Walks the constants in declaration order using case-sensitive equals, so "AlreadySubmitted"
     * returns ALREADY_SUBMITTED and "BadOrWrongCheckSum" returns BAD_OR_WRONG_CHECK_SUM. Any other
     * spelling, or null, throws IllegalArgumentException.
     */
    public static UploadTaxStatusCode fromValue(String v) {
        for (UploadTaxStatusCode c: UploadTaxStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
