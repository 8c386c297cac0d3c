package ch.fendenix.tax.ge.pp.ictax;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Instrument;
import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentType;
import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Legend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Specializations of Instrument from ICTax XSD.
 * The ICTax XSD defines a struct Instrument from which various other classes inherit to provide concrete instrument
 * types like bonds, shares, funds, derivatives, etc. This class is essentially a wrapper around Instrument to
 * provide nicer accessors to the fields and makes them Java idiomatic.
 */
public abstract class DvbTaxInstrument {

    // The raw data return from the XSD with JAXB

    @Nonnull
    private final Instrument ictaxInstrument;

    // Internal redundant maps values from the XSD for convenience

    @Nonnull
    private final DvbTaxInstrumentType type;

    private final long valorNumber;

    @Nullable
    private final String isin;

    @Nullable
    private final TaxValue taxValue;

    private final BigDecimal nominalAmount;

    @Nonnull
    private final InstrumentType instrumentType;

    @Nonnull
    private final String institutionIdentifier;

    @Nullable
    private final String institutionIdentifierAppendix;

    @Nonnull
    private final String country;

    @Nonnull
    private final String currency;

    @Nullable
    private final Sign sign;

    @Nonnull
    private final List<String> legends;

    DvbTaxInstrument(DvbTaxInstrumentType type, Instrument instrument,
                     ch.admin.estv.xmlns.ictax._1_2_0.kursliste.TaxValue taxValue, BigDecimal nominalAmount,
                     String institutionIdentifier, String institutionIdentifierAppendix, String country, String currency,
                     List<Legend> legendsOld)
    {
        this.type = type;
        this.ictaxInstrument = instrument;
        // The valor number is copied as a primitive long, so it is always present on the wrapper.
        this.valorNumber = instrument.getValorNumber();
        this.isin = instrument.getIsin();
        this.nominalAmount = nominalAmount;
        // A tax value flagged as deleted becomes null; a non-deleted one is copied into the
        // wrapper. A null taxValue argument throws NullPointerException here.
        this.taxValue = taxValue.isDeleted() ? null : new TaxValue(taxValue);
        this.instrumentType = instrument.getInstrumentType();
        String sign = instrument.getSign();
        // Unknown or absent sign text yields null rather than an exception, so callers must handle
        // a null sign.
        this.sign = Sign.parse(sign);
        this.institutionIdentifier = institutionIdentifier;
        this.institutionIdentifierAppendix = institutionIdentifierAppendix;
        this.country = country;
        this.currency = currency;

        // Deleted legends are dropped; the remaining texts keep their source order.
        List<String> legendsTmp = new ArrayList<>(legendsOld.size());
        for (Legend legend : legendsOld) {
            if (!legend.isDeleted()) {
                legendsTmp.add(legend.getText());
            }
        }
        // The list is unmodifiable, so callers cannot add or remove legends through the getter.
        this.legends = Collections.unmodifiableList(legendsTmp);
    }

    public long getValorNumber() {
        return valorNumber;
    }

    @Nullable
    public String getIsin() {
        return isin;
    }

    @Nullable
    public TaxValue getTaxValue() {
        return taxValue;
    }

    @Nonnull
    public BigDecimal getNominalAmount() {
        return nominalAmount;
    }

    @Nonnull
    public String getInstitutionIdentifier() {
        return institutionIdentifier;
    }

    /**
     * Note: Optional value (may be null)
     */
    @Nullable
    public String getInstitutionIdentifierAppendix() {
        return institutionIdentifierAppendix;
    }

    public DvbTaxInstrumentType getType() {
        return type;
    }

    @Nonnull
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    @Nonnull
    public String getCountry() {
        return country;
    }

    @Nonnull
    public String getCurrency() {
        return currency;
    }

    @Nullable
    public Sign getSign() {
        return sign;
    }

    @Nonnull
    public List<String> getLegends() {
        return legends;
    }

    /**
     * Package-private so that marshalling can write back the raw JAXB object unchanged.
     */
    Instrument getIctaxInstrument() {
        return ictaxInstrument;
    }

}
