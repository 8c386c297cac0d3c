package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anfrage nach Valoren, die komplett oder teilweise mit dem angegebenen Namen übereinstimmen.
 *
 *
 * <p>Java class for SucheValoren complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="SucheValoren">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Steuerjahr" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Bezeichnung" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Typ" type="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}ValorTyp" minOccurs="0"/>
 *         &lt;element name="MaxAnzahlRecords" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0" default="1000"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SucheValoren", propOrder = { "steuerjahr", "bezeichnung", "typ", "maxAnzahlRecords" })
public class SucheValoren implements Serializable {

	// Primitive int with field access: it is always written when marshalling, and it reads as 0
	// when the Steuerjahr element is missing.
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Steuerjahr")
	protected int steuerjahr;
	@XmlElement(name = "Bezeichnung", required = true)
	protected String bezeichnung;
	// Optional element; a null typ is left out of the XML.
	@XmlElement(name = "Typ")
	protected ValorTyp typ;
	// JAXB applies the default of 1000 only to an empty element. If MaxAnzahlRecords is absent,
	// the field stays null and getMaxAnzahlRecords returns null, not 1000.
	@XmlElement(name = "MaxAnzahlRecords", defaultValue = "1000")
	protected Integer maxAnzahlRecords;

	/**
	 * Gets the value of the steuerjahr property.
	 *
	 */
	public int getSteuerjahr() {
		return steuerjahr;
	}

	/**
	 * Sets the value of the steuerjahr property.
	 *
	 */
	public void setSteuerjahr(int value) {
		this.steuerjahr = value;
	}

	/**
	 * Gets the value of the bezeichnung property.
	 *
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * Sets the value of the bezeichnung property.
	 *
	 */
	public void setBezeichnung(String value) {
		this.bezeichnung = value;
	}

	/**
	 * Gets the value of the typ property.
	 *
	 */
	public ValorTyp getTyp() {
		return typ;
	}

	/**
	 * Sets the value of the typ property.
	 *
	 */
	public void setTyp(ValorTyp value) {
		this.typ = value;
	}

	/**
	 * Gets the value of the maxAnzahlRecords property.
	 *
	 */
	public Integer getMaxAnzahlRecords() {
		return maxAnzahlRecords;
	}

	/**
	 * Sets the value of the maxAnzahlRecords property.
	 *
	 */
	public void setMaxAnzahlRecords(Integer value) {
		this.maxAnzahlRecords = value;
	}

}
