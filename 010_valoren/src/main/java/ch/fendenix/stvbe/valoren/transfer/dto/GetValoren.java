package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anfrage nach den Valoren mit den angegebenen Valorennummern in einem Steuerjahr.
 *
 * <pre>
 * &lt;complexType name="GetValoren">
 *   &lt;sequence>
 *     &lt;element name="Steuerjahr" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *     &lt;element name="ValorenNummer" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetValoren", propOrder = { "steuerjahr", "valorenNummer" })
public class GetValoren implements Serializable {

	private static final long serialVersionUID = 1L;

	// Steuerjahr is a primitive int, so an unset year is sent as 0 rather than left out.
	@XmlElement(name = "Steuerjahr")
	protected int steuerjahr;
	// With type Integer.class, each list entry is written as its own ValorenNummer element.
	@XmlElement(name = "ValorenNummer", type = Integer.class)
	protected List<Integer> valorenNummer;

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
	 * Gets the value of the valorenNummer property (live list).
	 */
	public List<Integer> getValorenNummer() {
		// Created on first access, so the result is never null. There is no setter: callers add
		// numbers to this list directly.
		if (valorenNummer == null) {
			valorenNummer = new ArrayList<>();
		}
		return valorenNummer;
	}

}
