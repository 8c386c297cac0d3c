/*
 * Maps the five VerifyCodeDI status-code strings to enum constants for JAXB. The value method
 * gives the string of a constant, and fromValue gives the constant of a string.
 */
package org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VerifyCodeDIStatusCode, with the values of its HasCodeDI sibling.
 */
@XmlType(name = "VerifyCodeDIStatusCode")
@XmlEnum
public enum VerifyCodeDIStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    @XmlEnumValue("VerifyCodeDIError")
    VERIFY_CODE_DI_ERROR("VerifyCodeDIError"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    private final String value;

    VerifyCodeDIStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive linear scan. "VerifyCodeDIError" gives VERIFY_CODE_DI_ERROR, while null or
     * any unlisted string throws IllegalArgumentException carrying the input.
     */
    public static VerifyCodeDIStatusCode fromValue(String v) {
        for (VerifyCodeDIStatusCode c: VerifyCodeDIStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
