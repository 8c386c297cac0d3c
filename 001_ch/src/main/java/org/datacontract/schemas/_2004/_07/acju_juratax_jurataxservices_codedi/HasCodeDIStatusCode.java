package org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for HasCodeDIStatusCode.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="HasCodeDIStatusCode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Ok"/>
 *     &lt;enumeration value="ParameterError"/>
 *     &lt;enumeration value="HasCodeDIError"/>
 *     &lt;enumeration value="InternalError"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "HasCodeDIStatusCode")
@XmlEnum
public enum HasCodeDIStatusCode {

    /**
     * Each XmlEnumValue must equal its constructor argument so that JAXB binding and fromValue
     * stay consistent.
     */
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    @XmlEnumValue("HasCodeDIError")
    HAS_CODE_DI_ERROR("HasCodeDIError"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    /**
     * Holds the schema string, for example "HasCodeDIError" for HAS_CODE_DI_ERROR.
     */
    private final String value;

    HasCodeDIStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup; null or unlisted strings throw IllegalArgumentException
     * instead of mapping to UNKNOWN.
     */
    public static HasCodeDIStatusCode fromValue(String v) {
        for (HasCodeDIStatusCode c: HasCodeDIStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
