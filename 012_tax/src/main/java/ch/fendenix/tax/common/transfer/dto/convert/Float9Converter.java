package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

/**
 * Renders nine decimal places, and the length check and error key passed to the superclass use
 * 9.
 */
public class Float9Converter extends FloatConverter {

	private static final long serialVersionUID = 3978707277006255156L;

	private static final DecimalFormat df_float_9 = createDecimalFormat("#,##0.000000000");
	private static final DecimalFormat df_float_9_dyn = createDecimalFormat("#,##0.#########");

	public Float9Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 9, (dynamicFP ? df_float_9_dyn : df_float_9), dynamicFP);
	}
	
	public String getUserInputRegExpPattern() {
		// Optional minus, digits with apostrophe separators, and at most nine decimal places.
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,9})";
	}

}
