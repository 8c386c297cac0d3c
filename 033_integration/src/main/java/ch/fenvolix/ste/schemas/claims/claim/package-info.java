/**
 * JAXB-Typen des Claim-Schemas (Namespace http://sv.fin.be.ch/schemas/base/20111111/Claim).
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://sv.fin.be.ch/schemas/base/20111111/Claim", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package ch.fenvolix.ste.schemas.claims.claim;
