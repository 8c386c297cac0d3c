/*
 * Holds one obligation entry for transfer as a serializable value holder. It carries an
 * identifier, security name, valor number and currency, plus optional tax value, interest, payment
 * and exchange-rate figures and their dates. Only eStAId and securityName are final. The other
 * fields are non-final, but only the constructor writes them, since the class has no setters.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.io.Serializable;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * DTO for an Obligation entry.
 */
public class ObligationenDTO implements Serializable {

	/**
	 * Deserialization stays compatible only while the field layout stays compatible with this id.
	 */
	private static final long serialVersionUID = -5140995298608792457L;

	private final @NonNull String eStAId;

	/** tax value unit price */
	private Double taxValueUnitPrice;
	/** Wertpapier Bezeichnung */
	private final String securityName;

	/** Zinssatz */
	private Double interestRate;
	/** Zahlungsdatum  */
	private Date paymentDate;
	/** tax value balance */
	private Double taxValueBalance;
	/**
	 * Two separate gross revenue amounts for the payment; this class keeps them apart and never
	 * combines them.
	 */
	private Double paymentGrossRevenueA;
	private Double paymentGrossRevenueB;
	/** Zahlungsbetrag */
	private Double paymentAmount;
	/** Valorennummer. Mandatory */
	private Double valorNumber;
	/** Waehrung. Mandatory */
	private String currency;
	/** Ausgabepreis */
	private Double issuePrice;
	/**
	 * Kept separately from taxValueExchangeRate; nothing in this class relates the two rates.
	 */
	private Double paymentExchangeRate;
	private Double taxValueExchangeRate;
	/**
	 * Stored independently of taxValueUnitPrice, taxValueBalance and taxValueExchangeRate; nothing
	 * here computes it from them.
	 */
	private Double taxValueValue;
	/**
	 * Like paymentDate, this Date is stored and returned by reference, so mutating it outside
	 * changes this entry.
	 */
	private Date taxValueReferenceDate;
	private Double paymentQuantity;


	/**
	 * The four mandatory values come first, then the optional ones. The NonNull annotations are
	 * not checked here, so a null argument goes straight into its field.
	 */
	public ObligationenDTO(
			@NonNull String eStAId,
			@NonNull String securityName,
			@NonNull Double valorNumber,
			@NonNull String currency,
			@Nullable Double taxValueUnitPrice,
			@Nullable Double interestRate,
			@Nullable Date paymentDate,
			@Nullable Double taxValueBalance,
			@Nullable Double paymentGrossRevenueA,
			@Nullable Double paymentGrossRevenueB,
			@Nullable Double paymentAmount,
			@Nullable Double issuePrice,
			@Nullable Double paymentExchangeRate,
			@Nullable Double taxValueExchangeRate,
			@Nullable Double taxValueValue,
			@Nullable Date taxValueReferenceDate,
			@Nullable Double paymentQuantity
	) {
		this.eStAId = eStAId;
		this.securityName = securityName;
		this.valorNumber = valorNumber;
		this.currency = currency;
		this.taxValueUnitPrice = taxValueUnitPrice;
		this.interestRate = interestRate;
		this.paymentDate = paymentDate;
		this.taxValueBalance = taxValueBalance;
		this.paymentGrossRevenueA = paymentGrossRevenueA;
		this.paymentGrossRevenueB = paymentGrossRevenueB;
		this.paymentAmount = paymentAmount;
		this.issuePrice = issuePrice;
		this.paymentExchangeRate = paymentExchangeRate;
		this.taxValueExchangeRate = taxValueExchangeRate;
		// taxValueReferenceDate is assigned before taxValueValue; each assignment is independent,
		// so the order has no effect.
		this.taxValueReferenceDate = taxValueReferenceDate;
		this.taxValueValue = taxValueValue;
		this.paymentQuantity = paymentQuantity;
	}

	/**
	 * The lowercase e follows the field name, unlike KontenDTO's getEStAId, so callers of the two
	 * classes use different getter names for the same kind of id.
	 */
	public String geteStAId() {
		return eStAId;
	}

	public Double getTaxValueUnitPrice() {
		return taxValueUnitPrice;
	}

	public String getSecurityName() {
		return securityName;
	}

	public Double getInterestRate() {
		return interestRate;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public Double getTaxValueBalance() {
		return taxValueBalance;
	}

	public Double getPaymentGrossRevenueA() {
		return paymentGrossRevenueA;
	}

	public Double getPaymentGrossRevenueB() {
		return paymentGrossRevenueB;
	}

	public Double getPaymentAmount() {
		return paymentAmount;
	}

	public Double getValorNumber() {
		return valorNumber;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getIssuePrice() {
		return issuePrice;
	}

	public Double getPaymentExchangeRate() {
		return paymentExchangeRate;
	}

	public Double getTaxValueExchangeRate() {
		return taxValueExchangeRate;
	}

	public Double getTaxValueValue() {
		return taxValueValue;
	}

	public Date getTaxValueReferenceDate() {
		return taxValueReferenceDate;
	}

	public Double getPaymentQuantity() {
		return paymentQuantity;
	}
}
