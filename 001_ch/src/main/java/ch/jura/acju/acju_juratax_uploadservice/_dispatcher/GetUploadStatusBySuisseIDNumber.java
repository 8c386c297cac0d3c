package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for GetUploadStatusBySuisseIDNumber with a single optional identifier element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "suisseIDNumber"
})
@XmlRootElement(name = "GetUploadStatusBySuisseIDNumber")
public class GetUploadStatusBySuisseIDNumber {

    // A null field omits the element; a JAXBElement with nil value sends it as nil instead.
    @XmlElementRef(name = "suisseIDNumber", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> suisseIDNumber;

    /**
     * Ruft den Wert der suisseIDNumber-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSuisseIDNumber() {
        return suisseIDNumber;
    }

    /**
     * Legt den Wert der suisseIDNumber-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSuisseIDNumber(JAXBElement<String> value) {
        this.suisseIDNumber = value;
    }

}
