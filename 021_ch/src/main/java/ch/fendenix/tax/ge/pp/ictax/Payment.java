package ch.fendenix.tax.ge.pp.ictax;

import java.math.BigDecimal;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Base class for payments of Instrument.
 */
public class Payment {

    /**
     * The payment value in CHF
     */
    private final BigDecimal valueCHF;

    /**
     * The payment date.
     */
    @Nullable
    private final LocalDate paymentDate;

    /**
     * Flag which indicates whether the payment is subject to Swiss withholding tax.
     */
    private final boolean withHoldingTax;

    /**
     * The sign assigned to this payment, if any.
     */
    @Nullable
    private final Sign sign;

    Payment(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Payment payment) {
        // The value may be null, matching the nullable getter.
        this.valueCHF = payment.getValueCHF();
        this.withHoldingTax = payment.isWithHoldingTax();
        // An unrecognised sign string maps to null, the same as a missing sign.
        this.sign = Sign.parse(payment.getSign());
        this.paymentDate = payment.getPaymentDate();
    }

    @Nullable
    public BigDecimal getValueCHF() {
        return valueCHF;
    }

    /**
     * @return Flag which indicates whether the payment is subject to Swiss withholding tax.
     */
    public boolean isWithHoldingTax() {
        return withHoldingTax;
    }

    @Nullable
    public Sign getSign() {
        return sign;
    }

    @Nullable
    public LocalDate getPaymentDate() {
        return paymentDate;
    }

}
