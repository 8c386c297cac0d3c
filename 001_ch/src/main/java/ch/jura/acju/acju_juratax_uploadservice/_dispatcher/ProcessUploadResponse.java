package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper carrying the DispatcherStatusCode produced by ProcessUpload.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "processUploadResult"
})
@XmlRootElement(name = "ProcessUploadResponse")
public class ProcessUploadResponse {

    // Serialized as the enum's schema string; a null field means no result element was received.
    @XmlElement(name = "ProcessUploadResult")
    @XmlSchemaType(name = "string")
    protected DispatcherStatusCode processUploadResult;

    /**
     * Ruft den Wert der processUploadResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link DispatcherStatusCode }
     *     
     */
    public DispatcherStatusCode getProcessUploadResult() {
        return processUploadResult;
    }

    /**
     * Legt den Wert der processUploadResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DispatcherStatusCode }
     *     
     */
    public void setProcessUploadResult(DispatcherStatusCode value) {
        this.processUploadResult = value;
    }

}
