/*
 * Maps dispatch status strings from the data-access entities namespace to constants, with value()
 * for writing and fromValue for reading.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DispatchStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities")
@XmlEnum
public enum DispatchStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("NotDispatched")
    NOT_DISPATCHED("NotDispatched"),
    @XmlEnumValue("Success")
    SUCCESS("Success"),
    @XmlEnumValue("Error")
    ERROR("Error"),
    @XmlEnumValue("Started")
    STARTED("Started");
    /**
     * The XML spelling, which differs from the constant name; for example, STARTED maps to
     * "Started".
     */
    private final String value;

    DispatchStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive search: fromValue("NotDispatched") gives NOT_DISPATCHED, whereas
     * "NOT_DISPATCHED", an unlisted name or null throws IllegalArgumentException.
     */
    public static DispatchStatusCode fromValue(String v) {
        for (DispatchStatusCode c: DispatchStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
