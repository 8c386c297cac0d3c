/*
 * Maps the six ValidateWithCodeDI status-code strings to enum constants for JAXB. The set matches
 * HasAlreadySubmittedStatusCode except for its own ValidateWithCodeDIError.
 */
package org.datacontract.schemas._2004._07.acju_juratax_uploadservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ValidateWithCodeDIStatusCode")
@XmlEnum
public enum ValidateWithCodeDIStatusCode {


    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),

    @XmlEnumValue("Ok")
    OK("Ok"),

    @XmlEnumValue("BadOrExpiredToken")
    BAD_OR_EXPIRED_TOKEN("BadOrExpiredToken"),

    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),

    @XmlEnumValue("ValidateWithCodeDIError")
    VALIDATE_WITH_CODE_DI_ERROR("ValidateWithCodeDIError"),

    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    /**
     * Each constant's wire string, identical to its XmlEnumValue so that value() and JAXB agree.
     */
    private final String value;

    ValidateWithCodeDIStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order and compares case-sensitively. Null, or an unknown string such
     * as "Error", throws IllegalArgumentException.
     */
    public static ValidateWithCodeDIStatusCode fromValue(String v) {
        for (ValidateWithCodeDIStatusCode c: ValidateWithCodeDIStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
