/*
 * Float converter with five decimal places. With dynamicFP trailing zeros are dropped, so 1.20000
 * renders as 1.2.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

public class Float5Converter extends FloatConverter {

	private static final long serialVersionUID = 3978707277006255156L;

	private static final DecimalFormat df_float_5 = createDecimalFormat("#,##0.00000");
	private static final DecimalFormat df_float_5_dyn = createDecimalFormat("#,##0.#####");

	public Float5Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 5, (dynamicFP ? df_float_5_dyn : df_float_5), dynamicFP);
	}
	
	public String getUserInputRegExpPattern() {
		// At most five digits may follow the point.
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,5})";
	}

}
