/*
 * JAXB-mapped fault body that holds a WriteToBinaryLogStatusCode and an optional description,
 * written in propOrder as ErrorCode then ErrorDescription. WriteToBinaryLogFault subclasses it
 * without adding fields. @XmlSeeAlso ensures that a JAXB context built for this base also knows
 * the subclass, so the subclass can be read and written.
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
@XmlType(name = "FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAv_PX2LSN", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    WriteToBinaryLogFault.class
})
public class FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN {

    // Sent as the enum constant's string value, and a null code leaves the element out.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected WriteToBinaryLogStatusCode errorCode;
    // A JAXBElement rather than a plain String, so a missing description (a null field) and a nil
    // description stay distinct.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public WriteToBinaryLogStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(WriteToBinaryLogStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
