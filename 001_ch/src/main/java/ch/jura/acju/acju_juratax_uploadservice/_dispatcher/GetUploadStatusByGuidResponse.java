package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper carrying the optional UploadStatus found for the given guid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUploadStatusByGuidResult"
})
@XmlRootElement(name = "GetUploadStatusByGuidResponse")
public class GetUploadStatusByGuidResponse {

    // May be missing or nil; check both the wrapper and its value before use.
    @XmlElementRef(name = "GetUploadStatusByGuidResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<UploadStatus> getUploadStatusByGuidResult;

    /**
     * Ruft den Wert der getUploadStatusByGuidResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link UploadStatus }{@code >}
     *     
     */
    public JAXBElement<UploadStatus> getGetUploadStatusByGuidResult() {
        return getUploadStatusByGuidResult;
    }

    /**
     * Legt den Wert der getUploadStatusByGuidResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link UploadStatus }{@code >}
     *     
     */
    public void setGetUploadStatusByGuidResult(JAXBElement<UploadStatus> value) {
        this.getUploadStatusByGuidResult = value;
    }

}
