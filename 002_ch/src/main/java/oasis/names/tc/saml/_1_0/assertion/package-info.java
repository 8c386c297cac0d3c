/**
 * SAML 1.0 assertion schema (cs-sstc-schema-assertion-01.xsd, shipped in the OpenSAML 1.1 jar).
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:1.0:assertion", elementFormDefault = XmlNsForm.QUALIFIED)
package oasis.names.tc.saml._1_0.assertion;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
