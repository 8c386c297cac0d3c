/*
 * Central JAXB registry for the code DI service package. It builds empty request and reply objects
 * and wraps values as JAXBElement instances that carry the right element name and scope. The QName
 * constants feed the wrapping methods. The fault elements are created with a null scope, while
 * contribuableNumber, codeDI and GenerateCodeDIResult are tied to the class that contains them. A
 * JAXBContext built on this package finds these element declarations through the XmlRegistry
 * annotation.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi.GenerateCodeDIFault;
import org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi.HasCodeDIFault;
import org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi.VerifyCodeDIFault;

@XmlRegistry
public class ObjectFactory {

    /**
     * All six names share the service namespace; only the local part differs.
     */
    private final static QName _VerifyCodeDIFault_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "VerifyCodeDIFault");
    private final static QName _GenerateCodeDIFault_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "GenerateCodeDIFault");
    private final static QName _HasCodeDIFault_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "HasCodeDIFault");
    /**
     * Reused by all three contribuableNumber factories below, which differ only in their scope
     * class.
     */
    private final static QName _VerifyCodeDIContribuableNumber_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "contribuableNumber");
    private final static QName _VerifyCodeDICodeDI_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "codeDI");
    private final static QName _GenerateCodeDIResponseGenerateCodeDIResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.CodeDIService", "GenerateCodeDIResult");

    
    /**
     * JAXB creates the registry itself, so a no-argument constructor must stay available.
     */
    public ObjectFactory() {
    }

     
    /**
     * Returns a new VerifyCodeDI with year, contribuableNumber and codeDI all null.
     */
    public VerifyCodeDI createVerifyCodeDI() {
        return new VerifyCodeDI();
    }

    
    public VerifyCodeDIResponse createVerifyCodeDIResponse() {
        return new VerifyCodeDIResponse();
    }

   
    public GenerateCodeDI createGenerateCodeDI() {
        return new GenerateCodeDI();
    }

    
    public GenerateCodeDIResponse createGenerateCodeDIResponse() {
        return new GenerateCodeDIResponse();
    }

    
    public HasCodeDI createHasCodeDI() {
        return new HasCodeDI();
    }

    
    public HasCodeDIResponse createHasCodeDIResponse() {
        return new HasCodeDIResponse();
    }

    
    /**
     * The fault wrappers pass null as the scope, which declares the fault elements global and
     * usable outside any enclosing type.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "VerifyCodeDIFault")
    public JAXBElement<VerifyCodeDIFault> createVerifyCodeDIFault(VerifyCodeDIFault value) {
        return new JAXBElement<VerifyCodeDIFault>(_VerifyCodeDIFault_QNAME, VerifyCodeDIFault.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "GenerateCodeDIFault")
    public JAXBElement<GenerateCodeDIFault> createGenerateCodeDIFault(GenerateCodeDIFault value) {
        return new JAXBElement<GenerateCodeDIFault>(_GenerateCodeDIFault_QNAME, GenerateCodeDIFault.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "HasCodeDIFault")
    public JAXBElement<HasCodeDIFault> createHasCodeDIFault(HasCodeDIFault value) {
        return new JAXBElement<HasCodeDIFault>(_HasCodeDIFault_QNAME, HasCodeDIFault.class, null, value);
    }

    
    /**
     * The VerifyCodeDI.class scope limits this declaration to the contribuableNumber child of
     * VerifyCodeDI. Passing a null value gives a wrapper that is written as a nil element.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "contribuableNumber", scope = VerifyCodeDI.class)
    public JAXBElement<String> createVerifyCodeDIContribuableNumber(String value) {
        return new JAXBElement<String>(_VerifyCodeDIContribuableNumber_QNAME, String.class, VerifyCodeDI.class, value);
    }

    
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "codeDI", scope = VerifyCodeDI.class)
    public JAXBElement<String> createVerifyCodeDICodeDI(String value) {
        return new JAXBElement<String>(_VerifyCodeDICodeDI_QNAME, String.class, VerifyCodeDI.class, value);
    }

    
    /**
     * Same QName as the VerifyCodeDI variant; the GenerateCodeDI scope is what lets JAXB tell the
     * two declarations apart when unmarshalling.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "contribuableNumber", scope = GenerateCodeDI.class)
    public JAXBElement<String> createGenerateCodeDIContribuableNumber(String value) {
        return new JAXBElement<String>(_VerifyCodeDIContribuableNumber_QNAME, String.class, GenerateCodeDI.class, value);
    }

    
    /**
     * Wraps the string returned in a GenerateCodeDIResponse under the GenerateCodeDIResult name.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "GenerateCodeDIResult", scope = GenerateCodeDIResponse.class)
    public JAXBElement<String> createGenerateCodeDIResponseGenerateCodeDIResult(String value) {
        return new JAXBElement<String>(_GenerateCodeDIResponseGenerateCodeDIResult_QNAME, String.class, GenerateCodeDIResponse.class, value);
    }

   
    /**
     * Use this method to fill HasCodeDI.setContribuableNumber, so that the wrapper's scope matches
     * the field's declaring class.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", name = "contribuableNumber", scope = HasCodeDI.class)
    public JAXBElement<String> createHasCodeDIContribuableNumber(String value) {
        return new JAXBElement<String>(_VerifyCodeDIContribuableNumber_QNAME, String.class, HasCodeDI.class, value);
    }

}
