/*
 * Holds one taxValue element as read by JAXB from its attributes; Security and LiabilityAccount
 * each keep one in a single field. LiabilityAccount exposes name, reference date, balance
 * currency, balance, exchange rate and value through its own null-guarded getters. The remaining
 * fields are read only through the getters here.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tax value of a position at the end of the period (of a security, or the balance of an account).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taxValue")
public class TaxValue {

	/**
	 * Parsed as an XML schema date, without a time part.
	 */
	@XmlAttribute(name = "referenceDate")
	@XmlSchemaType(name = "date")
	private Date referenceDate;

	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "quotationType")
	private String quotationType;

	@XmlAttribute(name = "quantity")
	private BigDecimal quantity;

	@XmlAttribute(name = "balanceCurrency")
	private String balanceCurrency;

	@XmlAttribute(name = "unitPrice")
	private BigDecimal unitPrice;

	/**
	 * BigDecimal keeps the scale written in the XML, so 100.0 and 100.00 differ under equals but
	 * are equal under compareTo.
	 */
	@XmlAttribute(name = "balance")
	private BigDecimal balance;

	@XmlAttribute(name = "exchangeRate")
	private BigDecimal exchangeRate;

	@XmlAttribute(name = "value")
	private BigDecimal value;

	/**
	 * The four flags are Boolean wrappers, so an absent attribute reads as null, which is distinct
	 * from false.
	 */
	@XmlAttribute(name = "blocked")
	private Boolean blocked;

	@XmlAttribute(name = "blockingTo")
	@XmlSchemaType(name = "date")
	private Date blockingTo;

	@XmlAttribute(name = "undefined")
	private Boolean undefined;

	@XmlAttribute(name = "kursliste")
	private Boolean kursliste;

	public Date getReferenceDate() {
		return referenceDate;
	}

	public String getName() {
		return name;
	}

	public String getQuotationType() {
		return quotationType;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public String getBalanceCurrency() {
		return balanceCurrency;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public BigDecimal getValue() {
		return value;
	}

	public Boolean getBlocked() {
		return blocked;
	}

	public Date getBlockingTo() {
		return blockingTo;
	}

	public Boolean getUndefined() {
		return undefined;
	}

	public Boolean getKursliste() {
		return kursliste;
	}
}
