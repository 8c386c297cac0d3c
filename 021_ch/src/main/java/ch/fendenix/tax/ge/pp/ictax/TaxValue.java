/*
 * Holds the quotation type and year-end price of an ICTax tax value. DvbTaxInstrument builds it
 * only when the source tax value is not flagged deleted.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.QuotationType;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * Wrapper class for tax values.
 */
public class TaxValue {

    @Nonnull
    private final QuotationType quotationType;

    @Nonnull
    private final BigDecimal yearEndPrice;

    /**
     * Package-private, so only code in this package creates it; both fields are read once from the
     * JAXB object.
     */
    TaxValue(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.TaxValue taxValue) {
        assert taxValue != null;
        this.quotationType = taxValue.getQuotationType();
        this.yearEndPrice = taxValue.getYearEndPrice();
    }

    @Nonnull
    public QuotationType getQuotationType() {
        return quotationType;
    }

    @Nonnull
    public BigDecimal getYearEndPrice() {
        return yearEndPrice;
    }

}
