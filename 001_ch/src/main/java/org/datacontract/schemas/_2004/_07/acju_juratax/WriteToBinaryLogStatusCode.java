package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WriteToBinaryLogStatusCode.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WriteToBinaryLogStatusCode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Ok"/>
 *     &lt;enumeration value="BadOrExpiredToken"/>
 *     &lt;enumeration value="ParameterError"/>
 *     &lt;enumeration value="InternalError"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "WriteToBinaryLogStatusCode")
@XmlEnum
public enum WriteToBinaryLogStatusCode {

    /**
     * The XmlEnumValue string is what JAXB reads and writes; it must stay equal to the constructor
     * argument so value() and fromValue agree.
     */
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("BadOrExpiredToken")
    BAD_OR_EXPIRED_TOKEN("BadOrExpiredToken"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    /**
     * Holds the schema string, for example "BadOrExpiredToken" for BAD_OR_EXPIRED_TOKEN.
     */
    private final String value;

    WriteToBinaryLogStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive wire string; a null or unlisted value throws
     * IllegalArgumentException rather than falling back to UNKNOWN.
     */
    public static WriteToBinaryLogStatusCode fromValue(String v) {
        for (WriteToBinaryLogStatusCode c: WriteToBinaryLogStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
