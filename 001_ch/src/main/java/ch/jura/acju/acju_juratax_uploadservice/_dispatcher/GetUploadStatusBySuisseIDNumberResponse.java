package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper; unlike the other status lookups this returns a collection of statuses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUploadStatusBySuisseIDNumberResult"
})
@XmlRootElement(name = "GetUploadStatusBySuisseIDNumberResponse")
public class GetUploadStatusBySuisseIDNumberResponse {

    // The ArrayOfUploadStatus wrapper itself may be absent or nil, so an empty result and a
    // missing one need separate handling.
    @XmlElementRef(name = "GetUploadStatusBySuisseIDNumberResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfUploadStatus> getUploadStatusBySuisseIDNumberResult;

    /**
     * Ruft den Wert der getUploadStatusBySuisseIDNumberResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUploadStatus }{@code >}
     *     
     */
    public JAXBElement<ArrayOfUploadStatus> getGetUploadStatusBySuisseIDNumberResult() {
        return getUploadStatusBySuisseIDNumberResult;
    }

    /**
     * Legt den Wert der getUploadStatusBySuisseIDNumberResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfUploadStatus }{@code >}
     *     
     */
    public void setGetUploadStatusBySuisseIDNumberResult(JAXBElement<ArrayOfUploadStatus> value) {
        this.getUploadStatusBySuisseIDNumberResult = value;
    }

}
