/*
 * JAXB-mapped fault body that carries an UploadTaxStatusCode and an optional description,
 * marshalled as ErrorCode then ErrorDescription. UploadTaxFault extends it and adds nothing of its
 * own. @XmlSeeAlso brings that subclass into any JAXB context built from this class, so both
 * classes bind the same two elements.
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
@XmlType(name = "FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAv_PX2LSN", propOrder = {
    "errorCode",
    "errorDescription"
})
@XmlSeeAlso({
    UploadTaxFault.class
})
public class FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN {

    // Carried as the enum's string text, and a null value leaves ErrorCode out of the XML.
    @XmlElement(name = "ErrorCode")
    @XmlSchemaType(name = "string")
    protected UploadTaxStatusCode errorCode;
    // Wrapped in JAXBElement so that a null field (no element) stays distinct from an element sent
    // as nil.
    @XmlElementRef(name = "ErrorDescription", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> errorDescription;

    public UploadTaxStatusCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(UploadTaxStatusCode value) {
        this.errorCode = value;
    }

    public JAXBElement<String> getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(JAXBElement<String> value) {
        this.errorDescription = value;
    }

}
