/*
 * Wraps the JAXB share record as a DvbTaxInstrument tagged SHARE and turns its non-deleted
 * payments into PaymentShare objects. Unlike in the other instrument types, these payments are
 * sorted by ex date before being frozen in an unmodifiable list.
 */
package ch.fendenix.tax.ge.pp.ictax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

/**
 * Specialization of DvbTaxInstrument representing share instruments.
 */
public class InstrumentShare extends DvbTaxInstrument {

    @Nonnull
    private final List<PaymentShare> payments;

    InstrumentShare(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentShare share) {
        super(DvbTaxInstrumentType.SHARE,
                share,
                share.getTaxValue(),
                share.getNominalAmount(),
                share.getInstitutionIdentifier(),
                share.getInstitutionIdentifierAppendix(),
                share.getCountry(),
                share.getCurrency(),
                share.getLegend());
        assert share != null;
        List<ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentShare> payments = share.getPayment();
        List<PaymentShare> tmp = new ArrayList<>(payments.size());
        // Deleted payments are dropped before sorting, so they never affect the order.
        for (ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentShare payment : payments) {
            if (payment.isDeleted()) {
                continue;
            }
            tmp.add(new PaymentShare(payment));
        }
        // Collections.sort is a stable merge sort, which is why equal or missing ex dates stay in
        // their source order.
        Collections.sort(tmp, new Comparator<PaymentShare>() {
            @Override
            public int compare(PaymentShare p1, PaymentShare p2) {
                LocalDate exDate1 = p1.getExDate();
                LocalDate exDate2 = p2.getExDate();
                // A null ex date sorts after any real one. For example, ex dates March, null and
                // January come out as January, March, null.
                if (exDate1 == null) {
                    if (exDate2 == null) {
                        return 0;
                    }
                    return 1;
                }
                if (exDate2 == null) {
                    return -1;
                }
                // When both dates are present, LocalDate ordering puts the earliest first.
                return exDate1.compareTo(exDate2);
            }
        });
        this.payments = Collections.unmodifiableList(tmp);
    }

    /**
     * Note: The list is sorted by ex date in ascending order, payments without ex date come last.
     * Payments with equal (or both missing) ex dates keep their original order.
     */
    @Nonnull
    public List<PaymentShare> getPayments() {
        return payments;
    }

}
