/*
 * Parses and formats a code made of digit blocks of 2, 3 and 3 digits with an optional
 * three-letter suffix. formatInput is the only normaliser: getObject rejects whatever it returns
 * null for, and getRenderedValue uses it to reformat stored values, falling back to the raw text.
 * Values that getObject returns are in the 12-345-678 ABC layout.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CodeDeclarationConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;
	/**
	 * Hyphens and the space before the letters are each optional, so 12345678abc, 12-345678 abc
	 * and 12-345-678 ABC all match.
	 */
	private static final Pattern CODE_PTN =  Pattern.compile("(\\d\\d)-?(\\d\\d\\d)-?(\\d\\d\\d) ?([A-Za-z]{3})?");

	public CodeDeclarationConverter() {
		super(String.class);
	}

	@Override
	public @Nullable String getObject(
			@Nullable String s,
			@Nullable OptionItemsDTO optionItems,
			@NonNull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			String value = formatInput(s);
			if (value == null) {
				throw new ConvertException("error.format.codeDecla");
			}
			return value;
		} else {
			return null;
		}
	}

	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @NonNull ConverterContext ctx) {
		if (o == null) {
			return "";
		} else {
			final String input = o.toString();
			final String renderedValue = formatInput(input);
			// A stored value that no longer matches, or is all zeros, is shown as is rather than
			// blanked.
			return renderedValue != null ? renderedValue : input;
		}
	}


	/**
	 * Formatiert den Input durch Hinzufuegen von Bindestrichen etc. Dabei wird sichergestellt, dass nicht alle
	 * Zahlenbloecke 0 sind. Wenn der String nicht den Erwartungen entspricht wird null zurueckgegeben
	 */
	private @Nullable String formatInput(@NonNull String input) {
		assert input != null;
		final Matcher m = CODE_PTN.matcher(input);
		if (m.matches()) {
			// Example: 00-000-000 XYZ matches the pattern, but all three blocks are zero, so it is
			// rejected.
			if(Integer.valueOf(m.group(1))== 0 && Integer.valueOf(m.group(2))== 0 && Integer.valueOf(m.group(3))== 0){
				return null;
			}
			if (m.group(4)!=null) {
				// Letters are upper-cased, so 12345678abc becomes 12-345-678 ABC.
				return m.group(1) + '-' + m.group(2) + '-' + m.group(3) + ' ' + m.group(4).toUpperCase();
			}
			return m.group(1) + '-' + m.group(2) + '-' + m.group(3);
		}

		return null;
	}

	public @NonNull String getUserInputRegExpPattern() {
		// Looser than CODE_PTN because blocks may be shorter, so partial codes such as 12-34 pass
		// this pattern but fail in getObject.
		return "[0-9]{1,2}\\-?[0-9]{0,3}\\-?[0-9]{0,3} ?[A-Za-z]{0,3}";
	}
}
