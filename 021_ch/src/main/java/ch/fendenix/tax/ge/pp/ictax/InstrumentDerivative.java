/*
 * Wraps the JAXB derivative record as a DvbTaxInstrument tagged DERIVATIVE and adds only its
 * payments, each converted to a PaymentDerivative.
 */
package ch.fendenix.tax.ge.pp.ictax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Specialization of DvbTaxInstrument representing derivative instruments.
 */
public class InstrumentDerivative extends DvbTaxInstrument {

    @Nonnull
    private final List<PaymentDerivative> payments;

    InstrumentDerivative(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentDerivative derivative) {
        super(DvbTaxInstrumentType.DERIVATIVE,
                derivative,
                derivative.getTaxValue(),
                derivative.getNominalAmount(),
                derivative.getInstitutionIdentifier(),
                derivative.getInstitutionIdentifierAppendix(),
                derivative.getCountry(),
                derivative.getCurrency(),
                derivative.getLegend());
        List<ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentDerivative> payments = derivative.getPayment();
        List<PaymentDerivative> tmp = new ArrayList<>(payments.size());
        // Payments flagged deleted are left out and the rest keep their source order. The list is
        // wrapped unmodifiable so callers of getPayments cannot alter it.
        for (ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentDerivative payment : payments) {
            if (payment.isDeleted()) {
                continue;
            }
            tmp.add(new PaymentDerivative(payment));
        }
        this.payments = Collections.unmodifiableList(tmp);
    }

    /**
     * Returns an empty list, not null, when every source payment was deleted.
     */
    @Nonnull
    public List<PaymentDerivative> getPayments() {
        return payments;
    }

}
