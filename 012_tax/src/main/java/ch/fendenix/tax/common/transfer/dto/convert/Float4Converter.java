/*
 * Float converter with four decimal places. With dynamicFP trailing zeros are dropped, so 0.2500
 * renders as 0.25.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

public class Float4Converter extends FloatConverter {

	private static final long serialVersionUID = 3978707277006255156L;

	private static final DecimalFormat df_float_4 = createDecimalFormat("#,##0.0000");
	private static final DecimalFormat df_float_4_dyn = createDecimalFormat("#,##0.####");

	public Float4Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 4, (dynamicFP ? df_float_4_dyn : df_float_4), dynamicFP);
	}

	public String getUserInputRegExpPattern() {
		// At most four digits may follow the point.
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,4})";
	}

}
