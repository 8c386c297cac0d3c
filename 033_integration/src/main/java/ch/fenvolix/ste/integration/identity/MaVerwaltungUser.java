package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.stdutils.Validate;

import java.io.Serializable;

/**
 * Benutzer der Mitarbeiter-Verwaltung (BE-Login), wie er in den IdentityInfo-Claims steht.
 */
public final class MaVerwaltungUser implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name is stored as given and returned unchanged by toString, with no normalization.
	 */
	private final String userName;

	public MaVerwaltungUser(String userName)
	{
		Validate.notNull(userName);
		this.userName = userName;
	}

	@Override
	public String toString()
	{
		return this.userName;
	}
}
