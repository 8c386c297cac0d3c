package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.IntSimpleConverter;

/**
 * Converter für Nummern aus Ziffern. Der Attribute 'maxLength' begrenzt die Eingabe.
 */
public class NoValeurConverter extends IntSimpleConverter {
	
	private static final long serialVersionUID = 3258413941062578742L;
	
	public NoValeurConverter(final int maxLength) {
		super(maxLength);
	}

	public NoValeurConverter() {
		
		// Without an argument the input is limited to 100 digits.
		super(100);
		
	}
	
	/**
	 * Erlaubt nur Ziffern.
	 */
	@Override
	public String getUserInputRegExpPattern() {
		
		// Only digits may be typed; empty input also matches.
		return "[0-9]*" ;
	}

}
