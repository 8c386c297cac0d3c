package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.MailConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A converter for mail address, according to their syntax.
 */
public class JuMailConverter extends MailConverter {
	// Top level domains of 2 to 20 letters are accepted
	private final Pattern pattern = Pattern.compile(
		"^[\\w\\.\\+\\-]+[@]([\\w\\-]+\\.)*[\\w\\-]{2,63}\\.[a-zA-Z]{2,20}$");

	/**
	 * Empty input gives null; a match returns the text unchanged, without trimming or lowercasing.
	 */
	@Nullable
	public String parseString(@Nullable String text) throws ConvertException{
		if (text == null || text.isEmpty()) {
			return null;
		}
		// The top level part must be 2 to 20 ASCII letters, and the label before it 2 to 63 word
		// characters or hyphens.
		Matcher matcher = pattern.matcher(text);

		if (!matcher.matches()) {
			throw new ConvertException("error.format.mail");
		}
		return text;
	}
}
