package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ValorenSucheResultat complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ValorenSucheResultat">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Valoren" type="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Valor" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValorenSucheResultat", propOrder = { "valoren" })
public class ValorenSucheResultat implements Serializable {

	private static final long serialVersionUID = 1L;

	// There is no setter. JAXB fills this field directly, and callers change the list through
	// getValoren. Entries are Valor subclasses, each written with its concrete type.
	@XmlElement(name = "Valoren")
	protected List<Valor> valoren;

	/**
	 * Gets the value of the valoren property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
	 * valoren property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getValoren().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Obligation } {@link Aktie } {@link Derivate }
	 */
	public List<Valor> getValoren() {
		// Created on first access, so getValoren never returns null, even when the XML had no
		// Valoren elements. An empty list marshals to no elements, the same as null.
		if (valoren == null) {
			valoren = new ArrayList<>();
		}
		return valoren;
	}

}
