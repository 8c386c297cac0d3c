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
import javax.xml.bind.annotation.XmlType;

/**
 * Tax value of an instrument at the end of the year: a price per piece or a percentage of the
 * nominal amount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taxValue")
public class TaxValue {

    @XmlAttribute(name = "quotationType", required = true)
    protected QuotationType quotationType;
    @XmlAttribute(name = "yearEndPrice")
    protected BigDecimal yearEndPrice;
    @XmlAttribute(name = "deleted")
    protected Boolean deleted;

    public QuotationType getQuotationType() {
        return quotationType;
    }

    public BigDecimal getYearEndPrice() {
        return yearEndPrice;
    }

    /**
     * A missing attribute means false.
     */
    public boolean isDeleted() {
        return deleted != null && deleted;
    }

}
