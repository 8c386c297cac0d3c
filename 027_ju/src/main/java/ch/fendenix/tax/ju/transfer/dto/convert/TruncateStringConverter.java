package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TruncateStringConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 1L;

	private int truncatePosition;

	/**
	 * getUserInputRegExpPattern builds {1,n} from this value, so a value below 1 gives a pattern
	 * that matches nothing.
	 */
	public TruncateStringConverter(int truncatePosition) {
		super(String.class);
		this.truncatePosition = truncatePosition;
	}

	@Nullable
	@Override
	public String getObject(
		@Nullable String fieldValue,
		@Nullable OptionItemsDTO fieldOptions,
		@Nonnull ConverterContext ctx) throws ConvertException {
		if (fieldValue != null) {
			// Wir ersetzen alle Whitespace-Zeichen mit einem normalen Leerzeichen
			fieldValue = fieldValue.replaceAll("\\s", " ");
			if (fieldValue.length() <= truncatePosition) {
				return fieldValue;
			}
			return fieldValue.substring(0, truncatePosition);
		}
		return null;
	}

	@Nullable
	public String getRenderedValue(@Nullable Object fieldValue,
								   boolean readonly,
								   @Nullable OptionItemsDTO fieldOptions,
								   @Nonnull ConverterContext ctx) {
		// Rendering does no truncation and assumes the value is a String; an empty field renders
		// as "", since the input field takes no null text.
		return fieldValue == null ? "" : (String) fieldValue;
	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		return "^.{1," + truncatePosition + "}$";
	}

}
