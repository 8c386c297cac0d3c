/*
 * Registers one global element wrapping the AuditOperationsFault class from the parent package, in
 * a namespace of its own, so it can stand as a root element.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type12;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.AuditOperationsFault;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the AuditOperationsFault fault element of the Dispatcher contract.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AuditOperationsFault_QNAME = new QName("Acju.JuraTax.JuraTaxServices.SharedOperations", "AuditOperationsFault");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "Acju.JuraTax.JuraTaxServices.SharedOperations", name = "AuditOperationsFault")
    public JAXBElement<AuditOperationsFault> createAuditOperationsFault(AuditOperationsFault value) {
        // Scope null means global here, and a value of a subclass of AuditOperationsFault would be
        // written with an xsi:type attribute.
        return new JAXBElement<AuditOperationsFault>(_AuditOperationsFault_QNAME, AuditOperationsFault.class, null, value);
    }

}
