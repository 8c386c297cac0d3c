/*
 * Wraps the JAXB bond record as a DvbTaxInstrument tagged BOND. It copies the interest rate,
 * redemption date and iup flag, and turns every payment not marked deleted into a PaymentBond.
 */
package ch.fendenix.tax.ge.pp.ictax;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Specialization of DvbTaxInstrument representing bond instruments.
 */
public class InstrumentBond extends DvbTaxInstrument {

    @Nonnull
    private final List<PaymentBond> payments;

    private final BigDecimal interestRate;

    private final LocalDate redemptionDate;

    private final boolean iup;

    /**
     * Package-private, so instances come from DvbTaxInstrumentType.BOND.build. The shared fields
     * go to the base constructor, which also drops deleted legends and a deleted tax value.
     */
    InstrumentBond(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentBond bond) {
        super(DvbTaxInstrumentType.BOND,
                bond,
                bond.getTaxValue(),
                bond.getNominalAmount(),
                bond.getInstitutionIdentifier(),
                bond.getInstitutionIdentifierAppendix(),
                bond.getCountry(),
                bond.getCurrency(),
                bond.getLegend());
        this.interestRate = bond.getInterestRate();
        this.redemptionDate = bond.getRedemptionDate();
        this.iup = bond.isIup();
        List<ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentBond> payments = bond.getPayment();
        List<PaymentBond> tmp = new ArrayList<>(payments.size());
        // Deleted payments are skipped, so the list can be shorter than the source. For example,
        // three source payments with one deleted give two entries, in source order.
        for (ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentBond payment : payments) {
            if (payment.isDeleted()) {
                continue;
            }
            tmp.add(new PaymentBond(payment));
        }
        this.payments = Collections.unmodifiableList(tmp);
    }

    @Nonnull
    public List<PaymentBond> getPayments() {
        return payments;
    }

    @Nullable
    public BigDecimal getInterestRate() {
        return interestRate;
    }

    @Nullable
    public LocalDate getRedemptionDate() {
        return redemptionDate;
    }

    public boolean isIup() {
        return iup;
    }

}
