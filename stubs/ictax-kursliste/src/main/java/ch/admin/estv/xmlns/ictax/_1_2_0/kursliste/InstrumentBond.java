/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.LocalDate;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bond", propOrder = {"payment"})
public class InstrumentBond extends Instrument {

    protected List<PaymentBond> payment;
    @XmlAttribute(name = "interestRate")
    protected BigDecimal interestRate;
    @XmlAttribute(name = "redemptionDate")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "date")
    protected LocalDate redemptionDate;
    @XmlAttribute(name = "iup")
    protected Boolean iup;

    /**
     * Live list, never null.
     */
    public List<PaymentBond> getPayment() {
        if (payment == null) {
            payment = new ArrayList<PaymentBond>();
        }
        return this.payment;
    }

    public BigDecimal getInterestRate() {
        return interestRate;
    }

    public LocalDate getRedemptionDate() {
        return redemptionDate;
    }

    /**
     * A missing attribute means false.
     */
    public boolean isIup() {
        return iup != null && iup;
    }

}
