/*
 * Immutable, validated ZPV number held as an int. Valid values form two ranges, and isLasttest
 * tells whether a number lies in the lower test range; equality and hashing use only the number.
 */
package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.stdutils.Validate;

import java.io.Serializable;

public class ZpvNummer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final int MIN_LASTTEST_VALUE = 1;
	private static final int MAX_LASTTEST_VALUE = 9999;
	private static final int MIN_VALUE = 10000000;
	private static final int MAX_VALUE = 999999999;

	private final int nummer;

	/**
	 * Es sind nur Integers [1...9999] (Lasttest) oder [10000000...999999999] erlaubt, alles andere ist ungueltig.
	 */
	public ZpvNummer(int nummer)
	{
		// Values between the ranges are rejected: 5000 and 10000000 pass, 50000 and 0 fail.
		Validate.isTrue(
				((MIN_LASTTEST_VALUE <= nummer) && (nummer <= MAX_LASTTEST_VALUE)) ||
					((MIN_VALUE <= nummer) && (nummer <= MAX_VALUE)),
				"'" + nummer + "' ist keine g\u00fcltige ZPV-Nummer");

		this.nummer = nummer;
	}

	@Override
	public String toString()
	{
		// No leading zeros are kept, so valueOf("0001234") prints as 1234.
		return "" + this.nummer;
	}

	public int intValue()
	{
		return this.nummer;
	}

	public boolean isLasttest()
	{
		// Uses the same bounds as the constructor, e.g. 5000 gives true and 10000000 gives false.
		return (MIN_LASTTEST_VALUE <= this.nummer) && (this.nummer <= MAX_LASTTEST_VALUE);
	}

	public static ZpvNummer valueOf(String value)
	{
		// Integer.parseInt throws NumberFormatException for non-digits or values beyond int range,
		// before the range check runs.
		return new ZpvNummer(Integer.parseInt(value));
	}

	@Override
	public int hashCode()
	{
		// The number itself is the hash, consistent with equals comparing only nummer.
		return this.nummer;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ZpvNummer other = (ZpvNummer) obj;
		if (this.nummer != other.nummer)
			return false;
		return true;
	}
}
