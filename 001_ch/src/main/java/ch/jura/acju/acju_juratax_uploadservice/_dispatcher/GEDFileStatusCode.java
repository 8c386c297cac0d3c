/*
 * JAXB enum for the Status element of GEDFile, with the exact XML strings kept as value and
 * resolved back by fromValue.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GEDFileStatusCode", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher")
@XmlEnum
public enum GEDFileStatusCode {

    @XmlEnumValue("UploadStatusNotFound")
    UPLOAD_STATUS_NOT_FOUND("UploadStatusNotFound"),
    @XmlEnumValue("EmptyDocumentList")
    EMPTY_DOCUMENT_LIST("EmptyDocumentList"),
    @XmlEnumValue("DocumentNotFound")
    DOCUMENT_NOT_FOUND("DocumentNotFound"),
    @XmlEnumValue("Success")
    SUCCESS("Success");
    private final String value;

    GEDFileStatusCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML string case-sensitively: fromValue("Success") gives SUCCESS, while any other
     * spelling or null throws IllegalArgumentException.
     */
    public static GEDFileStatusCode fromValue(String v) {
        for (GEDFileStatusCode c: GEDFileStatusCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
