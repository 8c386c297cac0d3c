/*
 * Root data-exchange element of this package's XML format. JAXB unmarshals the document into a
 * query, a control block, named binary data blocks and repeated business cases, with a required
 * version attribute. Child elements follow the propOrder sequence query, control, datas,
 * business-case. The list getters create empty lists on first call, and there are no list setters,
 * so callers add entries through the getters.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-exchange_element", propOrder = {"query", "control", "datas", "businessCases"})
@XmlRootElement(name = "data-exchange")
public class DataExchange{

	protected PropertySetElement query;

	protected ControlElement control;

	// Each entry binds to a repeated "datas" element, named after the field.
	protected List<Datas> datas;

	@XmlElement(name = "business-case")
	protected List<BusinessCaseElement> businessCases;

	@XmlAttribute(name = "version", required = true)
	protected String version;

	public PropertySetElement getQuery() {
		return query;
	}

	public void setQuery(PropertySetElement value) {
		this.query = value;
	}

	public ControlElement getControl() {
		return control;
	}

	public void setControl(ControlElement value) {
		this.control = value;
	}

	// Returns the live list and never null, so adding to it changes what gets marshalled.
	public List<Datas> getDatas() {
		if (datas == null) {
			datas = new ArrayList<>();
		}
		return this.datas;
	}

	public List<BusinessCaseElement> getBusinessCases(){
		if (businessCases == null) {
			businessCases = new ArrayList<>();
		}
		return businessCases;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"value"})
	public static class Datas{

		// A byte[] marked @XmlValue is read and written as base64 element text by JAXB's default
		// binding.
		@XmlValue
		protected byte[] value;

		@XmlAttribute(name = "name", required = true)
		protected String name;

		public byte[] getValue() {
			return value;
		}

		public void setValue(byte[] value) {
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
