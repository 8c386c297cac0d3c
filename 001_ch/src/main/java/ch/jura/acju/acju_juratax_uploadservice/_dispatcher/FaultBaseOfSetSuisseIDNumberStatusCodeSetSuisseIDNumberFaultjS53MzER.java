package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8.SetSuisseIDNumberFault;
import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8.SetSuisseIDNumberStatusCode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base for SetSuisseIDNumberFault from type8; the XML type name keeps its underscores even though
 * the Java class name drops them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultj_S53mzER", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    SetSuisseIDNumberFault.class
})
public class FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzER {

    // Serialised as the string value of SetSuisseIDNumberStatusCode; null when the element is
    // missing.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected SetSuisseIDNumberStatusCode errorCode;
    // Optional; wrap values in JAXBElement so absent and nil stay distinct.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link SetSuisseIDNumberStatusCode }
     *     
     */
    public SetSuisseIDNumberStatusCode getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link SetSuisseIDNumberStatusCode }
     *     
     */
    public void setErrorCode(SetSuisseIDNumberStatusCode value) {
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
