/*
 * Registers the PingFault class of this package as one global element, so it can be marshalled on
 * its own.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the PingFault fault element of the Dispatcher contract.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _PingFault_QNAME = new QName("Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault", "PingFault");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault", name = "PingFault")
    public JAXBElement<PingFault> createPingFault(PingFault value) {
        // With a null scope the wrapper counts as global, and a null value yields a nil element.
        return new JAXBElement<PingFault>(_PingFault_QNAME, PingFault.class, null, value);
    }

}
