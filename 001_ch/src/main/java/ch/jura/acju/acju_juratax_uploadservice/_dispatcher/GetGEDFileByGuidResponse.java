package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper; the single result element sits in the DispatcherService namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getGEDFileByGuidResult"
})
@XmlRootElement(name = "GetGEDFileByGuidResponse")
public class GetGEDFileByGuidResponse {

    // May be null when the element is missing; unwrap with getValue only after checking it, then
    // check the GEDFile status.
    @XmlElementRef(name = "GetGEDFileByGuidResult", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<GEDFile> getGEDFileByGuidResult;

    /**
     * Gets the value of the getGEDFileByGuidResult property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link GEDFile }{@code >}
     *     
     */
    public JAXBElement<GEDFile> getGetGEDFileByGuidResult() {
        return getGEDFileByGuidResult;
    }

    /**
     * Sets the value of the getGEDFileByGuidResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link GEDFile }{@code >}
     *     
     */
    public void setGetGEDFileByGuidResult(JAXBElement<GEDFile> value) {
        this.getGEDFileByGuidResult = value;
    }

}
