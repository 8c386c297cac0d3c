/*
 * Holds one tax bracket row: start and end of the tranche, rate, maximum tranche and tax, all
 * doubles. The values are set once in the constructor and only read afterwards, since there are no
 * setters.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class BaremeImpotDTO implements Serializable {

    private static final long serialVersionUID = -2984175205072752761L;

    private double startTranche;
    private double endTranche;
    private double taux;
    private double maxTranche;
    private double impot;


    /**
     * Stores the five values as given, with no check that the start lies below the end or that the
     * rate falls in any range.
     */
    public BaremeImpotDTO(
        final double startTranche,
        final double endTranche,
        final double taux,
        final double maxTranche,
        final double impot) {
        this.startTranche = startTranche;
        this.endTranche = endTranche;
        this.taux = taux;
        this.maxTranche = maxTranche;
        this.impot = impot;
    }

    public double getEndTranche() {
        return endTranche;
    }

    public double getImpot() {
        return impot;
    }

    public double getMaxTranche() {
        return maxTranche;
    }

    public double getStartTranche() {
        return startTranche;
    }

    public double getTaux() {
        return taux;
    }
}
