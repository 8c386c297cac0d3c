/*
 * JAXB-mapped fault body that pairs a PingStatusCode with an optional description, written in the
 * order ErrorCode, then ErrorDescription. PingFault extends it and has no fields of its own.
 * @XmlSeeAlso registers that subclass with any JAXB context built from this type.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfPingStatusCodePingFaultAv_PX2LSN", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    PingFault.class
})
public class FaultBaseOfPingStatusCodePingFaultAvPX2LSN {

    // Serialised as the enum's string value, and a null value means the ErrorCode element is left
    // out.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected PingStatusCode errorCode;
    // The JAXBElement wrapper lets an absent description (a null field) differ from a nil one.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public PingStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(PingStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
