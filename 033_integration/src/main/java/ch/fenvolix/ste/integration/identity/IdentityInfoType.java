/*
 * Maps the name-id strings of identity claims to an identity kind. Each constant holds its strings
 * in its own set, filled by the varargs constructor; valueOfDomainname scans the constants in
 * declaration order and returns the first whose set holds the given string.
 */
package ch.fenvolix.ste.integration.identity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

enum IdentityInfoType
{
	AD("urn:sv.fin.be.ch:nameid:1.0:aduser"),
	BATCH("urn:sv.fin.be.ch:nameid:1.0:batchuser"),
	EMAIL("http://kaio.fin.be.ch/belogin/email"),
	EXECUTE_AS("urn:fin.be.ch:nameid:1.0:execute-as-user"),
	MAVERWALTUNG("http://kaio.fin.be.ch/belogin/maverwaltung"),
	STEK("urn:sv.fin.be.ch:nameid:1.0:taxme-stek-fall"),
	TAXME_VERTRAG(
		"urn:sv.fin.be.ch:nameid:1.0:taxme-vertrag-user",
		"urn:sv.fin.be.ch:nameid:1.0:taxme-vertrag-nicht-np"),
	/**
	 * Declared with no strings, so valueOfDomainname never matches it and only returns it as the
	 * fallback.
	 */
	UNKNOWN;

	/**
	 * Jeder IdentityInfoType kann mehrere Domainnames haben, siehe {@link #TAXME_VERTRAG}
	 */
	private final Collection<String> domainnames = new HashSet<String>();

	IdentityInfoType(String... domainnames)
	{
		for (String domainname : domainnames)
			this.domainnames.add(domainname);
	}

	public Collection<String> getDomainnames()
	{
		// Read-only view, so callers cannot change the set every use of the constant shares.
		return Collections.unmodifiableCollection(this.domainnames);
	}

	public static IdentityInfoType valueOfDomainname(String domainname)
	{
		for (IdentityInfoType userType : values())
		{
			if (userType.getDomainnames().contains(domainname))
			{
				return userType;
			}
		}
		// Reached for null or any unlisted string, since no set holds null.
		return UNKNOWN;
	}
}
