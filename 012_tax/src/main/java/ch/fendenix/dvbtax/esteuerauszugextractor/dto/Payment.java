/*
 * Holds one payment of a security position: its date, quantity, amount with currency and exchange
 * rate, the gross revenues A and B, and the foreign tax figures, all read from attributes. Child
 * elements add a list of purchase entries and a single disposition entry, both of the
 * PurchaseDisposition type.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A payment (dividend, interest) of a security: revenue with (A) and without (B) Swiss withholding tax.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payment")
public class Payment {

	@XmlAttribute(name = "paymentDate")
	@XmlSchemaType(name = "date")
	private Date paymentDate;

	@XmlAttribute(name = "quantity")
	private BigDecimal quantity;

	@XmlAttribute(name = "amountCurrency")
	private String amountCurrency;

	@XmlAttribute(name = "amount")
	private BigDecimal amount;

	@XmlAttribute(name = "exchangeRate")
	private BigDecimal exchangeRate;

	@XmlAttribute(name = "grossRevenueA")
	private BigDecimal grossRevenueA;

	@XmlAttribute(name = "grossRevenueB")
	private BigDecimal grossRevenueB;

	@XmlAttribute(name = "nonRecoverableTaxPercent")
	private BigDecimal nonRecoverableTaxPercent;

	@XmlAttribute(name = "nonRecoverableTaxAmount")
	private BigDecimal nonRecoverableTaxAmount;

	@XmlAttribute(name = "additionalWithHoldingTaxUSA")
	private BigDecimal additionalWithHoldingTaxUSA;

	/**
	 * Repeated purchase children are collected in document order; JAXB leaves the field null when
	 * there are none, which getPurchases hides.
	 */
	@XmlElement(name = "purchase")
	private List<PurchaseDisposition> purchases;

	/**
	 * A single field, unlike purchases; it stays null when the payment has no disposition child,
	 * and getDisposition passes that null on unchanged.
	 */
	@XmlElement(name = "disposition")
	private PurchaseDisposition disposition;

	public Date getPaymentDate() {
		return paymentDate;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public String getAmountCurrency() {
		return amountCurrency;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public BigDecimal getGrossRevenueA() {
		return grossRevenueA;
	}

	public BigDecimal getGrossRevenueB() {
		return grossRevenueB;
	}

	public BigDecimal getNonRecoverableTaxPercent() {
		return nonRecoverableTaxPercent;
	}

	public BigDecimal getNonRecoverableTaxAmount() {
		return nonRecoverableTaxAmount;
	}

	public BigDecimal getAdditionalWithHoldingTaxUSA() {
		return additionalWithHoldingTaxUSA;
	}

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<PurchaseDisposition> getPurchases() {
		// Replaces the null left by JAXB with an empty list kept in the field, so repeated calls
		// return one and the same list.
		if (purchases == null) {
			purchases = new ArrayList<>();
		}
		return purchases;
	}

	public PurchaseDisposition getDisposition() {
		return disposition;
	}
}
