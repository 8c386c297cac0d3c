/*
 * JAXB-bound business-case element for the data-exchange format. Field access maps a property-set
 * child, an optional enclosing child and the keyNumber and action attributes. Child elements are
 * written in the propOrder sequence: property-set, then enclosing.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "business-case_element", propOrder = {"propertySet", "enclosing"})
public class BusinessCaseElement{
	@XmlElement(name="property-set", required = true)
	protected PropertySetElement propertySet;

	// With no @XmlElement, field access binds this to a child element named after the field,
	// "enclosing"; when it is null the element is left out on output.
	protected EnclosingElement enclosing;

	@XmlAttribute(name = "keyNumber", required = true)
	protected String keyNumber;

	@XmlAttribute(name = "action")
	protected String action;


	public PropertySetElement getPropertySet() {
		return propertySet;
	}

	public void setPropertySet(PropertySetElement value) {
		this.propertySet = value;
	}

	public EnclosingElement getEnclosing() {
		return enclosing;
	}

	public void setEnclosing(EnclosingElement value) {
		this.enclosing = value;
	}

	public String getKeyNumber() {
		return keyNumber;
	}

	public void setKeyNumber(String value) {
		this.keyNumber = value;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String value) {
		this.action = value;
	}
}
