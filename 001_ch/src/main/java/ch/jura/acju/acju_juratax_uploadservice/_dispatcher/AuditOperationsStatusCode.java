/*
 * Maps the audit status strings used on the wire to Java constants and back: value() gives the XML
 * text and fromValue parses it.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuditOperationsStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations")
@XmlEnum
public enum AuditOperationsStatusCode {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Ok")
    OK("Ok"),
    @XmlEnumValue("AuditInsertionError")
    AUDIT_INSERTION_ERROR("AuditInsertionError"),
    @XmlEnumValue("GetIpError")
    GET_IP_ERROR("GetIpError"),
    @XmlEnumValue("GetUserIdError")
    GET_USER_ID_ERROR("GetUserIdError");
    /**
     * Holds the exact string used in XML for this constant.
     */
    private final String value;

    AuditOperationsStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans every constant for an exact, case-sensitive match. For example, fromValue("Ok")
     * returns OK, while "ok" or null throws IllegalArgumentException carrying the input.
     */
    public static AuditOperationsStatusCode fromValue(String v) {
        for (AuditOperationsStatusCode c: AuditOperationsStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
