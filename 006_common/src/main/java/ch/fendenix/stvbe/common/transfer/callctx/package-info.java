/**
 * Gives all call context elements in this package one qualified XML namespace.
 */
@XmlSchema(namespace = "http://sv.fin.be.ch/schemas/base/20070131/CallContext", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.fendenix.stvbe.common.transfer.callctx;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
