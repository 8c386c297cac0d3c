/**
 * QUALIFIED puts local child elements such as year in the service namespace.
 */
@XmlSchema(namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
