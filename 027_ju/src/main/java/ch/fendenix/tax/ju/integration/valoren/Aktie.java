/*
 * Share-type valor that adds per-share tax value, dividend date, per-share dividend in CHF and in
 * FW, and a sign to the fields of Valor. The validator treats an instance of this class as a match
 * for VALOR_TYPE_AKTIE. All fields are nullable, start as null and are read and written only
 * through plain accessors.
 */
package ch.fendenix.tax.ju.integration.valoren;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.Nullable;

public class Aktie extends Valor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each field below starts as null, and its getter returns null until the matching setter is
     * called.
     */
    private @Nullable BigDecimal steuerwertProStk = null;

    private @Nullable Date dividendentermin = null;

    private @Nullable BigDecimal dividendeProStkCHF = null;

    private @Nullable BigDecimal dividendeProStkFW = null;

    private @Nullable String sign = null;

    public
    @Nullable
    BigDecimal getSteuerwertProStk() {
        return steuerwertProStk;
    }

    public void setSteuerwertProStk(@Nullable final BigDecimal value) {
        this.steuerwertProStk = value;
    }

    public
    @Nullable
    Date getDividendentermin() {
        return dividendentermin;
    }

    public void setDividendentermin(@Nullable final Date value) {
        this.dividendentermin = value;
    }

    public
    @Nullable
    BigDecimal getDividendeProStkCHF() {
        return dividendeProStkCHF;
    }

    public void setDividendeProStkCHF(@Nullable final BigDecimal value) {
        this.dividendeProStkCHF = value;
    }

    public
    @Nullable
    BigDecimal getDividendeProStkFW() {
        return dividendeProStkFW;
    }

    public void setDividendeProStkFW(@Nullable final BigDecimal value) {
        this.dividendeProStkFW = value;
    }

    public
    @Nullable
    String getSign() {
        return sign;
    }

    public void setSign(@Nullable final String value) {
        this.sign = value;
    }
}
