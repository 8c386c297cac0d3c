package ch.ge.afc.ael.fo.teledeclaration.pp;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ch.ge.afc.ael.fo.teledeclaration.pp
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Both QNames use the pp namespace. The pm package has classes with the same names under its
     * own namespace, so each factory has to keep its own package's namespace.
     */
    private final static QName _TeleverserDeclarationV3Response_QNAME = new QName("http://pp.teledeclaration.fo.ael.afc.ge.ch/", "televerserDeclarationV3Response");
    /**
     * This is the request element name, the same as the response name without the "Response"
     * suffix. Keep both QNames in step with the service's schema.
     */
    private final static QName _TeleverserDeclarationV3_QNAME = new QName("http://pp.teledeclaration.fo.ael.afc.ge.ch/", "televerserDeclarationV3");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * ch.ge.afc.ael.fo.teledeclaration.pp
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ResultatTeleversement }
     *
     */
    public ResultatTeleversement createResultatTeleversement() {
        // Each of these plain create methods returns an empty bean. JAXB calls them while
        // unmarshalling, so they must stay public and take no arguments.
        return new ResultatTeleversement();
    }

    /**
     * Create an instance of {@link TeleverserDeclarationV3 }
     *
     */
    public TeleverserDeclarationV3 createTeleverserDeclarationV3() {
        // The wrapper classes have no @XmlRootElement, so a marshaller cannot write this bean on
        // its own. Pass it to the one-argument createTeleverserDeclarationV3, which wraps it in
        // the televerserDeclarationV3 element.
        return new TeleverserDeclarationV3();
    }

    /**
     * Create an instance of {@link TeleverserDeclarationV3Response }
     *
     */
    public TeleverserDeclarationV3Response createTeleverserDeclarationV3Response() {
        // This no-argument method makes the bean. The method of the same name that takes the bean
        // wraps it in the root element, which is needed to marshal or unmarshal it directly.
        return new TeleverserDeclarationV3Response();
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <} {@link TeleverserDeclarationV3Response
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/", name = "televerserDeclarationV3Response")
    public JAXBElement<TeleverserDeclarationV3Response> createTeleverserDeclarationV3Response(TeleverserDeclarationV3Response value) {
        // The null scope makes this a global element declaration. The value may be null, and then
        // it is marshalled as an empty element.
        return new JAXBElement<TeleverserDeclarationV3Response>(_TeleverserDeclarationV3Response_QNAME, TeleverserDeclarationV3Response.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link TeleverserDeclarationV3 }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/", name = "televerserDeclarationV3")
    public JAXBElement<TeleverserDeclarationV3> createTeleverserDeclarationV3(TeleverserDeclarationV3 value) {
        // The declared type passed here must be the class named in the generic parameter. JAXB
        // uses it to pick the binding for the value.
        return new JAXBElement<TeleverserDeclarationV3>(_TeleverserDeclarationV3_QNAME, TeleverserDeclarationV3.class, null, value);
    }

}
