package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

public class NoValeurConverter extends TextConverter {

	private static final long serialVersionUID = 3258413941062578742L;

	public NoValeurConverter(int maxLength) {
		super(maxLength, false, false);
	}

	public NoValeurConverter() {
		// Defaults to a maximum length of 100 characters.
		super(100, false, false);
	}
	
	@Override
	public String getUserInputRegExpPattern() {
		// a valor number or an ISIN (the valor search looks up either)
		return "[0-9A-Za-z]*";
	}	
}
