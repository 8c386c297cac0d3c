/*
 * Immutable RGB colour whose hex text, such as "#FF0A00" for (255, 10, 0), is built once in the
 * constructor and returned by toString.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public class ColorDTO implements Serializable
{
	/** serial version */
	private static final long serialVersionUID = 1L;

	private final int red;

	private final int green;

	private final int blue;

	private final String hexColor;

	public ColorDTO(final int r, final int g, final int b)
	{
		this.red = r;
		this.green = g;
		this.blue = b;
		// Must run after the three components are assigned, because getHexColor reads them through
		// the getters.
		this.hexColor = getHexColor();
	}

	public int getRed()
	{
		return this.red;
	}

	public int getGreen()
	{
		return this.green;
	}

	public int getBlue()
	{
		return this.blue;
	}

	@Override
	public String toString()
	{
		return this.hexColor;
	}

	private String getHexColor()
	{
		final StringBuffer sb = new StringBuffer(7);
		sb.append('#');
		appendColor(sb, getRed());
		appendColor(sb, getGreen());
		appendColor(sb, getBlue());
		return sb.toString();
	}

	private void appendColor(final StringBuffer sb, final int color)
	{
		// Pads single-digit values so each component takes two characters, e.g. 10 becomes "0A".
		if (color < 16)
			sb.append('0');
		sb.append(Integer.toHexString(color).toUpperCase());
	}
}
