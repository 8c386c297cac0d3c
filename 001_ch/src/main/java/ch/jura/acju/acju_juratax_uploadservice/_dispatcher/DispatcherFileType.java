/*
 * Maps the three dispatcher file kinds between their XML strings and Java constants. JAXB uses the
 * @XmlEnumValue strings, while fromValue does the same lookup by hand with an exact,
 * case-sensitive match.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DispatcherFileType", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher")
@XmlEnum
public enum DispatcherFileType {

    @XmlEnumValue("Tax")
    TAX("Tax"),
    @XmlEnumValue("Pdf")
    PDF("Pdf"),
    @XmlEnumValue("PJEListReturned")
    PJE_LIST_RETURNED("PJEListReturned");
    private final String value;

    DispatcherFileType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DispatcherFileType fromValue(String v) {
        for (DispatcherFileType c: DispatcherFileType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for any unmatched string, for example "pdf" or null, since equals is
        // case-sensitive and never matches null.
        throw new IllegalArgumentException(v);
    }

}
