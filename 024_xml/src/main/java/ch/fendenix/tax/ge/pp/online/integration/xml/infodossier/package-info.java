/**
 * Binds the JAXB classes of this package to one XML namespace, which their root elements carry
 * when marshalled and unmarshalled.
 */
@XmlSchema(namespace = "http://etat.geneve.ch/ael/finance/pp/schema/infodossier/1_0/")
package ch.fendenix.tax.ge.pp.online.integration.xml.infodossier;

import javax.xml.bind.annotation.XmlSchema;
