/*
 * Closed set of GetToken status values, each one tied to its exact wire string through
 * @XmlEnumValue and the value field.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetTokenStatusCode")
@XmlEnum
public enum GetTokenStatusCode {


    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),

    @XmlEnumValue("Ok")
    OK("Ok"),

    @XmlEnumValue("BadUserName")
    BAD_USER_NAME("BadUserName"),

    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),

    @XmlEnumValue("TokenGenerationError")
    TOKEN_GENERATION_ERROR("TokenGenerationError"),

    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    private final String value;

    GetTokenStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order using case-sensitive equals, so "BadUserName" yields
     * BAD_USER_NAME, while "badusername", null or any unlisted text throws
     * IllegalArgumentException.
     */
    public static GetTokenStatusCode fromValue(String v) {
        for (GetTokenStatusCode c: GetTokenStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
