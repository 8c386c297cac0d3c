package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="uploadGuid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="suisseIDNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "uploadGuid", "suisseIDNumber" })
@XmlRootElement(name = "SetSuisseIDNumber")
public class SetSuisseIDNumber {

    // Both fields reference elements in the dispatcher service namespace; name and namespace must
    // match a declared element for JAXB to bind them.
    @XmlElementRef(name = "uploadGuid", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> uploadGuid;
    // A null field omits suisseIDNumber from the request entirely; a wrapper holding null is a
    // different, explicit state.
    @XmlElementRef(name = "suisseIDNumber", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> suisseIDNumber;

    /**
     * Gets the value of the uploadGuid property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getUploadGuid() {
        return uploadGuid;
    }

    /**
     * Sets the value of the uploadGuid property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setUploadGuid(JAXBElement<String> value) {
        this.uploadGuid = value;
    }

    /**
     * Gets the value of the suisseIDNumber property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getSuisseIDNumber() {
        // Callers must check both the wrapper and its getValue() for null, since either level may
        // be empty.
        return suisseIDNumber;
    }

    /**
     * Sets the value of the suisseIDNumber property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setSuisseIDNumber(JAXBElement<String> value) {
        this.suisseIDNumber = value;
    }

}
