package ch.fendenix.tax.ge.pp.ictax;

/**
 * Specialization of Payment for derivatives.
 * Currently, this class has no additional properties.
 */
public class PaymentDerivative extends Payment {

    /**
     * Adds nothing beyond Payment; exists so derivative payments have their own type.
     */
    PaymentDerivative(ch.admin.estv.xmlns.ictax._1_2_0.kursliste.PaymentDerivative payment) {
        super(payment);
    }

}
