package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.io.Serializable;
import java.util.Map;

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

	public Class<T> getTargetType() {
		return valueClass;
	}


	/**
	 * Parses user input into the field's value object; implementations throw ConvertException with
	 * a message key for rejected input. A converter overrides this method or the one with the
	 * ConverterContext; each hands on to the other.
	 */
	public T getObject(String s, OptionItemsDTO optionItems)
	throws ConvertException {
		return getObject(s, optionItems, new ConverterContext(null, null, null));
	}

	public T getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx)
	throws ConvertException {
		return getObject(s, optionItems);
	}

	/**
	 * Renders a value; a converter overrides this method or the one with the ConverterContext.
	 */
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		return getRenderedValue(o, readonly, optionItems, new ConverterContext(locHelper, null, null));
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {
		return getRenderedValue(o, readonly, optionItems, ctx.getLocalizationHelper());
	}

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
	 * What a converter may need besides the value: the localization, the data model and the key
	 * of the value converted.
	 */
	public static class ConverterContext implements Serializable {
		private static final long serialVersionUID = 1L;

		private final LocalizationHelper localizationHelper;
		private final Map<String, ModelItemDTO> dataModel;
		private final String dmk;

		public ConverterContext(LocalizationHelper localizationHelper, Map<String, ModelItemDTO> dataModel, String dmk) {
			this.localizationHelper = localizationHelper;
			this.dataModel = dataModel;
			this.dmk = dmk;
		}

		public LocalizationHelper getLocalizationHelper() {
			return localizationHelper;
		}

		public Map<String, ModelItemDTO> getDataModel() {
			return dataModel;
		}

		public String getDmk() {
			return dmk;
		}

		/**
		 * @return this context for the value of the given key
		 */
		public ConverterContext withDmk(String dmk) {
			return new ConverterContext(localizationHelper, dataModel, dmk);
		}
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
