/*
 * Abstract serializable base for share, bond and derivate valors that holds the fields they share.
 * These are the tax year, the valor number, a description, a currency code, a withholding-tax
 * flag, a validity state and a country. The validator reads only the concrete subclass of a Valor,
 * not these fields.
 */
package ch.fendenix.tax.ju.integration.valoren;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

public abstract class Valor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Int fields start at 0 until set; the valor number is an int here, while the search service
     * takes long numbers.
     */
    private int steuerjahr;

    private int valorennummer;

    private @Nullable String bezeichnung = null;

    private @Nullable String waehrungsCode = null;

    /**
     * Nullable Boolean, so an unset value reads as null rather than false.
     */
    private @Nullable Boolean vstUnterliegend = null;

    private @Nullable Validity validitaet = null;

    private @Nullable String country = null;

    public int getSteuerjahr() {
        return steuerjahr;
    }

    public void setSteuerjahr(final int value) {
        this.steuerjahr = value;
    }

    public int getValorennummer() {
        return valorennummer;
    }

    public void setValorennummer(final int value) {
        this.valorennummer = value;
    }

    public
    @Nullable
    String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(@Nullable final String value) {
        this.bezeichnung = value;
    }

    public
    @Nullable
    String getWaehrungsCode() {
        return waehrungsCode;
    }

    public void setWaehrungsCode(@Nullable final String value) {
        this.waehrungsCode = value;
    }

    public
    @Nullable
    Boolean isVstUnterliegend() {
        return vstUnterliegend;
    }

    public void setVstUnterliegend(@Nullable final Boolean value) {
        this.vstUnterliegend = value;
    }

    public
    @Nullable
    Validity getValiditaet() {
        return validitaet;
    }

    public void setValiditaet(@Nullable final Validity value) {
        this.validitaet = value;
    }

    public
    @Nullable
    String getCountry() {
        return country;
    }

    public void setCountry(@Nullable final String value) {
        this.country = value;
    }
}
