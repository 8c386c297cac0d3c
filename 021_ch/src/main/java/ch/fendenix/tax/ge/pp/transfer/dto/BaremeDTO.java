/*
 * Immutable row of a rate scale that holds a bracket amount, the rate for that bracket and the
 * accumulated tax value, with read-only getters and no validation.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

public class BaremeDTO {

    private final long tranche;
    private final double taux;
    private final double impotCumule;

    public BaremeDTO(long tranche, double taux, double impotCumule) {
        this.tranche = tranche;
        this.taux = taux;
        this.impotCumule = impotCumule;
    }

    public long getTranche() {
        return tranche;
    }

    public double getTaux() {
        return taux;
    }

    public double getImpotCumule() {
        return impotCumule;
    }
}
