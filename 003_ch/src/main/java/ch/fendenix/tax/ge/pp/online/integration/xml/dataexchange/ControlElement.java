/*
 * JAXB-bound control block holding two property sets, messages and warnings. Field access maps
 * each to a child element of the same name, written in that order, and a null field is omitted.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "control_element", propOrder = {"messages", "warnings"})
public class ControlElement{

	protected PropertySetElement messages;
	protected PropertySetElement warnings;

	public PropertySetElement getMessages() {
		return messages;
	}

	public void setMessages(PropertySetElement value) {
		this.messages = value;
	}

	public PropertySetElement getWarnings() {
		return warnings;
	}

	public void setWarnings(PropertySetElement value) {
		this.warnings = value;
	}
}
