/*
 * Bond record of the ICTax adapter. It extends Valor with interest and tax value in percent, issue
 * year and date, repayment and interest dates, and a one-time-interest flag. Derivate extends this
 * class, so an instanceof Obligation check is also true for a Derivate. JAXB fills the fields
 * through field access, in propOrder.
 */
package ch.fendenix.stvbe.valoren.transfer.dto;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Obligation: Zins und Steuerwert in Prozent, Emission, Rueckzahlung und Zinstermin.
 *
 * <pre>
 * &lt;complexType name="Obligation">
 *   &lt;complexContent>
 *     &lt;extension base="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Valor">
 *       &lt;sequence>
 *         &lt;element name="ZinsInProzent" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="SteuerwertInProzent" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="EmissionsJahr" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="IssueDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="DatumRueckzahlung" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Zinstermin" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Einmalverzinsung" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Obligation", propOrder = { "zinsInProzent", "steuerwertInProzent", "emissionsJahr", "issueDate",
    "datumRueckzahlung", "zinstermin", "einmalverzinsung" })
public class Obligation extends Valor {

	private static final long serialVersionUID = 1L;

	// Percent values are kept as BigDecimal with their scale; for example "2.25" reads back equal
	// to new BigDecimal("2.25").
	@XmlElement(name = "ZinsInProzent")
	protected BigDecimal zinsInProzent;
	@XmlElement(name = "SteuerwertInProzent")
	protected BigDecimal steuerwertInProzent;
	// Integer rather than int, so a missing EmissionsJahr, which the schema allows, stays null.
	@XmlElement(name = "EmissionsJahr")
	protected Integer emissionsJahr;
	// The three dates map to xs:dateTime and are null when absent.
	@XmlElement(name = "IssueDate")
	protected Date issueDate;
	@XmlElement(name = "DatumRueckzahlung")
	protected Date datumRueckzahlung;
	@XmlElement(name = "Zinstermin")
	protected Date zinstermin;
	// A primitive boolean, because the schema requires Einmalverzinsung; if the element is
	// missing, the field keeps false.
	@XmlElement(name = "Einmalverzinsung")
	protected boolean einmalverzinsung;

	public BigDecimal getZinsInProzent() {
		return zinsInProzent;
	}

	public void setZinsInProzent(BigDecimal value) {
		this.zinsInProzent = value;
	}

	public BigDecimal getSteuerwertInProzent() {
		return steuerwertInProzent;
	}

	public void setSteuerwertInProzent(BigDecimal value) {
		this.steuerwertInProzent = value;
	}

	// Only the two percent values have setters; JAXB sets the other fields.
	public Integer getEmissionsJahr() {
		return emissionsJahr;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public Date getDatumRueckzahlung() {
		return datumRueckzahlung;
	}

	public Date getZinstermin() {
		return zinstermin;
	}

	public boolean isEinmalverzinsung() {
		return einmalverzinsung;
	}

}
