/*
 * Text converter whose input pattern allows only ASCII letters and digits, with a caller-chosen
 * maximum length or 100 by default.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import javax.annotation.Nonnull;

public class NoCompteConverter extends TextConverter{

	private static final long serialVersionUID = 3258413941062578742L;

	public NoCompteConverter(int maxLength) {
		super(maxLength, false, false);
	}
    public NoCompteConverter() {
        super(100 ,false, false);
    }

    @Nonnull
    public String getUserInputRegExpPattern() {
    	
		return "[0-9a-zA-Z]*";
    }
    
}
