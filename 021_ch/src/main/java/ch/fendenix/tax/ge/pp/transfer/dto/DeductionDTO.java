/*
 * Holds three nullable Long values, revenuMax, deductionSimple and deductionMajoree, all set by
 * the constructor and replaceable by setters; nothing here checks their sign or how they compare.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

public class DeductionDTO{
	public DeductionDTO(Long revenuMax, Long deductionSimple,
			Long deductionMajoree) {
		this.revenuMax = revenuMax;
		this.deductionSimple = deductionSimple;
		this.deductionMajoree = deductionMajoree;
	}
	private Long revenuMax;
	private Long deductionSimple;
	private Long deductionMajoree;
	
	public Long getRevenuMax() {
		return revenuMax;
	}
	public void setRevenuMax(Long revenuMax) {
		this.revenuMax = revenuMax;
	}
	public Long getDeductionSimple() {
		return deductionSimple;
	}
	public void setDeductionSimple(Long deductionSimple) {
		this.deductionSimple = deductionSimple;
	}
	public Long getDeductionMajoree() {
		return deductionMajoree;
	}
	public void setDeductionMajoree(Long deductionMajoree) {
		this.deductionMajoree = deductionMajoree;
	}
}
