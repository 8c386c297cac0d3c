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
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base type of all instruments of the Kursliste (share, bond, fund, derivative).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instrument", propOrder = {"taxValue", "legend"})
@XmlSeeAlso({InstrumentShare.class, InstrumentBond.class, InstrumentFund.class, InstrumentDerivative.class})
public abstract class Instrument {

    protected TaxValue taxValue;
    protected List<Legend> legend;
    @XmlAttribute(name = "valorNumber", required = true)
    protected long valorNumber;
    @XmlAttribute(name = "isin")
    protected String isin;
    @XmlAttribute(name = "instrumentType")
    protected InstrumentType instrumentType;
    @XmlAttribute(name = "sign")
    protected String sign;
    @XmlAttribute(name = "deleted")
    protected Boolean deleted;
    @XmlAttribute(name = "institutionIdentifier", required = true)
    protected String institutionIdentifier;
    @XmlAttribute(name = "institutionIdentifierAppendix")
    protected String institutionIdentifierAppendix;
    @XmlAttribute(name = "country")
    protected String country;
    @XmlAttribute(name = "currency")
    protected String currency;
    @XmlAttribute(name = "nominalAmount")
    protected BigDecimal nominalAmount;

    public TaxValue getTaxValue() {
        return taxValue;
    }

    /**
     * Live list, never null.
     */
    public List<Legend> getLegend() {
        if (legend == null) {
            legend = new ArrayList<Legend>();
        }
        return this.legend;
    }

    public long getValorNumber() {
        return valorNumber;
    }

    public String getIsin() {
        return isin;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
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

    public String getInstitutionIdentifier() {
        return institutionIdentifier;
    }

    public String getInstitutionIdentifierAppendix() {
        return institutionIdentifierAppendix;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getNominalAmount() {
        return nominalAmount;
    }

}
