/*
 * One tariff row: a taxable income as a long, with the einfache steuer and the zuschlag as
 * doubles. The nested key class identifies a tariff by two codes and can be used as a map key,
 * since equals and hashCode compare both codes.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class SteuertarifDTO implements Serializable {

    private static final long serialVersionUID = 3690198762983209273L;

    /**
     * Fixed code strings for three kinds of tariff, named after the tax each one selects.
     */
    public static final String EINKOMMEN_KANTON = "BSTE";
    public static final String VERMOEGEN = "BSTV";
    public static final String EINKOMMEN_BUND = "DBSE";

    private long steuerbares_einkommen;
    private double einfache_steuer;
    private double zuschlag;

    public SteuertarifDTO(final long steuerbares_einkommen, final double einfache_steuer, final double zuschlag) {
        this.steuerbares_einkommen = steuerbares_einkommen;
        this.einfache_steuer = einfache_steuer;
        this.zuschlag = zuschlag;
    }

    public long getSteuerbaresEinkommen() {
        return steuerbares_einkommen;
    }

    public double getEinfacheSteuer() {
        return einfache_steuer;
    }

    public double getZuschlag() {
        return zuschlag;
    }

    /**
     * Both codes must be non-null, because hashCode and equals call methods on them directly and
     * would throw NullPointerException otherwise.
     */
    public static class SteuertarifKeyDTO implements Serializable {

        private static final long serialVersionUID = 3257846593096135224L;
        private String code_steuerart;
        private String code_tarif;

        public SteuertarifKeyDTO(final String code_steuerart, final String code_tarif) {
            this.code_steuerart = code_steuerart;
            this.code_tarif = code_tarif;
        }

        @Override
        public int hashCode() {
            // Summing the two hashes keeps equal keys on equal hashes, but swapped codes, such as
            // (a, b) and (b, a), also collide.
            return code_steuerart.hashCode() + code_tarif.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (o instanceof SteuertarifKeyDTO == false) {
                return false;
            }
            final SteuertarifKeyDTO that = (SteuertarifKeyDTO) o;
            // Both codes must match exactly; case and whitespace count.
            if (code_steuerart.equals(that.code_steuerart) && code_tarif.equals(that.code_tarif)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Joins the two codes with one space, for example "BSTV X" for the code BSTV and the
            // tariff X.
            return code_steuerart + " " + code_tarif;
        }

    }
}
