/**
 * Gives this package's JAXB types and elements the DelegationService namespace by default, with
 * elements written namespace-qualified.
 */
@XmlSchema(namespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.fendenix.stvbe.integration.delegation;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
