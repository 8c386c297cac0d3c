package ch.fendenix.tax.ju.engine.expertdisplay;

import ch.fendenix.tax.common.presentation.common.util.StringUtil;
import ch.fendenix.tax.ju.JuUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wrapper Class of a leave.
 * Inside this class the value is processed to the right format.
 */
public class BarcodeItem implements Comparable<BarcodeItem> {

	private static final Logger LOG = LoggerFactory.getLogger(BarcodeItem.class);

	/**
	 * Each thread gets its own formatter because NumberFormat is not thread-safe; HALF_UP rounds
	 * 2.5 to "3", and grouping is off so 12345 prints as "12345".
	 */
	private static final ThreadLocal<NumberFormat> INTEGER_FORMAT = new ThreadLocal<>() {
		@Override
		protected NumberFormat initialValue() {

			NumberFormat fmt = NumberFormat.getIntegerInstance(JuUtil.APPLICATION_LOCALE);
			fmt.setRoundingMode(RoundingMode.HALF_UP);
			fmt.setGroupingUsed(false);

			return fmt;
		}
	};


	private final String formular;


	private final String code;

	private final String codeC;

	private final String codeF;

	private final String format;

	private final String value;

	private final String key;

	/**
	 * Constructor
	 *
	 * @param code   the code belonging to the BarcodeItem
	 * @param format the format of the BarcodeItem
	 * @param val    the Objectvalue paseed as String
	 */
	public BarcodeItem(String formular, String code, String format, Object val) {
		this(formular, code, format, val, "");
	}

	/**
	 * Constructor
	 *
	 * @param code   the code belonging to the BarcodeItem
	 * @param format the format of the BarcodeItem
	 * @param val    the Objectvalue paseed as String
	 */
	public BarcodeItem(String formular, String code, String format, Object val, String key) {
		this.code = code;
		this.format = format;
		this.formular = formular;
		this.key = key;
		// The value is converted before codeF and codeC are set, so convertValue may read code and
		// format but not the split parts.
		this.value = convertValue(val);
		Character sepChar = null;
		// The first separator found wins in the order '-', '_', '*': for "2.1.1_1" codeF is
		// "2.1.1" and codeC is "1".
		if (code.indexOf('-') != -1) {
			sepChar = '-';
		} else if (code.indexOf('_') != -1) {
			sepChar = '_';
		} else if (code.indexOf('*') != -1) {
			sepChar = '*';
		}
		if (sepChar == null) {
			this.codeC = code;
			this.codeF = code;
		} else {
			// Only the first two tokens are kept, so "a-b-c" gives codeF "a" and codeC "b"; a code
			// ending in its separator, such as "a-", has no second token and throws.
			String[] tokens = code.split(Pattern.quote(String.valueOf(sepChar)));
			this.codeF = tokens[0];
			this.codeC = tokens[1];
		}
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	public String getFormular() {
		return formular;
	}

	public String getValue() {
		return value;
	}

	/**
	 * This method convert the given parameter value in the right format according by type and format. If the value is
	 * null it will be ignored and the conversion stops.
	 *
	 * @param val Value of this.code
	 * @return value converted into the format according by type and format
	 */
	private String convertValue(Object val) {

		// A null value always becomes an empty string, whatever the format.
		if (val == null) {
			return "";
		}

		if (getFormat().equals("A")) {
			return StringUtil.escapeAndFilterXml(val.toString());

		}
		if (getFormat().startsWith("F")) {
			// The digits after 'F' give the number of decimals: "F2" builds the pattern "0.00", so
			// 3.14159 prints as "3.14"; a non-Number value throws ClassCastException.
			int numberAfterComa = Integer.parseInt(format.substring(1));
			StringBuilder buf = new StringBuilder("0.");
			for (int i = 0; i < numberAfterComa; i++) {
				buf.append("0");
			}
			// neue Instanz mit "." als Kommatrennzeichen
			DecimalFormatSymbols symbol = new DecimalFormatSymbols();
			// The decimal separator is pinned to '.' so the output does not depend on the default
			// locale.
			symbol.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat(buf.toString(), symbol);

			return df.format(((Number) val).doubleValue());
		}
		if (getFormat().equals("N")) {
			if (val instanceof Number) {
				return INTEGER_FORMAT.get().format(val);
			} else {
				LOG.error(
					"Incorrect pkey type mapping detected for code {}, expected {}, got {}",
					code, Number.class.getName(), val.getClass().getName());
				assert false : "Incorrect pkey type for " + code;
				return StringUtil.escapeAndFilterXml(val.toString());
			}
		}
		if (getFormat().equals("D")) {
			// If the cast fails, the current date is formatted instead of the value.
			Date dateToDisplay = new Date();
			try {
				dateToDisplay = (Date) val;
			} catch (ClassCastException e) {
				LOG.error("error converting date " + val + ": ", e);
			}

			// format without "."
			SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd");
			return timeformat.format(dateToDisplay);
		}
		if (getFormat().equals("DM")) {
			// Unlike "D", a non-Date value here throws ClassCastException.
			Date dateToDisplay = (Date) val;
			SimpleDateFormat timeformat = new SimpleDateFormat("ddMM");
			return timeformat.format(dateToDisplay);
		}
		if (getFormat().equals("C")) {
			// custom mapping for code 2.1.1_1: 1 -> "AS", 2 -> "AL"
			if (code.equals("2.1.1_1")) {
				// Only a Long is mapped; an Integer 1 falls through and yields "".
				if (val instanceof Long) {
					long longValue = (Long) val;
					if (longValue == 1) {
						return "AS";
					}
					if (longValue == 2) {
						return "AL";
					}
					return StringUtil.escapeAndFilterXml(val.toString());
				}
				return "";
			}
			// all other Kennziffer "C" values are dropped
			return "";
		}
		return StringUtil.escapeAndFilterXml(val.toString());
	}

	/**
	 * @return the codeF
	 */
	public String getCodeF() {
		return codeF;
	}

	/**
	 * @return the codeC
	 */
	public String getCodeC() {
		return codeC;
	}

	@Override
	public int compareTo(@NonNull BarcodeItem toCompare) {
		// A null key on either side makes the items compare as equal.
		if (getKey() == null || toCompare.getKey() == null) {
			return 0;
		}
		return getKey().compareTo(toCompare.getKey());
	}

	public String getKey() {
		return key;
	}

}
