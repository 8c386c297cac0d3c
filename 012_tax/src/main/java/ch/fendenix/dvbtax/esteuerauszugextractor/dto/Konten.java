/*
 * Groups the bank account entries of the statement with the totals the statement gives for them.
 * JAXB fills the list with one BankAccount per bankAccount child and the totals from attributes;
 * the totals are taken as given, not summed from the accounts here.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The bank accounts of the statement with their totals.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "konten")
public class Konten {

	@XmlElement(name = "bankAccount")
	private List<BankAccount> bankAccounts;

	@XmlAttribute(name = "totalTaxValue")
	private BigDecimal totalTaxValue;

	@XmlAttribute(name = "totalGrossRevenueA")
	private BigDecimal totalGrossRevenueA;

	@XmlAttribute(name = "totalGrossRevenueB")
	private BigDecimal totalGrossRevenueB;

	@XmlAttribute(name = "totalWithHoldingTaxClaim")
	private BigDecimal totalWithHoldingTaxClaim;

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<BankAccount> getBankAccounts() {
		// JAXB leaves the field null when there is no bankAccount child; the getter then stores a
		// new empty list, so later calls return that same list and additions to it stay on this
		// object.
		if (bankAccounts == null) {
			bankAccounts = new ArrayList<>();
		}
		return bankAccounts;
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
}
