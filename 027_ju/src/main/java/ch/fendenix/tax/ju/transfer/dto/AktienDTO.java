/*
 * Holds one share position's tax-value and payment figures, with four identity fields fixed at
 * construction and the other numbers and the payment date filled in later through setters. Every
 * Double setter turns a null argument into 0.0. The getters, except the US withholding one, return
 * the stored field as it is. So a field reads null until its setter runs, and reads 0.0 once it
 * has been set to null.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.io.Serializable;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.NonNull;

public class AktienDTO implements Serializable {

	private static final long serialVersionUID = -5140995298608792457L;
	
	private final String eStAId;
	private Double nonRecoverableTaxAmount;
	private Double taxValueUnitPrice;
	private final String securityName;
	private Date paymentDate;
	private Double taxValueExchangeRate;
	private Double additionalWithHoldingTaxUSA;
	private Double paymentGrossRevenueA;
	private Double paymentGrossRevenueB;
	private Double paymentAmount;
	private final Double valorNumber;
	private Double taxValueQuantity;
	private final String currency;
	private Double paymentExchangeRate;
	private Double taxValueValue;
	private Double paymentQuantity;
	
	public AktienDTO(@NonNull String eStAId, @NonNull String securityName, 
			@NonNull Double valorNumber, @NonNull String currency) {
		this.eStAId = eStAId;
		this.securityName = securityName;
		this.valorNumber = valorNumber;
		this.currency = currency;
	}

	public String geteStAId() {
		return eStAId;
	}

	public Double getNonRecoverableTaxAmount() {
		return nonRecoverableTaxAmount;
	}

	public void setNonRecoverableTaxAmount(Double nonRecoverableTaxAmount) {
		// Null becomes 0.0, so after this call a caller cannot tell an absent amount from a real
		// zero; every Double setter below follows the same rule.
		this.nonRecoverableTaxAmount = nonRecoverableTaxAmount != null ? nonRecoverableTaxAmount.doubleValue() : 0.0;
	}

	public Double getTaxValueUnitPrice() {
		return taxValueUnitPrice;
	}

	public void setTaxValueUnitPrice(Double taxValueUnitPrice) {
		this.taxValueUnitPrice = taxValueUnitPrice != null ? taxValueUnitPrice.doubleValue() : 0.0;
	}

	public String getSecurityName() {
		return securityName;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		// Unlike the numeric setters, this one stores null unchanged, so getPaymentDate can still
		// return null after it is called.
		this.paymentDate = paymentDate;
	}

	public Double getTaxValueExchangeRate() {
		return taxValueExchangeRate;
	}

	public void setTaxValueExchangeRate(Double taxValueExchangeRate) {
		this.taxValueExchangeRate = taxValueExchangeRate != null ? taxValueExchangeRate.doubleValue() : 0.0;
	}

	public Double getAdditionalWithHoldingTaxUSA() {
		// Only this getter applies the null-to-0.0 rule on read, so it returns 0.0 even when
		// setAdditionalWithHoldingTaxUSA was never called.
		return additionalWithHoldingTaxUSA != null ? additionalWithHoldingTaxUSA.doubleValue() : 0.0;
	}

	public void setAdditionalWithHoldingTaxUSA(Double additionalWithHoldingTaxUSA) {
		this.additionalWithHoldingTaxUSA = additionalWithHoldingTaxUSA != null ? additionalWithHoldingTaxUSA.doubleValue() : 0.0;
	}

	public Double getPaymentGrossRevenueA() {
		return paymentGrossRevenueA;
	}

	public void setPaymentGrossRevenueA(Double paymentGrossRevenueA) {
		this.paymentGrossRevenueA = paymentGrossRevenueA != null ? paymentGrossRevenueA.doubleValue() : 0.0;
	}

	public Double getPaymentGrossRevenueB() {
		return paymentGrossRevenueB;
	}

	public void setPaymentGrossRevenueB(Double paymentGrossRevenueB) {
		this.paymentGrossRevenueB = paymentGrossRevenueB != null ? paymentGrossRevenueB.doubleValue() : 0.0;
	}

	public Double getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(Double paymentAmount) {
		this.paymentAmount = paymentAmount != null ? paymentAmount.doubleValue() : 0.0;
	}

	public Double getValorNumber() {
		return valorNumber;
	}

	public Double getTaxValueQuantity() {
		return taxValueQuantity;
	}

	public void setTaxValueQuantity(Double taxValueQuantity) {
		this.taxValueQuantity = taxValueQuantity != null ? taxValueQuantity.doubleValue() : 0.0;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getPaymentExchangeRate() {
		return paymentExchangeRate;
	}

	public void setPaymentExchangeRate(Double paymentExchangeRate) {
		this.paymentExchangeRate = paymentExchangeRate != null ? paymentExchangeRate.doubleValue() : 0.0;
	}

	public Double getTaxValueValue() {
		return taxValueValue;
	}

	public void setTaxValueValue(Double taxValueValue) {
		this.taxValueValue = taxValueValue != null ? taxValueValue.doubleValue() : 0.0;
	}

	public Double getPaymentQuantity() {
		return paymentQuantity;
	}

	public void setPaymentQuantity(Double paymentQuantity) {
		this.paymentQuantity = paymentQuantity != null ? paymentQuantity.doubleValue() : 0.0;
	}

}
