/*
 * Carries one expense entry of the statement, filled by JAXB from the element's attributes and
 * read through plain getters. Every field is a reference or wrapper type, so an attribute the
 * statement leaves out shows up as null rather than zero. Callers doing arithmetic on the
 * BigDecimal amounts must check for null first.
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
 * One expense (bank charge) of the statement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "expense")
public class Expense {

	/**
	 * Marked as an XML schema date so JAXB reads a plain day value, without a time part, into the
	 * Date.
	 */
	@XmlAttribute(name = "referenceDate")
	@XmlSchemaType(name = "date")
	private Date referenceDate;

	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "iban")
	private String iban;

	@XmlAttribute(name = "bankAccountNumber")
	private String bankAccountNumber;

	@XmlAttribute(name = "depotNumber")
	private String depotNumber;

	@XmlAttribute(name = "amountCurrency")
	private String amountCurrency;

	/**
	 * BigDecimal keeps the amount exactly as written, e.g. 12.50 stays 12.50 with scale 2, with no
	 * binary rounding.
	 */
	@XmlAttribute(name = "amount")
	private BigDecimal amount;

	@XmlAttribute(name = "exchangeRate")
	private BigDecimal exchangeRate;

	@XmlAttribute(name = "expenses")
	private BigDecimal expenses;

	@XmlAttribute(name = "expensesDeductible")
	private BigDecimal expensesDeductible;

	@XmlAttribute(name = "expensesDeductibleCanton")
	private BigDecimal expensesDeductibleCanton;

	public Date getReferenceDate() {
		return referenceDate;
	}

	public String getName() {
		return name;
	}

	public String getIban() {
		return iban;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public String getDepotNumber() {
		return depotNumber;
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

	public BigDecimal getExpenses() {
		return expenses;
	}

	public BigDecimal getExpensesDeductible() {
		return expensesDeductible;
	}

	public BigDecimal getExpensesDeductibleCanton() {
		return expensesDeductibleCanton;
	}
}
