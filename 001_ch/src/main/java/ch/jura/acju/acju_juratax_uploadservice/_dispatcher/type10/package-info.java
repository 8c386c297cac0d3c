/**
 * Namespace of the DispatcherFault fault element that the Dispatcher's WebFault names.
 */
@XmlSchema(namespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type10;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
