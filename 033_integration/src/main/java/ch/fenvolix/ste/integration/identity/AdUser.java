/*
 * Immutable AD identity of user id and domain. Both parts are stored upper case, so equality and
 * hashing ignore the case of the input, while asAdUser and toString give the lower-case form
 * user@domain.
 */
package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.stdutils.Validate;

import java.io.Serializable;

public final class AdUser implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String domain;

	public AdUser(String userId, String domain)
	{
		Validate.notNull(userId);
		Validate.notNull(domain);
		// Upper-casing here makes new AdUser("Abc","Dom") equal to new AdUser("ABC","dom"); both
		// print as abc@dom.
		this.id = userId.toUpperCase();
		this.domain = domain.toUpperCase();
	}

	public String asAdUser()
	{
		return String.format("%s@%s", this.id, this.domain).toLowerCase();
	}

	public String getUserId()
	{
		return this.id;
	}

	public String getUserDomain()
	{
		return this.domain;
	}

	@Override
	public String toString()
	{
		return asAdUser();
	}

	public static AdUser valueOf(String adName)
	{
		Validate.notNull(adName);
		String[] split = adName.split("@");
		// Text without an @ or with nothing after it gives a one-element array and an
		// ArrayIndexOutOfBoundsException; parts after a second @ are ignored, so a@b@c gives id A,
		// domain B.
		return new AdUser(split[0], split[1]);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Uses the same two fields as equals, keeping hashCode consistent with it.
		int result = prime * domain.hashCode();
		result = prime * result + id.hashCode();
		return result;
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
		AdUser other = (AdUser) obj;
		if (!domain.equals(other.domain))
			return false;
		if (!id.equals(other.id))
			return false;
		return true;
	}
}
