package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3.PingFault;
import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3.PingStatusCode;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base for PingFault, whose types come from the type3 package; it shares the DispatcherFault
 * namespace with the dispatcher fault base.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfPingStatusCodePingFault_S_PjriToH", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    PingFault.class
})
public class FaultBaseOfPingStatusCodePingFaultSPjriToH {

    // Holds a PingStatusCode as its string form; null when ErrorCode is absent.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected PingStatusCode errorCode;
    // Optional element; a null field means it was absent, while a JAXBElement marked nil means it
    // was sent empty.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    /**
     * Gets the value of the errorCode property.
     * 
     * @return
     *     possible object is
     *     {@link PingStatusCode }
     *     
     */
    public PingStatusCode getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link PingStatusCode }
     *     
     */
    public void setErrorCode(PingStatusCode value) {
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
