/**
 * Data of an e-tax statement (e-Steuerauszug, eCH-0196 v2), bound with JAXB to the statement's XML.
 */
@XmlSchema(namespace = "http://www.ech.ch/xmlns/eCH-0196/2", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
