/**
 * Namespace of the PingFault fault element that the Dispatcher's WebFault names.
 */
@XmlSchema(namespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
