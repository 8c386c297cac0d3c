/*
 * Float converter with two decimal places. With dynamicFP trailing zeros are dropped, so 2.50
 * renders as 2.5.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

public class Float2Converter extends FloatConverter {

	private static final long serialVersionUID = 3256436997781338163L;

	private static final DecimalFormat df_float_2 = createDecimalFormat("#,##0.00");
	private static final DecimalFormat df_float_2_dyn = createDecimalFormat("#,##0.##");
	
	public Float2Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 2, (dynamicFP ? df_float_2_dyn : df_float_2), dynamicFP);
	}
	
	public String getUserInputRegExpPattern() {
		// At most two digits may follow the point.
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,2})";
	}
	
}
