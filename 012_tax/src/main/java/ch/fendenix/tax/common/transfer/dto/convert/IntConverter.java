/*
 * Parses whole numbers to Long and renders numbers grouped in threes through a de_CH
 * DecimalFormat, where a zero can be hidden in readonly display. getRenderedValue delegates to the
 * static getRenderValue, which needs no instance and takes the printZeroIfReadonly flag that each
 * instance holds.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.text.DecimalFormat;

public class IntConverter extends NumberConverter {
	private static final long serialVersionUID = 3257282526450890292L;
	
	private static final DecimalFormat df_int = createDecimalFormat("#,##0");

    private boolean printZeroIfReadonly;

    /**
     * If printZeroIfReadonly is false, a value of 0 is rendered empty in readonly components
     */
	public IntConverter(int maxLength, boolean printZeroIfReadonly) {
		super (maxLength);
		this.printZeroIfReadonly = printZeroIfReadonly;
	}

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			try {
				// Only digits are counted, because calcLength drops dots, apostrophes and minus
				// signs; "-1'234" counts 4. This ConvertException is not caught by the catch
				// below.
				if (calcLength(s) > this.maxLength)
					throw new ConvertException("max length exceeded", this.maxLength);
				// Apostrophes are stripped as thousands separators; any other non-digit, such as a
				// dot, makes Long.valueOf throw, which becomes error.format.int.
				s = s.replaceAll("'", "");
				return Long.valueOf(s);
			} catch (NumberFormatException nfe) {
				throw new ConvertException("error.format.int");
			}
		}
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		return getRenderValue(o, readonly, printZeroIfReadonly);
	}

	/**
	 * A whole number with the thousands separator; 0 renders empty when readonly and not
	 * printZeroIfReadonly.
	 */
	public static String getRenderValue(Object o, boolean readonly, boolean printZeroIfReadonly) {
		if (o==null)
			return "";
		
		if (o instanceof Number) {
			long value;
			// Float and Double are rounded half up, so 2.5 becomes 3 and -2.5 becomes -2; other
			// Number types go through longValue.
			if ((o instanceof Float) || (o instanceof Double))
				value = Math.round(((Number) o).doubleValue());
			else
				value = ((Number)o).longValue();

            if ((value == 0) && readonly && !printZeroIfReadonly)
                return "";

			// df_int is a single static instance shared by all callers, and DecimalFormat is not
			// thread-safe, so calls to it are serialized.
			synchronized (df_int) {
				return df_int.format(value);
			}
		}
		
		return o.toString();
	}

	@Override
	public String getUserInputRegExpPattern() {
		return "((-)?[0-9|\\']*)";
	}

}
