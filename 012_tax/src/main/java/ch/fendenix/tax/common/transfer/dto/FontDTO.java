/*
 * Immutable font description made of name, size, style flags, colour, character spacing and
 * leading. A text key built from these values once in the constructor is what toString returns.
 * getStyletext turns a single style value into a word.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class FontDTO implements Serializable
{
	/** serial version */
	private static final long serialVersionUID = 1L;

	/**
	 * The style values are powers of two, so they can be combined; bold plus italic gives 3.
	 */
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	private final String name;

	private final float size;

	private final int style;

	private final ColorDTO color;

	private final float charSpace;

	private final String toStringCache;

	private final float leading;

	public FontDTO(
		final String name,
		final float size,
		final int style,
		final ColorDTO color,
		final float charSpace)
	{
		// Without an explicit leading, the font size is used as the leading.
		this(name, size, style, color, charSpace, size);
	}

	public FontDTO(
		final String name,
		final float size,
		final int style,
		final ColorDTO color,
		final float charSpace,
		final float leading)
	{
		this.name = name;
		this.size = size;
		this.style = style;
		this.color = color;
		this.charSpace = charSpace;
		this.leading = leading;

		// Leading is left out, so fonts that differ only in leading yield the same text.
		this.toStringCache = name + '-' + size + '-' + style + '-' + color
			+ '-' + charSpace;
	}

	public String getName()
	{
		return this.name;
	}

	public float getSize()
	{
		return this.size;
	}

	public int getStyle()
	{
		return this.style;
	}

	public ColorDTO getColor()
	{
		return this.color;
	}

	public float getCharSpace()
	{
		return this.charSpace;
	}

	public String getStyletext()
	{
		// Only exact single values match; a combined style such as 3 falls through and yields the
		// empty string.
		if (this.style == FontDTO.STYLE_BOLD)
		{
			return "bold";
		}
		if (this.style == FontDTO.STYLE_ITALIC)
		{
			return "italic";
		}
		if (this.style == FontDTO.STYLE_UNDERLINED)
		{
			return "underlined";
		}
		return "";
	}

	@Override
	public String toString()
	{
		return this.toStringCache;
	}

	public float getLeading()
	{
		return this.leading;
	}
}
