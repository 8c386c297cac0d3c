package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A file returned by the dispatcher; Status reports whether FileArray and FileName were found, so
 * check it before reading the content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GEDFile", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", propOrder = {
    "fileArray",
    "fileName",
    "status"
})
public class GEDFile {

    // File content as bytes, carried base64-encoded in the XML; may be null or nil, for instance
    // when the status is not SUCCESS.
    @XmlElementRef(name = "FileArray", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> fileArray;
    // Optional name wrapped in JAXBElement; null when the element was not sent.
    @XmlElementRef(name = "FileName", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", type = JAXBElement.class, required = false)
    protected JAXBElement<String> fileName;
    // Written as the enum's wire string; set status to one of the GEDFileStatusCode constants.
    @XmlElement(name = "Status")
    @XmlSchemaType(name = "string")
    protected GEDFileStatusCode status;

    /**
     * Gets the value of the fileArray property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public JAXBElement<byte[]> getFileArray() {
        return fileArray;
    }

    /**
     * Sets the value of the fileArray property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link byte[]}{@code >}
     *     
     */
    public void setFileArray(JAXBElement<byte[]> value) {
        this.fileArray = value;
    }

    /**
     * Gets the value of the fileName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setFileName(JAXBElement<String> value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link GEDFileStatusCode }
     *     
     */
    public GEDFileStatusCode getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link GEDFileStatusCode }
     *     
     */
    public void setStatus(GEDFileStatusCode value) {
        this.status = value;
    }

}
