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
 * &lt;element name="guid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="data" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 * &lt;element name="signatureID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "guid", "data", "signatureID" })
@XmlRootElement(name = "SetSignedPDFFile")
public class SetSignedPDFFile {

    // The namespace is given here explicitly because @XmlElementRef resolves the element by name
    // and namespace against a registered @XmlElementDecl; changing either breaks that lookup.
    @XmlElementRef(name = "guid", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> guid;
    // Wrapping the bytes in JAXBElement lets a null field omit the element while a JAXBElement
    // holding null can still be written as nil, two states a plain byte[] field cannot tell apart.
    @XmlElementRef(name = "data", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<byte[]> data;
    // Like guid and data, a null field means the element is left out of the request on
    // marshalling.
    @XmlElementRef(name = "signatureID", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> signatureID;

    /**
     * Gets the value of the guid property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getGuid() {
        // Returns the wrapper itself; callers read the text through getValue() and must check the
        // wrapper for null first.
        return guid;
    }

    /**
     * Sets the value of the guid property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setGuid(JAXBElement<String> value) {
        this.guid = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@code byte[]}{@code >}
     * 
     */
    public JAXBElement<byte[]> getData() {
        // The wrapped array is returned as held, so changing its bytes changes what this request
        // will send.
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@code byte[]}{@code >}
     * 
     */
    public void setData(JAXBElement<byte[]> value) {
        this.data = value;
    }

    /**
     * Gets the value of the signatureID property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getSignatureID() {
        return signatureID;
    }

    /**
     * Sets the value of the signatureID property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setSignatureID(JAXBElement<String> value) {
        this.signatureID = value;
    }

}
