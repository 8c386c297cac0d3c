/*
 * Wraps the JAXB fund record as a DvbTaxInstrument tagged FUND, adding its non-deleted payments as
 * PaymentFund objects in source order.
 */
package ch.fendenix.tax.ge.pp.ictax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Specialization of DvbTaxInstrument representing fund instruments.
 */
public class InstrumentFund extends DvbTaxInstrument {

    @Nonnull
    private final List<PaymentFund> payments;

    InstrumentFund(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentFund fund) {
        super(DvbTaxInstrumentType.FUND,
                fund,
                fund.getTaxValue(),
                fund.getNominalAmount(),
                fund.getInstitutionIdentifier(),
                fund.getInstitutionIdentifierAppendix(),
                fund.getCountry(),
                fund.getCurrency(),
                fund.getLegend());
        List<ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentFund> payments = fund.getPayment();
        List<PaymentFund> tmp = new ArrayList<>(payments.size());
        // Skipping deleted entries is the only filtering; each remaining payment's values are read
        // by the shared Payment constructor.
        for (ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentFund payment : payments) {
            if (payment.isDeleted()) {
                continue;
            }
            tmp.add(new PaymentFund(payment));
        }
        this.payments = Collections.unmodifiableList(tmp);
    }

    /**
     * Declared final, unlike getPayments in the other instrument types, so subclasses cannot
     * replace it.
     */
    @Nonnull
    public final List<PaymentFund> getPayments() {
        return payments;
    }

}
