/*
 * Carries one miscellaneous security position as an immutable record: every value goes through a
 * single constructor and is only read back through getters. Four identity values are marked
 * @NonNull and the sixteen others @Nullable. Unlike the share DTO, nothing here replaces null with
 * 0.0, so callers must handle null from any nullable getter.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.io.Serializable;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DiverseDTO implements Serializable {

    private static final long serialVersionUID = 6137833063635020023L;

    /**
     * These nullness annotations serve the Checker Framework only; the class itself performs no
     * runtime null checks.
     */
    private final @NonNull String eStAId;
    private final @NonNull String securityName;
    private final @NonNull Double valorNumber;
    private final @NonNull String currency;
    private final @Nullable Double taxValueUnitPrice;
    private final @Nullable Double interestRate;
    private final @Nullable Date paymentDate;
    private final @Nullable Double taxValueBalance;
    private final @Nullable Double paymentGrossRevenueA;
    private final @Nullable Double paymentGrossRevenueB;
    private final @Nullable Double paymentAmount;
    private final @Nullable Double issuePrice;
    private final @Nullable Double paymentExchangeRate;
    private final @Nullable Double taxValueExchangeRate;
    private final @Nullable Double taxValueValue;
    private final @Nullable Date taxValueReferenceDate;
    private final @Nullable Double paymentQuantity;
    private final @Nullable Double nominalValue;
    private final @Nullable Double redemptionPrice;
    private final @Nullable Date redemptionDate;

    /**
     * The twenty arguments are positional and many adjacent ones are Double, so arguments in the
     * wrong order still compile and land in the wrong fields; note that taxValueValue comes before
     * taxValueReferenceDate here.
     */
    public DiverseDTO(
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
        @Nullable Double paymentQuantity,
        @Nullable Double nominalValue,
        @Nullable Double redemptionPrice,
        @Nullable Date redemptionDate
    ) {
        this.eStAId = eStAId;
        this.securityName = securityName;
        this.valorNumber = valorNumber;
        this.currency = currency;
        this.taxValueUnitPrice = taxValueUnitPrice;
        this.interestRate = interestRate;
        // The three Date arguments are stored as given, not copied, and java.util.Date is mutable,
        // so a caller who later changes its Date also changes what this object reports.
        this.paymentDate = paymentDate;
        this.taxValueBalance = taxValueBalance;
        this.paymentGrossRevenueA = paymentGrossRevenueA;
        this.paymentGrossRevenueB = paymentGrossRevenueB;
        this.paymentAmount = paymentAmount;
        this.issuePrice = issuePrice;
        this.paymentExchangeRate = paymentExchangeRate;
        this.taxValueExchangeRate = taxValueExchangeRate;
        this.taxValueReferenceDate = taxValueReferenceDate;
        this.taxValueValue = taxValueValue;
        this.paymentQuantity = paymentQuantity;
        this.nominalValue = nominalValue;
        this.redemptionPrice = redemptionPrice;
        this.redemptionDate = redemptionDate;
    }

    public String geteStAId() {
        return eStAId;
    }

    public String getSecurityName() {
        return securityName;
    }

    public Double getValorNumber() {
        return valorNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public Double getTaxValueUnitPrice() {
        return taxValueUnitPrice;
    }

    public Double getInterestRate() {
        return interestRate;
    }

    /**
     * Returns the stored Date itself, so a receiver that modifies it alters this object's state
     * even though the field is final.
     */
    public Date getPaymentDate() {
        return paymentDate;
    }

    public Double getTaxValueBalance() {
        return taxValueBalance;
    }

    public Double getPaymentGrossRevenueB() {
        return paymentGrossRevenueB;
    }

    public Double getPaymentGrossRevenueA() {
        return paymentGrossRevenueA;
    }

    public Double getPaymentAmount() {
        return paymentAmount;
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

    public Double getNominalValue() {
        return nominalValue;
    }

    public Double getRedemptionPrice() {
        return redemptionPrice;
    }

    public Date getRedemptionDate() {
        return redemptionDate;
    }
}
