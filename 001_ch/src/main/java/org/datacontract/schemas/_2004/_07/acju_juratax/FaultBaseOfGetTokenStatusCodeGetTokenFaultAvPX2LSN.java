/*
 * JAXB-mapped fault body that carries a GetTokenStatusCode and an optional text description,
 * marshalled as ErrorCode then ErrorDescription, in propOrder order. GetTokenFault extends it and
 * adds no fields of its own. @XmlSeeAlso pulls that subclass into any JAXB context that is built
 * from this class.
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
@XmlType(name = "FaultBaseOfGetTokenStatusCodeGetTokenFaultAv_PX2LSN", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    GetTokenFault.class
})
public class FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN {

    // Marshalled as the enum's string form, and a null code leaves the ErrorCode element out.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected GetTokenStatusCode errorCode;
    // Wrapped in JAXBElement so that an absent element (a null field) stays distinct from one that
    // is sent as nil.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public GetTokenStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(GetTokenStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
