/*
 * JAXB-mapped fault body for the HasAlreadySubmitted status, with an ErrorCode and an optional
 * ErrorDescription in that order. Unlike most of its neighbours, both its status enum and its
 * concrete subclass come from the sibling acju_juratax_uploadservice package, which is why they
 * are imported. @XmlSeeAlso ties HasAlreadySubmittedFault into any JAXB context built from this
 * type, so the subclass and its inherited fields bind together.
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

import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedStatusCode;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3jGVvJ8U", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    HasAlreadySubmittedFault.class
})
public class FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U {

    // The string-typed enum code, and a null value omits the ErrorCode element.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected HasAlreadySubmittedStatusCode errorCode;
    // Optional description kept in a JAXBElement, so callers can tell a missing element (a null
    // field) from a nil one.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public HasAlreadySubmittedStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(HasAlreadySubmittedStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    // Pass null to drop ErrorDescription from the output altogether.
    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
