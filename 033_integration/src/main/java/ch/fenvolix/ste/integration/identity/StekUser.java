/*
 * Immutable pair of a ZpvNummer and a non-negative sequence number, written as text
 * "zpv.laufnummer". valueOf reads that form back, e.g. "12345678.3" gives ZPV 12345678 with
 * laufnummer 3.
 */
package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.stdutils.Validate;

import java.io.Serializable;

public class StekUser implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ZpvNummer zpvNummer;
	private final int laufnummer;

	public StekUser(ZpvNummer zpvNummer, int laufnummer)
	{
		Validate.notNull(zpvNummer);
		Validate.isTrue(laufnummer >= 0);

		this.zpvNummer = zpvNummer;
		this.laufnummer = laufnummer;
	}

	public ZpvNummer getZpvNummer()
	{
		return this.zpvNummer;
	}

	public int getLaufnummer()
	{
		return this.laufnummer;
	}

	public String asString()
	{
		return this.zpvNummer.toString() + "." + Integer.toString(this.laufnummer);
	}

	@Override
	public String toString()
	{
		return asString();
	}

	public static StekUser valueOf(String stekUser)
	{
		Validate.notNull(stekUser);
		String[] split = stekUser.split("\\.");

		// Without a dot split[1] throws ArrayIndexOutOfBoundsException; "12345678.03" parses to 3
		// and prints back as "12345678.3".
		return new StekUser(ZpvNummer.valueOf(split[0]), Integer.parseInt(split[1]));
	}
}
