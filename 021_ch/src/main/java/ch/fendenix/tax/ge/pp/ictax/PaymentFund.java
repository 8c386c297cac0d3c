package ch.fendenix.tax.ge.pp.ictax;

/**
 * Specialization of Payment for funds.
 * Currently, this class has no additional properties.
 */
public class PaymentFund extends Payment {

    /**
     * Takes the base JAXB Payment, so any payment subtype is accepted here.
     */
    PaymentFund(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Payment payment) {
        super(payment);
    }

}
