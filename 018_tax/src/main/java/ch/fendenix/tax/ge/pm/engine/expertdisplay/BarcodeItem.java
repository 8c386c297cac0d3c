package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import ch.fendenix.tax.common.presentation.common.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * bean class corresponding to a Barcode
 *
 */
public class BarcodeItem implements Comparable<BarcodeItem> {

	private String formular;
	private String code;
	private String format;
	private Object value;
	private String key;
	private final boolean isWarning; //  true if the item value is considered as warning state
	private boolean isToWrite;
	private Long index;

	/**
	 * @param code the GeTaxMe code
	 * @param format A first character indicating the data type:
	 * Format A (String): written as escaped text
	 * Format N (Integer): written as is
	 * Format F (Decimal): followed by the number of digits behind the decimal
	 * point, e.g. F1
	 * Format D (Date): written as yyyyMMdd
	 * Format C (Code): mapped to a code depending on the item code
	 * @param val the data to format
	 * @param isWarning true if the item has a warning as state
	 * @param isToWrite true if the item has to be rendered is the xml file
	 */
	public BarcodeItem(String formular, String code, String format, Object val,
		String key, Long index, boolean isWarning, boolean isToWrite) {

		// The value is converted last because convertValue reads format and code, so both must be
		// set first.
		this.code = code;
		this.format = format;
		this.formular = formular;
		this.key = key;
		this.index = index;
		this.isWarning = isWarning;
		this.isToWrite = isToWrite;

		value = convertValue(val);
	}

	public BarcodeItem(String formular, String code, String format, Object val,
			String key, Long index) {

		this.code = code;
		this.format = format;
		this.formular = formular;

		// Runs after code and format are set, since conversion depends on them; isToWrite stays
		// false with this constructor.
		value = convertValue(val);
		this.key = key;
		this.index = index;
		this.isWarning = false;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormular() {
		return formular;
	}

	public void setFormular(String formular) {
		this.formular = formular;
	}

	/**
	 * The cast holds because convertValue always returns a String and setValue only takes one.
	 */
	public String getValue() {
		return (String) value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isWarning() {
		return isWarning;
	}

	public boolean isToWrite() {
		return isToWrite;
	}

	@SuppressWarnings("boxing")
	private String convertValue(Object val) {

		if (getFormat().equals("A")) {

			return StringUtil.escapeAndFilterXml(val.toString());
		}

		if (getFormat().startsWith("F")) {

			// The digits after "F" give the decimal count, e.g. "F2" builds the pattern "0.00", so
			// 3.456 becomes "3.46". A bare "F" builds "0." and throws on parsing the empty suffix.
			int numberAfterComa = Integer.parseInt(getFormat().substring(1));
			StringBuffer buf = new StringBuffer("0.");
			for (int i = 0; i < numberAfterComa; i++) {
				buf.append("0");
			}

			DecimalFormatSymbols symbol = new DecimalFormatSymbols();
			// The separator is forced to a dot so the output does not follow the default locale,
			// which could use a comma.
			symbol.setDecimalSeparator('.');

			DecimalFormat df = new DecimalFormat(buf.toString(), symbol);
			return df.format(((Number) val).doubleValue());
		}

		if (getFormat().equals("N")) {

			return val.toString();
		}

		if (getFormat().equals("D")) {

			Date dateToDisplay = (Date) val;
			return new SimpleDateFormat("yyyyMMdd").format(dateToDisplay);
		}

		if (getFormat().equals("C")) {

			// Only these two codes map to letters; any other C-format code yields an empty string.
			if (getCode().equals("2.1.1_1")) {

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

			if (getCode().equals("2.1.2_1")) {

				if (val instanceof Long) {
					long longValue = (Long) val;
					if (longValue == 1) {
						return "A";
					}
					if (longValue == 2) {
						return "%";
					}
					if (longValue == 3) {
						return "S";
					}
					return StringUtil.escapeAndFilterXml(val.toString());
				}
				return "";

			}

			return "";

		}

		// Formats other than A, F, N, D and C fall back to escaped text.
		return StringUtil.escapeAndFilterXml(val.toString());
	}

	protected String getCodeF() {

		String code = getCode();
		StringTokenizer token;

		if (code.indexOf('-') != -1) {

			token = new StringTokenizer(code, "-");

		} else if (code.indexOf('_') != -1) {

			token = new StringTokenizer(code, "_");

		} else if (code.indexOf('*') != -1) {

			token = new StringTokenizer(code, "*");

		} else {
			return code;
		}

		return token.nextToken();
	}

	protected String getCodeC() {

		String code = getCode();
		StringTokenizer token = null;

		if (code.indexOf('-') != -1) {

			token = new StringTokenizer(code, "-");
		} else if (code.indexOf('_') != -1) {

			token = new StringTokenizer(code, "_");
		} else if (code.indexOf('*') != -1) {

			token = new StringTokenizer(code, "*");
		} else {
			return code;
		}

		token.nextToken();
		return token.nextToken();
	}

	@Override
	public int compareTo(BarcodeItem toCompare) {
		// Items with a null index compare equal to everything, so sorting a mix of indexed and
		// unindexed items gives no defined order.
		if (this.getIndex() != null && toCompare.getIndex() != null) {

			return this.getIndex().compareTo(toCompare.getIndex());
		}

		return 0;

	}

	/**
	 * Key for corresponding item in datamodel
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Index for the orderring of the barcode list
	 */
	public Long getIndex() {
		return index;
	}

	public void setIndex(Long index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return code + " " +
				format + " " +
				formular + " " +
				index + " " +
				isToWrite + " " +
				isWarning + " " +
				key + " " +
				value;

	}

}
