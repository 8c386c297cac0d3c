package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Shared base for AuditOperationsFault; propOrder fixes ErrorCode before ErrorDescription in the
 * XML, and XmlSeeAlso lets JAXB know the subclass.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUem", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    AuditOperationsFault.class
})
public class FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUem {

    // Serialised as a plain string holding the enum's wire value; absent in the XML means null
    // here.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected AuditOperationsStatusCode errorCode;
    // Wrapped in JAXBElement so an absent element (null field) can be told apart from one sent as
    // nil.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link AuditOperationsStatusCode }
     *     
     */
    public AuditOperationsStatusCode getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link AuditOperationsStatusCode }
     *     
     */
    public void setErrorCode(AuditOperationsStatusCode value) {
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
        this.errorDescription = value;
    }

}
