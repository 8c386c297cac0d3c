/**
 * Gives every JAXB type and element in this package this XML namespace by default, and makes local
 * elements namespace-qualified.
 */
@XmlSchema(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", elementFormDefault = XmlNsForm.QUALIFIED)
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
