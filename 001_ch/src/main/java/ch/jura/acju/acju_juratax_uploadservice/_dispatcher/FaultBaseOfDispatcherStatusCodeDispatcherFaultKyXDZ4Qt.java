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
 * Base for DispatcherFault; element order ErrorCode then ErrorDescription follows propOrder and
 * must match the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4qt", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    DispatcherFault.class
})
public class FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4Qt {

    // Carries one DispatcherStatusCode as its string value; an unknown string from the service
    // cannot be mapped to a constant.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected DispatcherStatusCode errorCode;
    // JAXBElement distinguishes a missing ErrorDescription (null field) from an explicitly nil
    // one.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link DispatcherStatusCode }
     *     
     */
    public DispatcherStatusCode getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link DispatcherStatusCode }
     *     
     */
    public void setErrorCode(DispatcherStatusCode value) {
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
