/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.LocalDate;

/**
 * A payment (dividend, interest, distribution) of an instrument, per unit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payment")
@XmlSeeAlso({PaymentShare.class, PaymentBond.class, PaymentFund.class, PaymentDerivative.class})
public class Payment {

    @XmlAttribute(name = "paymentDate")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "date")
    protected LocalDate paymentDate;
    @XmlAttribute(name = "valueCHF")
    protected BigDecimal valueCHF;
    @XmlAttribute(name = "withHoldingTax")
    protected Boolean withHoldingTax;
    @XmlAttribute(name = "sign")
    protected String sign;
    @XmlAttribute(name = "deleted")
    protected Boolean deleted;

    public LocalDate getPaymentDate() {
        return paymentDate;
    }

    public BigDecimal getValueCHF() {
        return valueCHF;
    }

    /**
     * A missing attribute means false.
     */
    public boolean isWithHoldingTax() {
        return withHoldingTax != null && withHoldingTax;
    }

    public String getSign() {
        return sign;
    }

    /**
     * A missing attribute means false.
     */
    public boolean isDeleted() {
        return deleted != null && deleted;
    }

}
