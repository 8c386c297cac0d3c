/*
 * Float converter with three decimal places. With dynamicFP trailing zeros are dropped, so 1.500
 * renders as 1.5.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

public class Float3Converter extends FloatConverter {

	private static final long serialVersionUID = 3257848787908441657L;

	private static final DecimalFormat df_float_3 = createDecimalFormat("#,##0.000");
	private static final DecimalFormat df_float_3_dyn = createDecimalFormat("#,##0.###");

	public Float3Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 3, (dynamicFP ? df_float_3_dyn : df_float_3), dynamicFP);
	}
	
	public String getUserInputRegExpPattern() {
		// At most three digits may follow the point.
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,3})";
	}

}
