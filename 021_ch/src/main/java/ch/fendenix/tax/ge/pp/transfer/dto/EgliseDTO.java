/*
 * Selectable option item that also carries a numeric code and three double rate values for one
 * entry, all fixed at construction.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

public class EgliseDTO extends OptionItemDTO {

	private final long orCode;
	private final double tcrOr;
	private final double tcfOr;
	private final double dpfOr;

	/**
	 * The first four arguments go unchanged to OptionItemDTO; the four values that follow are
	 * stored here without any checks.
	 */
	public EgliseDTO(Object value, String shortText, String text, boolean isResourceKey, long orCode, double tcrOr, double tcfOr, double dpfOr) {
		super(value, shortText, text, isResourceKey);
		this.orCode = orCode;
		this.tcrOr = tcrOr;
		this.tcfOr = tcfOr;
		this.dpfOr = dpfOr;
	}

	public long getOrCode() {
		return orCode;
	}

	public double getTcrOr() {
		return tcrOr;
	}

	public double getTcfOr() {
		return tcfOr;
	}

	public double getDpfOr() {
		return dpfOr;
	}
}
