/**
 * Places every JAXB-bound element of this package in the di-response namespace, qualified.
 */
@XmlSchema(namespace = "http://www.vd.ch/fiscalite/taxation/addi/di-response/1", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.vd.fiscalite.taxation.addi.di_response._1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
