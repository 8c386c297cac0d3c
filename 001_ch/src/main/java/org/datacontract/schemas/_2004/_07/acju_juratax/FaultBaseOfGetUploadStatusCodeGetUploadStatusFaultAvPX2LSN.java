/*
 * JAXB-mapped fault body that holds a GetUploadStatusCode and an optional description, written as
 * ErrorCode followed by ErrorDescription. GetUploadStatusFault inherits both fields without adding
 * any. @XmlSeeAlso makes JAXB load that subclass whenever this base type is bound, so a fault of
 * the subclass type can be read and written.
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
@XmlType(name = "FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAv_PX2LSN", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    GetUploadStatusFault.class
})
public class FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN {

    // Written as the string text of the enum constant, and left out of the output when null.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected GetUploadStatusCode errorCode;
    // The JAXBElement wrapper separates "no element" (a null field) from "element present but
    // nil".
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public GetUploadStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(GetUploadStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
