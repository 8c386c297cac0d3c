package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.io.Serializable;

/**
 * Abstract Converter for various field types
 * 
 */
public abstract class AbstractConverter<T> implements Serializable {

	/**
	 * Class of the values getObject returns; null for converters written without one.
	 */
	private final Class<T> valueClass;

	protected AbstractConverter() {
		this(null);
	}

	protected AbstractConverter(Class<T> valueClass) {
		this.valueClass = valueClass;
	}

	public Class<T> getValueClass() {
		return valueClass;
	}


	/**
	 * Parses user input into the field's value object; implementations throw ConvertException with
	 * a message key for rejected input.
	 */
	public abstract T getObject(String s, OptionItemsDTO optionItems)
	throws ConvertException;

	public abstract String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper);

	/**
	 * Defaults to the screen rendering; subclasses override when printed output must differ.
	 */
	public String getRenderedValueToPrint(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		return getRenderedValue(o, readonly, optionItems, locHelper);
	}

	public String getUserInputRegExpPattern() {
		return ".*";
	}

	public int getMaxLength() {
		return 1000;
	}

	/**
	 * Null counts as length 0, so callers need no null check.
	 */
	public int calcLength(String s) {
		if (s==null)
			return 0;
		return s.length();
	}

	/**
	 * Convert Exception
	 */
	public static class ConvertException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * Stays 0 when one of the constructors without a length was used.
		 */
		private int maxLength;

		public ConvertException(String key) {
			super(key);
		}

		public ConvertException(String key, Throwable t) {
			super(key, t);
		}
		
		public ConvertException(String key, int maxLength) {
			super(key);
			this.maxLength = maxLength;
		}
		
		public ConvertException(String key, Throwable t, int maxLength) {
			super(key,t);
			this.maxLength = maxLength;
		}

		public Integer getMaxLength() {
			return new Integer(maxLength);
		}

	}

}
