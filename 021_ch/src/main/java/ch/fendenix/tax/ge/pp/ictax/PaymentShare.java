package ch.fendenix.tax.ge.pp.ictax;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Specialization of Payment for shares.
 */
public class PaymentShare extends Payment {

    /**
     * The ex date is the date on which shares start trading without the entitlement to the most recent dividend.
     */
    @Nullable
    private final LocalDate exDate;

    PaymentShare(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentShare payment) {
        super(payment);
        // super has already dereferenced payment, so a null argument fails before this assertion.
        assert payment != null;
        // May be null; such payments sort last in InstrumentShare.
        this.exDate = payment.getExDate();
    }

    @Nullable
    public LocalDate getExDate() {
        return exDate;
    }

}
