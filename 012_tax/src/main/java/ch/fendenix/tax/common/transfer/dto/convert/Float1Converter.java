/*
 * Float converter with one decimal place. With dynamicFP a zero decimal is omitted, so 3.0 renders
 * as 3 instead of 3.0.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

public class Float1Converter extends FloatConverter {

	private static final long serialVersionUID = 3257848787908441657L;

	/**
	 * Shared by all instances; FloatConverter locks it while formatting.
	 */
	private static final DecimalFormat df_float_1 = createDecimalFormat("#,##0.0");
	private static final DecimalFormat df_float_1_dyn = createDecimalFormat("#,##0.#");

	public Float1Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 1, (dynamicFP ? df_float_1_dyn : df_float_1), dynamicFP);
	}
	
	public String getUserInputRegExpPattern() {
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,1})";
	}

}
