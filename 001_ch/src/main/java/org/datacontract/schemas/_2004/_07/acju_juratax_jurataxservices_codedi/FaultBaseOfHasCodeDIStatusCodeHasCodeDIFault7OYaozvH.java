package org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FaultBaseOfHasCodeDIStatusCodeHasCodeDIFault7OYaozvH complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FaultBaseOfHasCodeDIStatusCodeHasCodeDIFault7OYaozvH"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ErrorCode" type="{http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.CodeDI.CodeDIFault}HasCodeDIStatusCode" minOccurs="0"/&gt;
 *         &lt;element name="ErrorDescription" type="{http://schemas.microsoft.com/2003/10/Serialization/}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfHasCodeDIStatusCodeHasCodeDIFault7OYaozvH", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    // Lists the subclass so JAXB knows HasCodeDIFault when it builds its context from this base
    // type.
    HasCodeDIFault.class
})
public class FaultBaseOfHasCodeDIStatusCodeHasCodeDIFault7OYaozvH {

    // Stays null when the optional ErrorCode element is absent; strings outside
    // HasCodeDIStatusCode have no constant.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected HasCodeDIStatusCode errorCode;
    // JAXBElement lets an absent element (null field) be told apart from a present nil or empty
    // one; it uses the CodeDIFault namespace.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.CodeDI.CodeDIFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link HasCodeDIStatusCode }
     *     
     */
    public HasCodeDIStatusCode getErrorCode() {
        // May return null, because ErrorCode has minOccurs 0.
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link HasCodeDIStatusCode }
     *     
     */
    public void setErrorCode(HasCodeDIStatusCode value) {
        this.errorCode = value;
    }

    /**
     * Gets the value of the errorDescription property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getErrorDescription() {
        // Null means the element was absent; a non-null wrapper may still carry a null or empty
        // value.
        return errorDescription;
    }

    /**
     * Sets the value of the errorDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setErrorDescription(JAXBElement<String> value) {
        // The wrapper must carry the ErrorDescription QName in the CodeDIFault namespace; null
        // omits the element.
        this.errorDescription = value;
    }

}
