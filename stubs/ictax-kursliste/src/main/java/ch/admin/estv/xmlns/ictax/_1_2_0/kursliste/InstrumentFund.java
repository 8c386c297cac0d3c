/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fund", propOrder = {"payment"})
public class InstrumentFund extends Instrument {

    protected List<PaymentFund> payment;

    /**
     * Live list, never null.
     */
    public List<PaymentFund> getPayment() {
        if (payment == null) {
            payment = new ArrayList<PaymentFund>();
        }
        return this.payment;
    }

}
