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
 * <p>Java class for FaultBaseOfGenerateCodeDIStatusCodeGenerateCodeDIFault7OYaozvH complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FaultBaseOfGenerateCodeDIStatusCodeGenerateCodeDIFault7OYaozvH"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ErrorCode" type="{http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.CodeDI.CodeDIFault}GenerateCodeDIStatusCode" minOccurs="0"/&gt;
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
@XmlType(name = "FaultBaseOfGenerateCodeDIStatusCodeGenerateCodeDIFault7OYaozvH", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    // Lists the subclass so JAXB knows GenerateCodeDIFault when it builds its context from this
    // base type.
    GenerateCodeDIFault.class
})
public class FaultBaseOfGenerateCodeDIStatusCodeGenerateCodeDIFault7OYaozvH {

    // Stays null when the optional ErrorCode element is absent; an unlisted string in the payload
    // does not map to any constant.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected GenerateCodeDIStatusCode errorCode;
    // Wrapped in JAXBElement so a missing element (null field) can be told apart from an element
    // that is present but nil or empty; the element namespace is the CodeDIFault one, not the
    // package default.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.CodeDI.CodeDIFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link GenerateCodeDIStatusCode }
     *     
     */
    public GenerateCodeDIStatusCode getErrorCode() {
        // May return null, because ErrorCode has minOccurs 0.
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link GenerateCodeDIStatusCode }
     *     
     */
    public void setErrorCode(GenerateCodeDIStatusCode value) {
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
        // Null means the element was absent; a non-null wrapper may still hold a null or empty
        // string.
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
        // To emit the element, pass a JAXBElement with the matching ErrorDescription QName;
        // passing null omits it.
        this.errorDescription = value;
    }

}
