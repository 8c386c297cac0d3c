package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DataRow complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataRow">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="f" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="c" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="v" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRow")
public class DataRow {

	/**
	 * Field access means JAXB reads and writes these fields directly, so the attribute names f, c
	 * and v on the wire come from these annotations, not from the getters. All three are required,
	 * so marshalling with any of them null gives a document that fails schema validation.
	 */
	@XmlAttribute(name = "f", required = true)
	protected String f;
	/**
	 * Required like f. In the class example, rows in a table header and in each sub-table row
	 * repeat the same c values, which ties a value to its column.
	 */
	@XmlAttribute(name = "c", required = true)
	protected String c;
	/**
	 * Required. Holds free text as a string even when the example shows numbers such as "7.5" or
	 * "100", so no numeric parsing happens at this level.
	 */
	@XmlAttribute(name = "v", required = true)
	protected String v;

	/**
	 * Gets the value of the f property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getF() {
		return f;
	}

	/**
	 * Sets the value of the f property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setF(String value) {
		this.f = value;
	}

	/**
	 * Gets the value of the c property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getC() {
		return c;
	}

	/**
	 * Sets the value of the c property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setC(String value) {
		this.c = value;
	}

	/**
	 * Gets the value of the v property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getV() {
		return v;
	}

	/**
	 * Sets the value of the v property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 */
	public void setV(String value) {
		this.v = value;
	}

}
