/*
 * Stand-in for the JAXB bindings generated from the eCH-0196 v2 schema (e-tax statement,
 * namespace http://www.ech.ch/xmlns/eCH-0196/2), which are not served by any package registry.
 * Holds only the members that the GE PP e-statement import (022_tax ExtractBankStatement) uses;
 * attributes it does not know are skipped when unmarshalling.
 */
@XmlSchema(namespace = "http://www.ech.ch/xmlns/eCH-0196/2", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.ech.xmlns.ech_0196._2;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
