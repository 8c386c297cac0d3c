package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A set of named properties ("property-set"): each property is written as a repeated "property"
 * element whose name is an attribute and whose value is the element text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property-set_element", propOrder = {"properties"})
public class PropertySetElement{

	// Each list entry is written as one property element, in list order; a null or empty list
	// writes none.
	@XmlElement(name = "property")
	protected List<Property> properties;

	// Live list, created on first access and never null; add properties to what it returns.
	public List<Property> getProperties() {
		if (properties == null) {
			properties = new ArrayList<>();
		}
		return this.properties;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"value"})
	public static class Property{

		// The value is the element's text, so a property holds no child elements.
		@XmlValue
		protected String value;

		// The schema requires a name, so set one on every property.
		@XmlAttribute(name = "name", required = true)
		protected String name;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

	}

}
