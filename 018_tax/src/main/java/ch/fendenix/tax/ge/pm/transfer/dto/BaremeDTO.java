/*
 * Immutable triple of a long tranche and two doubles, taux and impotCumule, fixed at construction
 * and readable only through getters.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

public class BaremeDTO {

	private final long tranche;

	private final double taux;

	private final double impotCumule;

	public BaremeDTO(final long tranche, final double taux, final double impotCumule) {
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
