/*
 * Turns textarea input into a String, returning it unchanged when non-empty and within the length
 * limit given to the parent constructor; the style string is only stored here and returned by
 * getStyle.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import javax.annotation.Nullable;

public class TextareaConverter extends TextConverter
{
	
	private static final long serialVersionUID = 1L;

	public TextareaConverter(final int maxLength) {
		super(maxLength);
	}
	public TextareaConverter(final int maxLength, final String style) {
		super(maxLength);
		this.style = style;
	}
	
	private String style;
	
	public String getStyle() {
		return this.style;
	}
	public void setStyle(final String style){
		this.style = style;
	}	
	
	@Nullable
	@Override
	public String getObject(@Nullable final String s, @Nullable final OptionItemsDTO optionItems)
		throws AbstractConverter.ConvertException
	{
		// Null and the empty string both yield null, so a cleared field stores no value rather
		// than "".
		if (s != null && s.length() > 0) {
			if (s.length() > this.maxLength) {
				throw new ConvertException("error.format.text.zu.lang", this.maxLength); 
			}
			return s;
		} else
			return null;
	}
}
