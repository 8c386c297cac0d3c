package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for UploadStatus complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="UploadStatus">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="CodeDI" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="ContribuableNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="DispatchDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 * &lt;element name="DispatchStatusCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="ID" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 * &lt;element name="Online" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 * &lt;element name="PJRequired" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 * &lt;element name="PJReturnedDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 * &lt;element name="ProcessStatusCode" minOccurs="0">
 * &lt;simpleType>&lt;list itemType="{http://www.w3.org/2001/XMLSchema}string"/>&lt;/simpleType>
 * &lt;/element>
 * &lt;element name="Signature" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="SignedDocHash" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="SuisseIDNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="UploadDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 * &lt;element name="UploadGuid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 * &lt;element name="UploadStatusCode" minOccurs="0">
 * &lt;simpleType>&lt;list itemType="{http://www.w3.org/2001/XMLSchema}string"/>&lt;/simpleType>
 * &lt;/element>
 * &lt;element name="Year" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadStatus", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", propOrder = {
        "codeDI", "contribuableNumber", "dispatchDate", "dispatchStatusCode", "id", "online", "pjRequired",
        "pjReturnedDate", "processStatusCode", "signature", "signedDocHash", "suisseIDNumber", "uploadDate",
        "uploadGuid", "uploadStatusCode", "year" })
public class UploadStatus {

    // Fields in this class are bound to the entities namespace, not the package default set in
    // package-info, so each reference names it explicitly.
    @XmlElementRef(name = "CodeDI", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> codeDI;
    @XmlElementRef(name = "ContribuableNumber", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;
    // Held as XMLGregorianCalendar so the timezone given in the message, or its absence, is kept
    // as written.
    @XmlElement(name = "DispatchDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dispatchDate;
    // Bound as an xs:string in XML but held as the DispatchStatusCode type, so a value in the
    // message with no matching constant cannot be mapped to it.
    @XmlElement(name = "DispatchStatusCode")
    @XmlSchemaType(name = "string")
    protected DispatchStatusCode dispatchStatusCode;
    @XmlElement(name = "ID")
    protected Integer id;
    // Online, PJRequired and PJReturnedDate are wrapped in JAXBElement so an element sent as nil
    // is kept apart from one that is missing.
    @XmlElementRef(name = "Online", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<Boolean> online;
    @XmlElementRef(name = "PJRequired", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<Boolean> pjRequired;
    @XmlElementRef(name = "PJReturnedDate", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<XMLGregorianCalendar> pjReturnedDate;
    // @XmlList puts all items in one element as a space-separated string, so an item containing a
    // space comes back as two items; for example "A B" and "C" are written as "A B C" and read
    // back as three items.
    @XmlList
    @XmlElement(name = "ProcessStatusCode")
    protected List<String> processStatusCode;
    @XmlElementRef(name = "Signature", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> signature;
    @XmlElementRef(name = "SignedDocHash", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> signedDocHash;
    @XmlElementRef(name = "SuisseIDNumber", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> suisseIDNumber;
    @XmlElement(name = "UploadDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar uploadDate;
    @XmlElementRef(name = "UploadGuid", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", type = JAXBElement.class, required = false)
    protected JAXBElement<String> uploadGuid;
    // Same space-separated single-element encoding as processStatusCode; items must not contain
    // whitespace.
    @XmlList
    @XmlElement(name = "UploadStatusCode")
    protected List<String> uploadStatusCode;
    // Null when Year was absent from the message.
    @XmlElement(name = "Year")
    protected Integer year;

    /**
     * Gets the value of the codeDI property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getCodeDI() {
        return codeDI;
    }

    /**
     * Sets the value of the codeDI property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setCodeDI(JAXBElement<String> value) {
        this.codeDI = value;
    }

    /**
     * Gets the value of the contribuableNumber property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

    /**
     * Sets the value of the contribuableNumber property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

    /**
     * Gets the value of the dispatchDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getDispatchDate() {
        return dispatchDate;
    }

    /**
     * Sets the value of the dispatchDate property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setDispatchDate(XMLGregorianCalendar value) {
        this.dispatchDate = value;
    }

    /**
     * Gets the value of the dispatchStatusCode property.
     * 
     * @return possible object is {@link DispatchStatusCode }
     * 
     */
    public DispatchStatusCode getDispatchStatusCode() {
        return dispatchStatusCode;
    }

    /**
     * Sets the value of the dispatchStatusCode property.
     * 
     * @param value allowed object is {@link DispatchStatusCode }
     * 
     */
    public void setDispatchStatusCode(DispatchStatusCode value) {
        this.dispatchStatusCode = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getID() {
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
     * Gets the value of the online property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    public JAXBElement<Boolean> getOnline() {
        return online;
    }

    /**
     * Sets the value of the online property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    public void setOnline(JAXBElement<Boolean> value) {
        this.online = value;
    }

    /**
     * Gets the value of the pjRequired property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    public JAXBElement<Boolean> getPJRequired() {
        return pjRequired;
    }

    /**
     * Sets the value of the pjRequired property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    public void setPJRequired(JAXBElement<Boolean> value) {
        this.pjRequired = value;
    }

    /**
     * Gets the value of the pjReturnedDate property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     * 
     */
    public JAXBElement<XMLGregorianCalendar> getPJReturnedDate() {
        return pjReturnedDate;
    }

    /**
     * Sets the value of the pjReturnedDate property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     * 
     */
    public void setPJReturnedDate(JAXBElement<XMLGregorianCalendar> value) {
        this.pjReturnedDate = value;
    }

    /**
     * Gets the value of the processStatusCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the processStatusCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getProcessStatusCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getProcessStatusCode() {
        // Created lazily, so this getter never returns null and there is no setter; an empty list
        // and an absent element look the same to callers.
        if (processStatusCode == null) {
            processStatusCode = new ArrayList<String>();
        }
        // The live list is returned; adding to or clearing it changes what this object will
        // marshal.
        return this.processStatusCode;
    }

    /**
     * Gets the value of the signature property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setSignature(JAXBElement<String> value) {
        this.signature = value;
    }

    /**
     * Gets the value of the signedDocHash property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getSignedDocHash() {
        return signedDocHash;
    }

    /**
     * Sets the value of the signedDocHash property.
     * 
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public void setSignedDocHash(JAXBElement<String> value) {
        this.signedDocHash = value;
    }

    /**
     * Gets the value of the suisseIDNumber property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    public JAXBElement<String> getSuisseIDNumber() {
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

    /**
     * Gets the value of the uploadDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getUploadDate() {
        return uploadDate;
    }

    /**
     * Sets the value of the uploadDate property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setUploadDate(XMLGregorianCalendar value) {
        this.uploadDate = value;
    }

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
     * Gets the value of the uploadStatusCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the uploadStatusCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUploadStatusCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getUploadStatusCode() {
        // Same lazy creation as processStatusCode: never null, and an empty list stands for a
        // missing element.
        if (uploadStatusCode == null) {
            uploadStatusCode = new ArrayList<String>();
        }
        // Returns the backing list, not a copy.
        return this.uploadStatusCode;
    }

    /**
     * Gets the value of the year property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Sets the value of the year property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setYear(Integer value) {
        this.year = value;
    }

}
