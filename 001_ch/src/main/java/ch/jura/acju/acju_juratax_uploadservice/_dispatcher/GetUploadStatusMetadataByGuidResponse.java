package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper carrying the optional UploadMetadata for the requested guid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUploadStatusMetadataByGuidResult"
})
@XmlRootElement(name = "GetUploadStatusMetadataByGuidResponse")
public class GetUploadStatusMetadataByGuidResponse {

    // May be absent or nil; check the wrapper and getValue() before reading metadata.
    @XmlElementRef(name = "GetUploadStatusMetadataByGuidResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<UploadMetadata> getUploadStatusMetadataByGuidResult;

    /**
     * Ruft den Wert der getUploadStatusMetadataByGuidResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link UploadMetadata }{@code >}
     *     
     */
    public JAXBElement<UploadMetadata> getGetUploadStatusMetadataByGuidResult() {
        return getUploadStatusMetadataByGuidResult;
    }

    /**
     * Legt den Wert der getUploadStatusMetadataByGuidResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link UploadMetadata }{@code >}
     *     
     */
    public void setGetUploadStatusMetadataByGuidResult(JAXBElement<UploadMetadata> value) {
        this.getUploadStatusMetadataByGuidResult = value;
    }

}
