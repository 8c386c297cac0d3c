/*
 * JAXB type for a bank account in the tax statement. Identity and totals are XML attributes, and
 * the balance detail is a nested taxValue element. The class has no setters; with field access,
 * JAXB writes the private fields directly when unmarshalling. The getters from getReferenceDate
 * onward read through taxValue, so callers need not handle the nested element themselves.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A bank account: its interest of the period and its balance (tax value) at the end of the period.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bankAccount")
public class BankAccount {

	@XmlAttribute(name = "iban")
	private String iban;

	@XmlAttribute(name = "bankAccountNumber")
	private String bankAccountNumber;

	@XmlAttribute(name = "bankAccountName")
	private String bankAccountName;

	@XmlAttribute(name = "bankAccountCountry")
	private String bankAccountCountry;

	@XmlAttribute(name = "bankAccountCurrency")
	private String bankAccountCurrency;

	/**
	 * The opening and closing dates are written and read as xs:date, without a time part.
	 */
	@XmlAttribute(name = "openingDate")
	@XmlSchemaType(name = "date")
	private Date openingDate;

	@XmlAttribute(name = "closingDate")
	@XmlSchemaType(name = "date")
	private Date closingDate;

	/**
	 * The totals are attributes, so each is null when its attribute is missing.
	 */
	@XmlAttribute(name = "totalTaxValue")
	private BigDecimal totalTaxValue;

	@XmlAttribute(name = "totalGrossRevenueA")
	private BigDecimal totalGrossRevenueA;

	@XmlAttribute(name = "totalGrossRevenueB")
	private BigDecimal totalGrossRevenueB;

	@XmlAttribute(name = "totalWithHoldingTaxClaim")
	private BigDecimal totalWithHoldingTaxClaim;

	/**
	 * Null when the element is absent; every delegating getter below then returns null instead of
	 * throwing.
	 */
	@XmlElement(name = "taxValue")
	private TaxValue taxValue;

	public String getIban() {
		return iban;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public String getBankAccountName() {
		return bankAccountName;
	}

	public String getBankAccountCountry() {
		return bankAccountCountry;
	}

	public String getBankAccountCurrency() {
		return bankAccountCurrency;
	}

	public Date getOpeningDate() {
		return openingDate;
	}

	public Date getClosingDate() {
		return closingDate;
	}

	public BigDecimal getTotalTaxValue() {
		return totalTaxValue;
	}

	public BigDecimal getTotalGrossRevenueA() {
		return totalGrossRevenueA;
	}

	public BigDecimal getTotalGrossRevenueB() {
		return totalGrossRevenueB;
	}

	public BigDecimal getTotalWithHoldingTaxClaim() {
		return totalWithHoldingTaxClaim;
	}

	public TaxValue getTaxValue() {
		return taxValue;
	}

	public Date getReferenceDate() {
		return taxValue == null ? null : taxValue.getReferenceDate();
	}

	public String getName() {
		return taxValue == null ? null : taxValue.getName();
	}

	public String getBalanceCurrency() {
		return taxValue == null ? null : taxValue.getBalanceCurrency();
	}

	public BigDecimal getBalance() {
		return taxValue == null ? null : taxValue.getBalance();
	}

	public BigDecimal getExchangeRate() {
		return taxValue == null ? null : taxValue.getExchangeRate();
	}

	/**
	 * The value is read from taxValue as given, not computed here from balance and exchange rate.
	 */
	public BigDecimal getValue() {
		return taxValue == null ? null : taxValue.getValue();
	}
}
