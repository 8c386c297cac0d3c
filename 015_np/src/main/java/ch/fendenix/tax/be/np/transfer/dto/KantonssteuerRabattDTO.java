/*
 * Serializable holder of three Double values fixed by the constructor and read only through
 * getters.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.io.Serializable;

public class KantonssteuerRabattDTO implements Serializable {
	private static final long serialVersionUID = -2984175205072752761L;
	/**
	 * Boxed, so each value may be null; the constructor checks neither for nulls nor that start
	 * precedes end.
	 */
	private Double startTranche;
	private Double endTranche;
	private Double rabatt;

	public KantonssteuerRabattDTO(Double startTranche, Double endTranche, Double rabatt) {
		this.startTranche = startTranche;
		this.endTranche = endTranche;
		this.rabatt = rabatt;
	}

	public Double getStartTranche() {
		return startTranche;
	}

	public Double getEndTranche() {
		return endTranche;
	}

	public Double getRabatt() {
		return rabatt;
	}
}
