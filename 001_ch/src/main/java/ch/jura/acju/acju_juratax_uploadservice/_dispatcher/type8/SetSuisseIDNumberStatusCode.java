/*
 * Maps the five status-code strings of the SetSuisseIDNumber fault to enum constants for JAXB,
 * which reads and writes the XmlEnumValue strings. The value and fromValue methods convert between
 * the two forms the same way.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SetSuisseIDNumberStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.SetSuisseIDNumberFault")
@XmlEnum
public enum SetSuisseIDNumberStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("ParameterError")
    PARAMETER_ERROR("ParameterError"),
    @XmlEnumValue("SetSuisseIDNumberError")
    SET_SUISSE_ID_NUMBER_ERROR("SetSuisseIDNumberError"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    private final String value;

    SetSuisseIDNumberStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order and compares case-sensitively. "Ok" gives OK, while "ok", an
     * unknown string or null matches nothing and throws IllegalArgumentException with the input as
     * message.
     */
    public static SetSuisseIDNumberStatusCode fromValue(String v) {
        for (SetSuisseIDNumberStatusCode c: SetSuisseIDNumberStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
