package ch.fendenix.tax.ju.transfer.dto;

import ch.fendenix.tax.ju.JuUtil;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Class that represents a Code DI value. It can only be instantiated with valid
 * values.
 *
 */
public class CodeDI implements Serializable {

	private static final long serialVersionUID = 8677674906153908418L;

	/**
	 * Input pattern allowing letters, digits, dashes and spaces.
	 */
	public static final String INPUT_PATTERN_REGEXP = "^[\\p{Alnum}- ]*$";
	
	/**
	 * However, the Code DI itself will not include any spaces.
	 */
	public static final String VALIDATION_PATTERN_REGEXP = "^[\\p{Alnum}-]+$";

	public static final Pattern VALIDATION_PATTERN = Pattern.compile(VALIDATION_PATTERN_REGEXP);
	
	private static final Pattern SPACE_REMOVER = Pattern.compile("\\p{Space}");
	/**
	 * Removes every character other than A-Z and 0-9, so dashes and non-ASCII letters that passed
	 * validation are dropped.
	 */
	private static final Pattern DASH_REMOVER = Pattern.compile("[^A-Z0-9]");

	/**
	 * Holds the upper-cased text with all whitespace removed; dashes are kept.
	 */
	private final String text;
	/**
	 * Holds the same value with dashes removed, e.g. "ab-12 3" gives text "AB-123" and normalized
	 * "AB123".
	 */
	private final String normalized;

	/**
	 * Rejects an input that is empty after cleaning, or that contains anything but letters, digits
	 * and dashes, with IllegalArgumentException; null gives NullPointerException.
	 */
	public CodeDI(@NonNull String codeDIText) {
		Objects.requireNonNull(codeDIText);
		String clean = clean(codeDIText);
		validateNormalized(clean);
		this.text = clean;
		this.normalized = normalize(clean);
	}

	private String clean(@NonNull String codeDIText) {
		String clean = StringUtils.trimToEmpty(codeDIText);
		// Works on the raw argument, so the trim on the line above has no effect; removing
		// whitespace also takes out inner spaces.
		clean = StringUtils.trimToEmpty(SPACE_REMOVER.matcher(codeDIText).replaceAll(""));
		// Upper-casing must come before normalize, because DASH_REMOVER keeps only A-Z and 0-9 and
		// would drop lower-case letters.
		clean = clean.toUpperCase(JuUtil.APPLICATION_LOCALE);
		return clean;
	}

	/**
	 * The normalized DI keeps only upper-case letters and digits, so dashes are removed.
	 */
	private String normalize(@NonNull String codeDIText) {
		String normalized = StringUtils.trimToEmpty(codeDIText);
		normalized = StringUtils.trimToEmpty(DASH_REMOVER.matcher(normalized).replaceAll(""));
		return normalized;
	}

	private void validateNormalized(@NonNull String codeDIText) {
		Objects.requireNonNull(codeDIText);
		if (!VALIDATION_PATTERN.matcher(codeDIText).matches()) {
			throw new IllegalArgumentException("Not a valid CodeDI: " + codeDIText);
		}
	}

	public String asText() {
		return text;
	}

	public String getNormalized() {
		return this.normalized;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append(this.text)
			.build();
	}
}
