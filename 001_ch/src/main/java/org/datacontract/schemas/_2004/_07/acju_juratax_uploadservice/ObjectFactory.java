/*
 * Registry for the Code DI fault and status-code types. It has plain creators for the two fault
 * classes, and JAXBElement factories that give each of the four types a global element in the
 * Acju.JuraTax.UploadService.CodeDI namespace. JAXB reads the XmlElementDecl annotations to learn
 * these element names when marshalling or unmarshalling.
 */
package org.datacontract.schemas._2004._07.acju_juratax_uploadservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * All four names share the package namespace and match the local names of the XmlElementDecl
     * annotations below. If one differed, the created element would not match its declaration.
     */
    private final static QName _HasAlreadySubmittedFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", "HasAlreadySubmittedFault");
    private final static QName _HasAlreadySubmittedStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", "HasAlreadySubmittedStatusCode");
    private final static QName _ValidateWithCodeDIFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", "ValidateWithCodeDIFault");
    private final static QName _ValidateWithCodeDIStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", "ValidateWithCodeDIStatusCode");

    public ObjectFactory() {
    }

    /**
     * No-argument creators exist only for the two fault classes; the enums have none, since their
     * constants are fixed.
     */
    public HasAlreadySubmittedFault createHasAlreadySubmittedFault() {
        return new HasAlreadySubmittedFault();
    }

    public ValidateWithCodeDIFault createValidateWithCodeDIFault() {
        return new ValidateWithCodeDIFault();
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", name = "HasAlreadySubmittedFault")
    public JAXBElement<HasAlreadySubmittedFault> createHasAlreadySubmittedFault(HasAlreadySubmittedFault value) {
        return new JAXBElement<HasAlreadySubmittedFault>(_HasAlreadySubmittedFault_QNAME, HasAlreadySubmittedFault.class, null, value);
    }

    /**
     * A status code can stand alone as an element: the wrapper holds the constant, and JAXB writes
     * its XmlEnumValue string as the text.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", name = "HasAlreadySubmittedStatusCode")
    public JAXBElement<HasAlreadySubmittedStatusCode> createHasAlreadySubmittedStatusCode(HasAlreadySubmittedStatusCode value) {
        return new JAXBElement<HasAlreadySubmittedStatusCode>(_HasAlreadySubmittedStatusCode_QNAME, HasAlreadySubmittedStatusCode.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", name = "ValidateWithCodeDIFault")
    public JAXBElement<ValidateWithCodeDIFault> createValidateWithCodeDIFault(ValidateWithCodeDIFault value) {
        return new JAXBElement<ValidateWithCodeDIFault>(_ValidateWithCodeDIFault_QNAME, ValidateWithCodeDIFault.class, null, value);
    }

    /**
     * As with the others, the null scope makes this a global element, and the wrapper keeps the
     * given value by reference.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService.CodeDI", name = "ValidateWithCodeDIStatusCode")
    public JAXBElement<ValidateWithCodeDIStatusCode> createValidateWithCodeDIStatusCode(ValidateWithCodeDIStatusCode value) {
        return new JAXBElement<ValidateWithCodeDIStatusCode>(_ValidateWithCodeDIStatusCode_QNAME, ValidateWithCodeDIStatusCode.class, null, value);
    }

}
