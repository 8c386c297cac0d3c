/*
 * Text converter whose input pattern admits only ASCII letters and digits, limited to 100
 * characters unless another maximum is passed.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import javax.annotation.Nonnull;

public class NoCompteConverter extends TextConverter {

	private static final long serialVersionUID = 3258413941062578742L;


	public NoCompteConverter(int maxLength) {
		super(maxLength, false, false);
	}

	public NoCompteConverter() {
		super(100, false, false);
	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		return "[0-9a-zA-Z]*";
	}
}
