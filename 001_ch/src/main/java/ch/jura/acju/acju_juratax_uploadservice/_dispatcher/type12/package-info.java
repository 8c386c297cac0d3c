/**
 * Namespace of the AuditOperationsFault fault element that the Dispatcher's WebFault names.
 */
@XmlSchema(namespace = "Acju.JuraTax.JuraTaxServices.SharedOperations", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type12;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
