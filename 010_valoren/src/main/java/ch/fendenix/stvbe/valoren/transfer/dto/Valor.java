package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Valor complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Valor">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Steuerjahr" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Valorennummer" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Bezeichnung" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="WaehrungsCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="VstUnterliegend" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Validitaet" type="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Validity" minOccurs="0" default="DEFINITIVE"/>
 *         &lt;element name="Country" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "Valor",
    propOrder = { "steuerjahr", "valorennummer", "bezeichnung", "waehrungsCode", "vstUnterliegend", "validitaet",
        "country" })
@XmlSeeAlso({ Obligation.class, Derivate.class, Aktie.class })
public abstract class Valor implements Serializable {

	// Valor is abstract, so JAXB can only bind the subclasses listed in @XmlSeeAlso and picks one
	// by xsi:type. A new subclass must be listed there, or entries of that type cannot be read.
	private static final long serialVersionUID = 1L;

	// Primitive int: a missing Steuerjahr reads as 0.
	@XmlElement(name = "Steuerjahr")
	protected int steuerjahr;
	// Primitive int: a missing Valorennummer reads as 0, so 0 cannot be told apart from an absent
	// number.
	@XmlElement(name = "Valorennummer")
	protected int valorennummer;
	@XmlElement(name = "Bezeichnung", required = true)
	protected String bezeichnung;
	@XmlElement(name = "WaehrungsCode")
	protected String waehrungsCode;
	// Boolean wrapper, because the element is optional and null means absent.
	@XmlElement(name = "VstUnterliegend")
	protected Boolean vstUnterliegend;
	// The default DEFINITIVE applies only to an empty element. When Validitaet is absent the field
	// is null, so callers must handle null.
	@XmlElement(name = "Validitaet", defaultValue = "DEFINITIVE")
	protected Validity validitaet;
	// Required by the schema, but the field still starts as null until it is set or unmarshalled.
	@XmlElement(name = "Country", required = true)
	protected String country;

	/**
	 * Gets the value of the steuerjahr property.
	 */
	public int getSteuerjahr() {
		return steuerjahr;
	}

	/**
	 * Sets the value of the steuerjahr property.
	 */
	public void setSteuerjahr(int value) {
		this.steuerjahr = value;
	}

	/**
	 * Gets the value of the valorennummer property.
	 */
	public int getValorennummer() {
		return valorennummer;
	}

	/**
	 * Sets the value of the valorennummer property.
	 */
	public void setValorennummer(int value) {
		this.valorennummer = value;
	}

	/**
	 * Gets the value of the bezeichnung property.
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * Sets the value of the bezeichnung property.
	 */
	public void setBezeichnung(String value) {
		this.bezeichnung = value;
	}

	/**
	 * Gets the value of the waehrungsCode property.
	 */
	public String getWaehrungsCode() {
		return waehrungsCode;
	}

	/**
	 * Sets the value of the waehrungsCode property.
	 */
	public void setWaehrungsCode(String value) {
		this.waehrungsCode = value;
	}

	/**
	 * Gets the value of the vstUnterliegend property.
	 */
	public Boolean isVstUnterliegend() {
		// Returns the wrapper; unboxing a null result throws NullPointerException.
		return vstUnterliegend;
	}

	/**
	 * Sets the value of the vstUnterliegend property.
	 */
	public void setVstUnterliegend(Boolean value) {
		this.vstUnterliegend = value;
	}

	/**
	 * Gets the value of the validitaet property.
	 */
	public Validity getValiditaet() {
		return validitaet;
	}

	/**
	 * Sets the value of the validitaet property.
	 */
	public void setValiditaet(Validity value) {
		this.validitaet = value;
	}

	/**
	 * Gets the value of the country property.
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Sets the value of the country property.
	 */
	public void setCountry(String value) {
		this.country = value;
	}

}
