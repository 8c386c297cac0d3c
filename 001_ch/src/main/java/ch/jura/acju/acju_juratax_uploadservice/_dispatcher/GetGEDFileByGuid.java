package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for the GetGEDFileByGuid operation; guid is written before fileType as propOrder
 * requires.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "guid",
    "fileType"
})
@XmlRootElement(name = "GetGEDFileByGuid")
public class GetGEDFileByGuid {

    // The guid sits in the service namespace and is optional; build it as a JAXBElement, not a
    // bare String.
    @XmlElementRef(name = "guid", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> guid;
    // Without an XmlElement name, JAXB uses the field name, so the element is written as fileType.
    @XmlSchemaType(name = "string")
    protected DispatcherFileType fileType;

    /**
     * Gets the value of the guid property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getGuid() {
        return guid;
    }

    /**
     * Sets the value of the guid property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setGuid(JAXBElement<String> value) {
        this.guid = value;
    }

    /**
     * Gets the value of the fileType property.
     * 
     * @return
     *     possible object is
     *     {@link DispatcherFileType }
     *     
     */
    public DispatcherFileType getFileType() {
        return fileType;
    }

    /**
     * Sets the value of the fileType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DispatcherFileType }
     *     
     */
    public void setFileType(DispatcherFileType value) {
        this.fileType = value;
    }

}
