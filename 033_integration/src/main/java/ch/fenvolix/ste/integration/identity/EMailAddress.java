package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.stdutils.Validate;

import java.io.Serializable;

/**
 * E-Mail-Adresse eines E-Mail-Users (BE-Login), wie er in den IdentityInfo-Claims steht.
 */
public final class EMailAddress implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The address is kept as given, without any format check, and toString returns it unchanged.
	 */
	private final String address;

	public EMailAddress(String address)
	{
		Validate.notNull(address);
		this.address = address;
	}

	@Override
	public String toString()
	{
		return this.address;
	}
}
