package org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GenerateCodeDIStatusCode.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="GenerateCodeDIStatusCode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Ok"/>
 *     &lt;enumeration value="ParameterError"/>
 *     &lt;enumeration value="GenarateDINumberError"/>
 *     &lt;enumeration value="InternalError"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "GenerateCodeDIStatusCode")
@XmlEnum
public enum GenerateCodeDIStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    /**
     * The wire string is spelled "Genarate" exactly as in the schema; changing the spelling would
     * break the mapping in both directions.
     */
    @XmlEnumValue("GenarateDINumberError")
    GENARATE_DI_NUMBER_ERROR("GenarateDINumberError"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    /**
     * Holds the schema string that value() returns and fromValue matches against.
     */
    private final String value;

    GenerateCodeDIStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; for example "GenarateDINumberError" must keep its
     * spelling as is. Null or unknown input throws IllegalArgumentException.
     */
    public static GenerateCodeDIStatusCode fromValue(String v) {
        for (GenerateCodeDIStatusCode c: GenerateCodeDIStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
