/*
 * Maps the "type" attribute of a wizard display XML element to a display type code, a value
 * converter and a text alignment, returned together in a TypeAndConverter. parseInputType chooses
 * the defaults for each type from attributes such as maxlength, dynamicFP, year and chars, and
 * uses any converter the caller passes instead of the default one. After the type is handled, the
 * align attribute overrides the alignment and the printZero attribute wraps a number converter in
 * a PrintZeroConverter, so both also apply to converters the caller passed in. The remaining
 * helpers hand value parsing to ExpertDisplayUtil or turn row spans into pixel heights.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayUtil;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.BooleanConverter;
import ch.fendenix.tax.common.transfer.dto.convert.ComboboxConverter;
import ch.fendenix.tax.common.transfer.dto.convert.CurrencyConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DayMonthConverter;
import ch.fendenix.tax.common.transfer.dto.convert.FirstLetterConverter;
import ch.fendenix.tax.common.transfer.dto.convert.Float1Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float2Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float3Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float4Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float5Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float7Converter;
import ch.fendenix.tax.common.transfer.dto.convert.IntConverter;
import ch.fendenix.tax.common.transfer.dto.convert.IntSimpleConverter;
import ch.fendenix.tax.common.transfer.dto.convert.MonthYearConverter;
import ch.fendenix.tax.common.transfer.dto.convert.NumberConverter;
import ch.fendenix.tax.common.transfer.dto.convert.PrintZeroConverter;
import ch.fendenix.tax.common.transfer.dto.convert.RadioConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextareaConverter;

public final class WizardDisplayUtil
{
	/**
	 * These are the alignments the type defaults assign; an align attribute can replace them with
	 * any other string.
	 */
	public static final String ALIGNMENT_LEFT = "left";
	public static final String ALIGNMENT_CENTER = "center";
	public static final String ALIGNMENT_RIGHT = "right";


	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private WizardDisplayUtil()
	{}


	/**
	 * A mutable holder that parseInputType fills field by field; every branch that does not throw
	 * sets all three fields.
	 */
	public static class TypeAndConverter
	{
		/**
		 * Holds one of the WizardDisplayInfoDTO type constants, or the literal 4 or 5 that the
		 * textarea and suggestions branches set.
		 */
		public int type;
		public String alignment;
		public AbstractConverter< ? > converter;
	}


	/**
	 * Wraps the JDOM element with Element.of and runs the same parsing on it.
	 */
	public static TypeAndConverter parseInputType(final org.jdom.Element element, final AbstractConverter< ? > converter) throws ElementParserException
	{
		return parseInputType(Element.of(element), converter);
	}

	/**
	 * A non-null converter replaces the default of the matched type, but the type code and
	 * alignment still come from the attribute. Attributes such as year and chars are still read
	 * and can still throw.
	 */
	public static TypeAndConverter parseInputType(final Element element, final AbstractConverter< ? > converter) throws ElementParserException
	{
		String inputType = element.getAttributeValue("type");
		if (inputType != null)
		{
			// Lowercasing makes the match case-insensitive, so type="Float-2" selects the float-2
			// branch.
			inputType = inputType.toLowerCase();
		}

		final TypeAndConverter result = new TypeAndConverter();

		// A missing or empty type behaves exactly like type="text": with no maxlength it gets a
		// TextConverter limited to 100.
		if (inputType == null || inputType.length() == 0)
		{
			result.type = WizardDisplayInfoDTO.TYPE_TEXT;
			result.converter = (converter != null ? converter : new TextConverter(getTextMaxLength(element, 100)));
			result.alignment = ALIGNMENT_LEFT;

		}
		else
		{
			if (inputType.equals("text"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new TextConverter(getTextMaxLength(element, 100)));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("textarea"))
			{
				result.type = 4;
				result.converter = (converter != null ? converter : new TextareaConverter(getTextMaxLength(element, 3680)));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("int"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				// Boolean.valueOf gives true only for "true" in any letter case; a missing or
				// other value gives false.
				final boolean printZeroIfReadonly = Boolean.valueOf(element.getAttributeValue("printZeroIfReadonly"));
				result.converter = (converter != null ? converter : new IntConverter(getTextMaxLength(element, 11), printZeroIfReadonly));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-1"))
			{
				// dynamicFP is parsed the same way in every float branch; only the converter class
				// and the default maximum length change.
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float1Converter(getTextMaxLength(element, 14), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-2"))
			{
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float2Converter(getTextMaxLength(element, 14), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-3"))
			{
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float3Converter(getTextMaxLength(element, 15), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-4"))
			{
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float4Converter(getTextMaxLength(element, 16), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-5"))
			{
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float5Converter(getTextMaxLength(element, 17), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("float-7"))
			{
				final boolean dynamicFP = Boolean.valueOf(element.getAttributeValue("dynamicFP")).booleanValue();
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new Float7Converter(getTextMaxLength(element, 19), dynamicFP));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("currency"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				// The currency length is fixed at 14 and ignores any maxlength attribute.
				result.converter = (converter != null ? converter : new CurrencyConverter(14));
				result.alignment = ALIGNMENT_RIGHT;

			}
			else if (inputType.equals("date"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new DateConverter());
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("boolean"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_BOOLEAN;
				result.converter = (converter != null ? converter : new BooleanConverter());
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("radio"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_RADIO;
				result.converter = (converter != null ? converter : new RadioConverter());
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("combobox"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_COMBO;
				result.converter = (converter != null ? converter : new ComboboxConverter(false));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("combobox-short"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_COMBO;
				result.converter = (converter != null ? converter : new ComboboxConverter(true));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("int-simple"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new IntSimpleConverter(getTextMaxLength(element, 11)));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("day-month"))
			{
				final String yearText = element.getAttributeValue("year");
				try
				{
					// Long.valueOf throws NumberFormatException for a missing or non-numeric year,
					// and the catch rethrows it as an ElementParserException that names the
					// element. The year is also required when a caller converter is given.
					final Long year = Long.valueOf(yearText);
					result.type = WizardDisplayInfoDTO.TYPE_TEXT;
					result.converter = (converter != null ? converter : new DayMonthConverter(year));
					result.alignment = ALIGNMENT_LEFT;
				}
				catch (final Exception e)
				{
					throw new ElementParserException("missing or invalid year reference for day-month input type in " + element.getName(), e);
				}
			}
			else if (inputType.equals("month-year"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				result.converter = (converter != null ? converter : new MonthYearConverter());
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("first-letter"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_TEXT;
				final String charsText = element.getAttributeValue("chars");
				// chars stays 1 when the attribute is missing or empty; a non-numeric value throws
				// NumberFormatException, which is not caught here.
				int chars = 1;
				if (charsText != null && charsText.length() > 0)
				{
					chars = Integer.parseInt(charsText);
				}
				result.converter = (converter != null ? converter : new FirstLetterConverter(chars));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("hidden"))
			{
				result.type = WizardDisplayInfoDTO.TYPE_HIDDEN;
				result.converter = (converter != null ? converter : new TextConverter(getTextMaxLength(element, 100)));
				result.alignment = ALIGNMENT_LEFT;

			}
			else if (inputType.equals("suggestions"))
			{
				result.type = 5;
				result.converter = (converter != null ? converter : new TextConverter(getTextMaxLength(element, 100)));
				result.alignment = ALIGNMENT_LEFT;

			}
			else
			{
				// Any other value ends parsing with a RuntimeException that carries the lowercased
				// type.
				throw new RuntimeException("invalid inputType: '" + inputType + "'");
			}
		}

		// Setting alignment if needed
		if (element.getAttributeValue("align") != null)
		{
			// The value is used as given and is not checked against the ALIGNMENT constants.
			result.alignment = element.getAttributeValue("align");
		}

		// set behaviour of printing a zero value
		final String printZero = element.getAttributeValue("printZero");
		// The wrapping runs after the converter is settled, so it also covers caller converters.
		// For example, printZero="TRUE" on a float-2 input turns its Float2Converter into a
		// PrintZeroConverter that delegates to it with the flag set to true.
		if (printZero != null)
		{
			boolean flag;

			// The converter kind is checked before the value, so a converter that is not a
			// NumberConverter fails even when printZero is a valid true or false.
			if (!(result.converter instanceof NumberConverter< ? >))
			{
				throw new ElementParserException("Attribute 'printZero' may only be used with instances of NumberConverter.");
			}

			if (printZero.equalsIgnoreCase("true"))
			{
				flag = true;
			}
			else if (printZero.equalsIgnoreCase("false"))
			{
				flag = false;
			}
			else
			{
				throw new ElementParserException("Attribute 'printZero' must be either true or false.");
			}

			// The instanceof check above ensures this unchecked cast holds at runtime.
			@SuppressWarnings("unchecked")
			final NumberConverter<Number> numberConverter = (NumberConverter<Number>) result.converter;
			final PrintZeroConverter<Number> printZeroConverter = new PrintZeroConverter<Number>(numberConverter, flag);
			result.converter = printZeroConverter;
		}

		return result;
	}

	/**
	 * Returns the maxlength attribute as an int when the attribute exists, otherwise the default.
	 * For example, maxlength="20" on a text input gives 20 and no attribute gives 100. An
	 * attribute that is present but empty or non-numeric throws NumberFormatException.
	 */
	private static int getTextMaxLength(final Element element, final int defaultMaxLength)
	{
		int retValue = defaultMaxLength;
		if (null != element.getAttribute("maxlength"))
		{
			retValue = Integer.parseInt(element.getAttributeValue("maxlength"));
		}
		return retValue;
	}


	/**
	 * getBoolean, getString and getInt only forward to ExpertDisplayUtil, so their null and parse
	 * behavior is that of those methods.
	 */
	public static boolean getBoolean(final String value, final boolean defaultValue)
	{
		return ExpertDisplayUtil.getBoolean(value, defaultValue);
	}


	public static String getString(final String value, final String defaultValue)
	{
		return ExpertDisplayUtil.getString(value, defaultValue);
	}


	public static int getInt(final String value, final int defaultValue)
	{
		return ExpertDisplayUtil.getInt(value, defaultValue);
	}


	/**
	 * Rowspan to pixel (height of one row has a fixed size)
	 */
	public static int rowSpanToPixel(final int rowspan)
	{
		// For example, a rowspan of 3 gives 30 pixels. There is no bound check, so 0 gives 0 and a
		// negative rowspan gives a negative height.
		return 10 * rowspan;
	}
}
