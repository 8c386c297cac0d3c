/**
 * Places all fault elements of this package in one qualified XML namespace.
 */
@XmlSchema(namespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.fendenix.stvbe.common.transfer.failure;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
