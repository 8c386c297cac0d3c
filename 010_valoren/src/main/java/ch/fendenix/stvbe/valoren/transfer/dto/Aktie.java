/*
 * Share record of the ICTax adapter. It extends Valor with tax value and dividend per piece, the
 * dividend date and a marker, all optional in the schema. JAXB fills the fields directly and
 * writes them in propOrder after the Valor elements.
 */
package ch.fendenix.stvbe.valoren.transfer.dto;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Aktie: Steuerwert und Dividende pro Stueck.
 *
 * <pre>
 * &lt;complexType name="Aktie">
 *   &lt;complexContent>
 *     &lt;extension base="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Valor">
 *       &lt;sequence>
 *         &lt;element name="SteuerwertProStk" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="DividendeProStkCHF" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="DividendeProStkFW" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="Dividendentermin" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="Sign" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Aktie", propOrder = { "steuerwertProStk", "dividendeProStkCHF", "dividendeProStkFW", "dividendentermin",
    "sign" })
public class Aktie extends Valor {

	private static final long serialVersionUID = 1L;

	// The amounts are BigDecimal, so their scale is kept: the element "251.50" reads back as
	// 251.50, and equals against 251.5 would be false. Absent elements stay null.
	@XmlElement(name = "SteuerwertProStk")
	protected BigDecimal steuerwertProStk;
	@XmlElement(name = "DividendeProStkCHF")
	protected BigDecimal dividendeProStkCHF;
	@XmlElement(name = "DividendeProStkFW")
	protected BigDecimal dividendeProStkFW;
	// Mapped to xs:dateTime. A day read from it through a Calendar depends on the default time
	// zone.
	@XmlElement(name = "Dividendentermin")
	protected Date dividendentermin;
	// Kennzeichen, z.B. "kep" (Dividende immer 0)
	@XmlElement(name = "Sign")
	protected String sign;

	public BigDecimal getSteuerwertProStk() {
		return steuerwertProStk;
	}

	public void setSteuerwertProStk(BigDecimal value) {
		this.steuerwertProStk = value;
	}

	public BigDecimal getDividendeProStkCHF() {
		return dividendeProStkCHF;
	}

	public void setDividendeProStkCHF(BigDecimal value) {
		this.dividendeProStkCHF = value;
	}

	public BigDecimal getDividendeProStkFW() {
		return dividendeProStkFW;
	}

	public void setDividendeProStkFW(BigDecimal value) {
		this.dividendeProStkFW = value;
	}

	public Date getDividendentermin() {
		return dividendentermin;
	}

	// The dividend date and the marker have getters only; JAXB sets these fields through field
	// access.
	public String getSign() {
		return sign;
	}

}
