/*
 * Closed set of Ping status values, each one bound to its exact wire string through @XmlEnumValue.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PingStatusCode")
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
     * Matches exactly and case-sensitively, so "InMaintenance" gives IN_MAINTENANCE, while
     * "inmaintenance", null or any unknown text throws IllegalArgumentException.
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
