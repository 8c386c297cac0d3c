/*
 * Registers one global element whose value is the DispatcherFault class from the parent package,
 * so that class can be marshalled as a root element in its own namespace.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type10;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.DispatcherFault;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the DispatcherFault fault element of the Dispatcher contract.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _DispatcherFault_QNAME = new QName("Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", "DispatcherFault");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", name = "DispatcherFault")
    public JAXBElement<DispatcherFault> createDispatcherFault(DispatcherFault value) {
        // A null scope makes the JAXBElement global, matching the annotation, which names no
        // scope.
        return new JAXBElement<DispatcherFault>(_DispatcherFault_QNAME, DispatcherFault.class, null, value);
    }

}
