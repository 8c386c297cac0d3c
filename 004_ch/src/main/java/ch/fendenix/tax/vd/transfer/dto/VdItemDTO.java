package ch.fendenix.tax.vd.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

/**
 * Option item of the VD data tables that carries two values: the key and the OFS code of a country
 * (value1, value2), or the annual tax and the amount per 1000 CHF more of a scale step.
 */
public class VdItemDTO extends OptionItemDTO {

	private static final long serialVersionUID = 1L;

	private final Object value1;
	private final Object value2;

	/**
	 * Country entry: value1 is the key, value2 the OFS code.
	 */
	public VdItemDTO(final Long key, final Long codeOFS, final String shortText, final String text, final Boolean isResourceKey) {
		// isResourceKey is unboxed here, so a null Boolean throws NullPointerException.
		super(key, shortText, text, isResourceKey.booleanValue());
		this.value1 = key;
		this.value2 = codeOFS;
	}

	/**
	 * Scale step: value1 is the annual tax, value2 the amount per 1000 CHF more.
	 */
	public VdItemDTO(final String value1, final String value2) {
		// The first value also serves as the option key; short text and text stay null, and it is
		// not a resource key.
		super(value1, null, null, false);
		this.value1 = value1;
		this.value2 = value2;
	}

	public Object getValue1() {
		return value1;
	}

	public Object getValue2() {
		return value2;
	}

}
