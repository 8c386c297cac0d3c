/**
 * Puts every JAXB type here in the ictaxAdapter namespace, elements qualified.
 */
@XmlSchema(namespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.fendenix.stvbe.valoren.transfer.dto;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
