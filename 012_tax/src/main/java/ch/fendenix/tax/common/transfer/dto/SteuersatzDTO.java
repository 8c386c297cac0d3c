/*
 * Holds six tax rates as doubles: gemeinde, kanton, liegenschaft and three konfession variants.
 * They are set once in the constructor and only read afterwards.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class SteuersatzDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private double gemeinde;
    private double kanton;
    private double liegenschaft;
    private double konfession_k;
    private double konfession_r;
    private double konfession_ck;

    /**
     * The arguments are positional and all doubles, so two swapped rates still compile; the order
     * is gemeinde, kanton, liegenschaft, k, r, ck.
     */
    public SteuersatzDTO(
        final double gemeinde,
        final double kanton,
        final double liegenschaft,
        final double konfession_k,
        final double konfession_r,
        final double konfession_ck) {
        this.gemeinde = gemeinde;
        this.kanton = kanton;
        this.liegenschaft = liegenschaft;
        this.konfession_k = konfession_k;
        this.konfession_r = konfession_r;
        this.konfession_ck = konfession_ck;
    }

    public double getGemeinde() {
        return gemeinde;
    }

    public double getKanton() {
        return kanton;
    }

    public double getKonfession_ck() {
        return konfession_ck;
    }

    public double getKonfession_k() {
        return konfession_k;
    }

    public double getKonfession_r() {
        return konfession_r;
    }

    public double getLiegenschaft() {
        return liegenschaft;
    }
}
