/*
 * JAXB-mapped fault body for the ValidateWithCodeDI status, holding an ErrorCode and an optional
 * ErrorDescription, in that order. Both its status enum and its concrete subclass live in the
 * sibling acju_juratax_uploadservice package and are imported from there. @XmlSeeAlso makes
 * ValidateWithCodeDIFault part of any JAXB context built from this base, so the subclass inherits
 * and binds both fields.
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

import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIStatusCode;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3jGVvJ8U", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    ValidateWithCodeDIFault.class
})
public class FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U {

    // Marshalled as the enum's string form, and when null the ErrorCode element is not written.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected ValidateWithCodeDIStatusCode errorCode;
    // Optional text wrapped in JAXBElement so that an absent element (a null field) can be told
    // apart from one marked nil.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public ValidateWithCodeDIStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ValidateWithCodeDIStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    // Setting null removes ErrorDescription from the marshalled output.
    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
