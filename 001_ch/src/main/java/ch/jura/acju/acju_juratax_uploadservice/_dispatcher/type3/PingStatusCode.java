/*
 * Maps four XML string values to constants: value() gives the exact spelling written to XML, and
 * fromValue reverses it.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PingStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault")
@XmlEnum
public enum PingStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("InMaintenance")
    IN_MAINTENANCE("InMaintenance"),
    @XmlEnumValue("InternalError")
    INTERNAL_ERROR("InternalError");
    private final String value;

    PingStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan with case-sensitive equals, so "ok" does not match OK; a null argument also
     * falls through, since equals(null) is false, and ends in the exception.
     */
    public static PingStatusCode fromValue(String v) {
        for (PingStatusCode c: PingStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
