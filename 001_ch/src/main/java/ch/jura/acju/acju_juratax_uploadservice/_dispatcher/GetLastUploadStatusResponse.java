package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper whose single optional element carries the UploadStatus of the last upload.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getLastUploadStatusResult"
})
@XmlRootElement(name = "GetLastUploadStatusResponse")
public class GetLastUploadStatusResponse {

    // Result is wrapped in JAXBElement, so callers must check both the wrapper and its getValue()
    // for null before reading the status.
    @XmlElementRef(name = "GetLastUploadStatusResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<UploadStatus> getLastUploadStatusResult;

    /**
     * Ruft den Wert der getLastUploadStatusResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link UploadStatus }{@code >}
     *     
     */
    public JAXBElement<UploadStatus> getGetLastUploadStatusResult() {
        return getLastUploadStatusResult;
    }

    /**
     * Legt den Wert der getLastUploadStatusResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link UploadStatus }{@code >}
     *     
     */
    public void setGetLastUploadStatusResult(JAXBElement<UploadStatus> value) {
        this.getLastUploadStatusResult = value;
    }

}
