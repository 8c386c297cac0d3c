/**
 * Puts this package's JAXB elements in the dispatcher service namespace, qualifying local
 * elements; types naming their own namespace override it.
 */
@XmlSchema(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
