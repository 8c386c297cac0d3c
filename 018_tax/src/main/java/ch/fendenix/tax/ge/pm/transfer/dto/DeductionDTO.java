/*
 * Mutable holder of three nullable Long values, revenuMax, deductionSimple and deductionMajoree,
 * set together in the constructor and replaceable one at a time through setters.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

public class DeductionDTO {

	private Long revenuMax;

	private Long deductionSimple;

	private Long deductionMajoree;

	/**
	 * Arguments are stored as given with no null or range check, so callers that read these values
	 * must handle null.
	 */
	public DeductionDTO(final Long revenuMax, final Long deductionSimple, final Long deductionMajoree) {
		this.revenuMax = revenuMax;
		this.deductionSimple = deductionSimple;
		this.deductionMajoree = deductionMajoree;
	}

	public Long getRevenuMax() {
		return revenuMax;
	}

	public void setRevenuMax(final Long revenuMax) {
		this.revenuMax = revenuMax;
	}

	public Long getDeductionSimple() {
		return deductionSimple;
	}

	public void setDeductionSimple(final Long deductionSimple) {
		this.deductionSimple = deductionSimple;
	}

	public Long getDeductionMajoree() {
		return deductionMajoree;
	}

	public void setDeductionMajoree(final Long deductionMajoree) {
		this.deductionMajoree = deductionMajoree;
	}
}
