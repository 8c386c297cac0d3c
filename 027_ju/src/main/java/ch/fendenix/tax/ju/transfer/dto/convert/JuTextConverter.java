package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This converter will replace all delivered value which are not define or allowed by given Morphia ISO.
 * Additionnally, Latin extended characters can be substitued into a normal counterpart.
 */
public class JuTextConverter extends TextConverter {
	private static final long serialVersionUID = 1983157152849399341L;

	private final boolean substituteLatinExtended;


	/*
		Those are the list of the Latin extended characters which will be substituted

		"ã" 	x00e3
		"ẽ" 	x1ebd
		"ĩ" 	x0129
		"ñ" 	x00f1
		"õ" 	x00f5
		"ũ" 	x0169
		"Ã" 	x00c3
		"Ẽ" 	x1ebc
		"Ĩ" 	x0128
		"Ñ" 	x00d1
		"Õ" 	x00d5
		"Ũ" 	x0168

	 */
	private static final List<String> CHARS_TO_BE_SUBSTITUTED;
	/**
	 * Index aligned with CHARS_TO_BE_SUBSTITUTED; both lists must keep the same order and length.
	 */
	private static final List<String> SUBSTITUTING_CHARS;

	static{
		List<String> cts = Arrays.asList(
			"\u00e3",
			"\u1ebd",
			"\u0129",
			"\u00f1",
			"\u00f5",
			"\u0169",
			"\u00c3",
			"\u1ebc",
			"\u0128",
			"\u00d1",
			"\u00d5",
			"\u0168");
		CHARS_TO_BE_SUBSTITUTED = Collections.unmodifiableList(cts);
		SUBSTITUTING_CHARS = Collections.
			unmodifiableList(Arrays.asList("a", "e", "i", "n", "o", "u", "A", "E", "I", "N", "O", "U"));
	}

	public JuTextConverter(int maxLength) {
		super(maxLength);
		this.substituteLatinExtended = false;
	}

	public JuTextConverter(int maxLength, boolean substituteLatinExtended) {
		super(maxLength);
		this.substituteLatinExtended = substituteLatinExtended;
	}

	@Nullable
	@Override
	protected String substitute(char currentChar) {
		// The base substitution runs first, so the lookup sees its result, not the raw character.
		String currentLetter = super.substitute(currentChar);
		if (substituteLatinExtended) {
			// Only active when enabled in the constructor; e.g. "ñ" becomes "n" and "Ã" becomes
			// "A".
			int substIndex = CHARS_TO_BE_SUBSTITUTED.indexOf(currentLetter);
			if (substIndex >= 0) {
				return SUBSTITUTING_CHARS.get(substIndex);
			}
		}
		return currentLetter;
	}
}
