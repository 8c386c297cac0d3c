/*
 * JAXB-bound business-case element for the info-dossier format, a slimmer counterpart of the
 * data-exchange version. It maps only a property-set child plus the keyNumber and optional action
 * attributes.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.infodossier;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "business-case_element", propOrder = {"propertySet"})
public class BusinessCaseElement{

	// The unqualified type resolves to this package's PropertySetElement, not the dataexchange
	// one.
	@XmlElement(name = "property-set", required = true)
	protected PropertySetElement propertySet;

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
