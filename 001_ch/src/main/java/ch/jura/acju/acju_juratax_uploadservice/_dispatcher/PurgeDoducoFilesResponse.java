package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper with an optional string result from PurgeDoducoFiles.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "purgeDoducoFilesResult"
})
@XmlRootElement(name = "PurgeDoducoFilesResponse")
public class PurgeDoducoFilesResponse {

    // May be absent or nil; check both the wrapper and its value.
    @XmlElementRef(name = "PurgeDoducoFilesResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> purgeDoducoFilesResult;

    /**
     * Ruft den Wert der purgeDoducoFilesResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPurgeDoducoFilesResult() {
        return purgeDoducoFilesResult;
    }

    /**
     * Legt den Wert der purgeDoducoFilesResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPurgeDoducoFilesResult(JAXBElement<String> value) {
        this.purgeDoducoFilesResult = value;
    }

}
