/*
 * Registers the SetSuisseIDNumberFault class of this package as one global element, so that fault
 * can be marshalled as a root element of its own.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the SetSuisseIDNumberFault fault element of the Dispatcher contract.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _SetSuisseIDNumberFault_QNAME = new QName("Acju.JuraTax.JuraTaxServices.Dispatcher.SetSuisseIDNumberFault", "SetSuisseIDNumberFault");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.SetSuisseIDNumberFault", name = "SetSuisseIDNumberFault")
    public JAXBElement<SetSuisseIDNumberFault> createSetSuisseIDNumberFault(SetSuisseIDNumberFault value) {
        // Scope null gives a global element; the QName's namespace and name must stay equal to the
        // annotation's.
        return new JAXBElement<SetSuisseIDNumberFault>(_SetSuisseIDNumberFault_QNAME, SetSuisseIDNumberFault.class, null, value);
    }

}
