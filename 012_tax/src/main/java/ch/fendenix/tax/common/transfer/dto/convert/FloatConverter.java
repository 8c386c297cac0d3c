package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.text.DecimalFormat;

public abstract class FloatConverter extends NumberConverter {

	protected int numDec;
	private DecimalFormat format;
	private boolean dynamicFP;

	/**
	 * maxLength counts digits without the decimal point; the shared format is synchronized on when
	 * rendering.
	 */
	protected FloatConverter(int maxLength, int numDec, DecimalFormat format, boolean dynamicFP) {
		super(maxLength);
		this.numDec = numDec;
		this.format = format;
		this.dynamicFP = dynamicFP;
	}

	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s != null) && (s.length() > 0)) {
			try {
				// remove the thousands separators
				s = s.replaceAll("\'", "");
				checkFloatingPointNumberLength(s, maxLength, numDec);
				
				return Double.valueOf(s);
			} catch (NumberFormatException nfe) {
				// The length passed along is the allowed integer digits plus one, e.g. maxLength
				// 10 with 2 decimals gives 9.
				throw new ConvertException("error.format.float-"+numDec, maxLength-numDec+1);
			}
		} else
			return null;
	}

	/*
	Throws a NumberFormatException when the value does not fit the given lengths.

	Conditions to NOT throw an Exception:
	- if there is no point, the number of digits must be less than the total length minus the requested digits after the point.
	- if there is a point, the number of digits before the point must also be less than the total length minus the requested digits after the point.
	- if there is a point, at most the requested number of digits may follow it.
	*/
	protected void checkFloatingPointNumberLength(String value, int totalLength, int lengthAfterPoint)
	throws NumberFormatException
	{
		int pos = value.indexOf(".");
		// Using maxLength 10 and 2 decimals: without a point at most 7 characters pass, a minus
		// sign included; with a point at most 7 characters before it and at most 2 after it.
		if ((pos < 0) && ((value.length() + 1) > (totalLength - lengthAfterPoint)))
			throw new NumberFormatException("max length exceeded");
		if ((pos >= 0) && ((pos + 1) > (totalLength - lengthAfterPoint)))
			throw new NumberFormatException("max length exceeded");
		if ((pos >= 0) && ((value.length() - pos) > (lengthAfterPoint + 1)))
			throw new NumberFormatException("max length exceeded");
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		if (o instanceof Number) {
			double value = ((Number) o).doubleValue();
			// In read-only display a zero is shown as empty rather than formatted as 0.
			if (value == 0.0 && readonly) {
				return "";
			}
			synchronized (format) {
				return format.format(value);
			}
		} else {
			return o.toString();
		}
	}

	public int getNumDec() {
		return numDec;
	}

	public boolean isDynamicFP() {
		return dynamicFP;
	}

	/**
	 * @return the maximum length plus one character for the decimal point
	 */
	public int getMaxLength() {
		// Input fields need one extra character for the decimal point, e.g. 10 becomes 11.
		return maxLength + 1;
	}
}
