package org.datacontract.schemas._2004._07.acju_juratax_dataaccess;

import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * org.datacontract.schemas._2004._07.acju_juratax_dataaccess package.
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
     * This name pairs the Entities namespace with the local name UploadStatusCode; it must match
     * the XmlElementDecl below, or unmarshalled elements will not map to this factory method.
     */
    private final static QName _UploadStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "UploadStatusCode");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * org.datacontract.schemas._2004._07.acju_juratax_dataaccess
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code <}
     * {@link String }{@code >}{@code >}
     * 
     * @param value Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}{@link List }{@code <}{@link String }{@code >}{@code >}
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "UploadStatusCode")
    public JAXBElement<List<String>> createUploadStatusCode(List<String> value) {
        // The raw Class cast is needed because List<String>.class cannot be written in Java; the
        // null scope marks the element as global, and the list itself is wrapped without being
        // inspected.
        return new JAXBElement<List<String>>(_UploadStatusCode_QNAME, ((Class) List.class), null, value);
    }

}
