package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for UploadMetadata complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="UploadMetadata">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="AllPJEReturned" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 * &lt;element name="Email" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="Fullname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="ID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 * &lt;element name="UploadStatusID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadMetadata", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", propOrder = {
        "allPJEReturned", "email", "fullname", "id", "uploadStatusID" })
public class UploadMetadata {

    // Plain @XmlElement on a Boolean: an absent element reads back as null, but null cannot be
    // told apart from an explicit nil.
    @XmlElement(name = "AllPJEReturned")
    protected Boolean allPJEReturned;
    // Email and Fullname use @XmlElementRef in the entities namespace rather than the package's
    // default namespace, so the namespace must stay in step with the declared element.
    @XmlElementRef(name = "Email", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> email;
    @XmlElementRef(name = "Fullname", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> fullname;
    // The Java field is named id while the XML element is ID; the propOrder entry uses the field
    // name, not the element name.
    @XmlElement(name = "ID")
    protected Integer id;
    @XmlElement(name = "UploadStatusID")
    protected Integer uploadStatusID;

    /**
     * Gets the value of the allPJEReturned property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isAllPJEReturned() {
        return allPJEReturned;
    }

    /**
     * Sets the value of the allPJEReturned property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setAllPJEReturned(Boolean value) {
        this.allPJEReturned = value;
    }

    /**
     * Gets the value of the email property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setEmail(JAXBElement<String> value) {
        this.email = value;
    }

    /**
     * Gets the value of the fullname property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getFullname() {
        return fullname;
    }

    /**
     * Sets the value of the fullname property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setFullname(JAXBElement<String> value) {
        this.fullname = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getID() {
        // Returns null when ID was absent; unboxing to int without a check throws.
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setID(Integer value) {
        this.id = value;
    }

    /**
     * Gets the value of the uploadStatusID property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getUploadStatusID() {
        return uploadStatusID;
    }

    /**
     * Sets the value of the uploadStatusID property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setUploadStatusID(Integer value) {
        this.uploadStatusID = value;
    }

}
