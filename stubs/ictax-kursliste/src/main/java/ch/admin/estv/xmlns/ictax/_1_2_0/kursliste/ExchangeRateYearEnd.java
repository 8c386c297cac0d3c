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
 * Exchange rate of a currency to CHF at the end of a year.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exchangeRateYearEnd")
public class ExchangeRateYearEnd {

    @XmlAttribute(name = "year", required = true)
    protected int year;
    @XmlAttribute(name = "currency", required = true)
    protected String currency;
    @XmlAttribute(name = "value", required = true)
    protected BigDecimal value;

    public int getYear() {
        return year;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getValue() {
        return value;
    }

}
