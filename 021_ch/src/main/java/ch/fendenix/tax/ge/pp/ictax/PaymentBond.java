package ch.fendenix.tax.ge.pp.ictax;

/**
 * Specialization of Payment for bonds.
 * Currently, this class has no additional properties.
 */
public class PaymentBond extends Payment {

    /**
     * Adds nothing beyond Payment; exists so bond payments have their own type.
     */
    PaymentBond(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentBond payment) {
        super(payment);
    }

}
