package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;

import javax.annotation.Nonnull;

/**
 * Seven decimal places; with dynamicFP trailing zeros drop, e.g. 0.5000000 renders as "0.5".
 */
public class Float7Converter extends FloatConverter {

	/**
	 * Flag-Konstante fuer die Serialisierung
	 */
	private static final long serialVersionUID = 3978707277006255156L;

	/**
	 * Fixed form with grouping: 0.5 renders as "0.5000000".
	 */
	private static final DecimalFormat df_float_7 = createDecimalFormat("#,##0.0000000");
	private static final DecimalFormat df_float_7_dyn = createDecimalFormat("#,##0.#######");

	/**
	 * Erzeugt ein leeres FloatConverter Object
	 *
	 * @param maxLength
	 * @param dynamicFP
	 */
	public Float7Converter(int maxLength, boolean dynamicFP) {
		super(maxLength, 7, dynamicFP ? df_float_7_dyn : df_float_7, dynamicFP);
	}

	/**
	 * @see ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter#getUserInputRegExpPattern()
	 */
	@Nonnull
	@Override
	public String getUserInputRegExpPattern() {
		// Regex zum Verbieten auf Clientseite ungültiger Benutzereingaben
		return "((-)?[0-9|\\']+)([\\.]?)([0-9]{0,7})"; // der escaping \\ wird von JSF doppelt escaped von Javascript aber einmal escaped
	}
}
