package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper carrying the optional GEDFile result of GetTemporaryFileByGuid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTemporaryFileByGuidResult"
})
@XmlRootElement(name = "GetTemporaryFileByGuidResponse")
public class GetTemporaryFileByGuidResponse {

    // Optional result; check the JAXBElement and its value for null, since either may be absent.
    @XmlElementRef(name = "GetTemporaryFileByGuidResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<GEDFile> getTemporaryFileByGuidResult;

    /**
     * Ruft den Wert der getTemporaryFileByGuidResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link GEDFile }{@code >}
     *     
     */
    public JAXBElement<GEDFile> getGetTemporaryFileByGuidResult() {
        return getTemporaryFileByGuidResult;
    }

    /**
     * Legt den Wert der getTemporaryFileByGuidResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link GEDFile }{@code >}
     *     
     */
    public void setGetTemporaryFileByGuidResult(JAXBElement<GEDFile> value) {
        this.getTemporaryFileByGuidResult = value;
    }

}
