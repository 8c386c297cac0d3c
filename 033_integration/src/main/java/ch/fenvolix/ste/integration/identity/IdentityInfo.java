/*
 * Reads user identities out of SAML claims, wrapping a ClaimsInfo built either from an assertion
 * or from a claim list. Each typed getter first checks the primary identity type. It then maps the
 * domain names of the identityInfo claims to IdentityInfoType values and reads the Username
 * element of the first matching claim, falling back to an EXECUTE_AS claim. The execute-as queries
 * compare the authenticated identity with the primary identity and scan IdentityTypeExtended for
 * an impersonated-by marker. Only the ClaimsInfo is held, so every call reads the claims again.
 */
package ch.fenvolix.ste.integration.identity;

import ch.fenvolix.ste.integration.claims.ClaimsInfo;
import ch.fenvolix.ste.integration.claims.ObfuscateUtil;
import ch.fenvolix.ste.integration.claims.PrimaryIdentityType;
import ch.fenvolix.ste.schemas.claims.claim.Claim;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * Helper-Klasse zum Auslesen von IdentityInfo-Claims.
 * <p>
 * <pre><nobr>
 * {@code
 * <sv:IdentityInfo>
 *   <sv:Version>...</sv:Version>
 *   <sv:IdentityProvider>...</sv:IdentityProvider>
 *   <sv:IdentityType>...</sv:IdentityType>
 *   <sv:IdentityTypeExtended>impersonated-by:...</sv:IdentityTypeExtended>
 *   <sv:Username>...</sv:Username>
 * </sv:IdentityInfo>
 * }
 * </nobr></pre>
 */
public class IdentityInfo
{
	/**
	 * Set once in either constructor; every query below reads from it and nothing else is cached.
	 */
	private final ClaimsInfo claimsInfo;

	public IdentityInfo(SAMLAssertion assertion)
			throws SAMLException
	{
		this.claimsInfo = new ClaimsInfo(assertion);
	}

	public IdentityInfo(List<Claim> claims)
	{
		this.claimsInfo = new ClaimsInfo(claims);
	}

	public ClaimsInfo getClaimsInfo()
	{
		return this.claimsInfo;
	}

	public PrimaryIdentityType getPrimaryIdentityType()
	{
		return this.claimsInfo.getPrimaryIdentityType();
	}

	/**
	 * Empty input yields exactly {UNKNOWN}. Otherwise each claim's domain name is mapped, and
	 * duplicates collapse in the set; for example, claims mapping to AD, AD and UNKNOWN give {AD}.
	 */
	private Set<IdentityInfoType> getIdentityInfoTypesOf(Collection<Claim> claims)
	{
		Set<IdentityInfoType> types = new HashSet<IdentityInfoType>();
		if (claims.isEmpty())
		{
			types.add(IdentityInfoType.UNKNOWN);
		}
		else
		{
			for (Claim claim : claims)
			{
				types.add(IdentityInfoType.valueOfDomainname(claim.getDomainname()));
			}
			// UNKNOWN nur behalten, wenn kein anderer Typ erkannt wurde
			if (types.size() > 1 && types.contains(IdentityInfoType.UNKNOWN))
			{
				types.remove(IdentityInfoType.UNKNOWN);
			}
		}
		return types;
	}

	private Collection<Claim> getIdentityInfoClaims()
	{
		return this.claimsInfo.getLocalnameClaims("identityInfo");
	}

	/**
	 * Gib die Liste von IdentityInfoTypes zurueck wie sie in den IdentityInfo-Claims enthalten sind.
	 */
	private Collection<IdentityInfoType> getIdentityInfoTypes()
	{
		Collection<Claim> claims = getIdentityInfoClaims();
		return getIdentityInfoTypesOf(claims);
	}

	public AdUser getAdUser()
	{
		if (getPrimaryIdentityType() == PrimaryIdentityType.AD)
		{
			Collection<IdentityInfoType> identityInfoTypes = getIdentityInfoTypes();
			// The type-specific claim wins over EXECUTE_AS when both are present.
			if (identityInfoTypes.contains(IdentityInfoType.AD))
			{
				return AdUser.valueOf(getUsername(IdentityInfoType.AD));
			}
			else if (identityInfoTypes.contains(IdentityInfoType.EXECUTE_AS))
			{
				return AdUser.valueOf(getUsername(IdentityInfoType.EXECUTE_AS));
			}
			else
			{
				// Reached when the primary type is AD but no AD or EXECUTE_AS claim exists,
				// including when there are no identityInfo claims at all, since the types are then
				// {UNKNOWN}.
				throw new IllegalStateException(
						"Unable to extract IdentityInfo Claim for AD-User[" + getIdentityInfoClaims() + "]");
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the Username of the first claim whose domain name is among the type's domain names,
	 * or null if none matches. It takes the first element of the claim value and the first
	 * Username descendant in document order.
	 */
	private String getUsername(IdentityInfoType type)
	{
		Collection<Claim> claims = getIdentityInfoClaims();
		if (claims.isEmpty())
		{
			return null;
		}
		else
		{
			for (Claim claim : claims)
			{
				if (type.getDomainnames().contains(claim.getDomainname()))
				{
					Element identityInfo = claim.getClaimValue().getAny().get(0);
					return identityInfo.getElementsByTagName("Username").item(0).getTextContent();
				}
			}
			return null;
		}
	}

	public AdUser getBatchUser()
	{
		if (getPrimaryIdentityType() == PrimaryIdentityType.BATCH)
		{
			Collection<IdentityInfoType> identityInfoTypes = getIdentityInfoTypes();
			if (identityInfoTypes.contains(IdentityInfoType.BATCH))
			{
				return AdUser.valueOf(getUsername(IdentityInfoType.BATCH));
			}
			else if (identityInfoTypes.contains(IdentityInfoType.EXECUTE_AS))
			{
				return AdUser.valueOf(getUsername(IdentityInfoType.EXECUTE_AS));
			}
			else
			{
				throw new IllegalStateException(
						"Unable to extract IdentityInfo Claim for Batch-User[" + getIdentityInfoClaims() + "]");
			}
		}
		else
		{
			return null;
		}
	}

	public StekUser getStekUser()
	{
		if (getPrimaryIdentityType() == PrimaryIdentityType.STEK)
		{
			Collection<IdentityInfoType> identityInfoTypes = getIdentityInfoTypes();
			if (identityInfoTypes.contains(IdentityInfoType.STEK))
			{
				// Keeps only the part before the first "@", so "abc@x" gives "abc"; a name without
				// "@" is used whole.
				return StekUser.valueOf(getUsername(IdentityInfoType.STEK).split("@")[0]);
			}
			else if (identityInfoTypes.contains(IdentityInfoType.EXECUTE_AS))
			{
				return StekUser.valueOf(getUsername(IdentityInfoType.EXECUTE_AS).split("@")[0]);
			}
			else
			{
				throw new IllegalStateException(
						"Unable to extract IdentityInfo Claim for STEK-User[" + getIdentityInfoClaims() + "]");
			}
		}
		else
		{
			return null;
		}
	}

	public MaVerwaltungUser getMaVerwaltungUser()
	{
		if (getPrimaryIdentityType() == PrimaryIdentityType.MAVERWALTUNG)
		{
			Collection<IdentityInfoType> identityInfoTypes = getIdentityInfoTypes();
			if (identityInfoTypes.contains(IdentityInfoType.MAVERWALTUNG))
			{
				return new MaVerwaltungUser(getUsername(IdentityInfoType.MAVERWALTUNG));
			}
			else if (identityInfoTypes.contains(IdentityInfoType.EXECUTE_AS))
			{
				return new MaVerwaltungUser(getUsername(IdentityInfoType.EXECUTE_AS));
			}
			else
			{
				throw new IllegalStateException("Unable to extract IdentityInfo Claim for MA-Verwaltungs-User["
						+ getIdentityInfoClaims() + "]");
			}
		}
		else
		{
			return null;
		}
	}

	public EMailAddress getEMailUser()
	{
		if (getPrimaryIdentityType() == PrimaryIdentityType.EMAIL)
		{
			Collection<IdentityInfoType> identityInfoTypes = getIdentityInfoTypes();
			if (identityInfoTypes.contains(IdentityInfoType.EMAIL))
			{
				return new EMailAddress(getUsername(IdentityInfoType.EMAIL));
			}
			else if (identityInfoTypes.contains(IdentityInfoType.TAXME_VERTRAG))
			{
				return new EMailAddress(getUsername(IdentityInfoType.TAXME_VERTRAG));
			}
			else if (identityInfoTypes.contains(IdentityInfoType.EXECUTE_AS))
			{
				return new EMailAddress(getUsername(IdentityInfoType.EXECUTE_AS));
			}
			else
			{
				throw new IllegalStateException(
						"Unable to extract IdentityInfo Claim for E-Mail-User[" + getIdentityInfoClaims() + "]");
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Prueft, ob ein ID-Nachweis-Claim mit ZPV-Nummer oder eine Taxme-Vertrag-IdentityInfo vorhanden ist.
	 */
	public boolean hasIdNachweis()
	{
		// True if either the "zpv" claim in the idnachweis namespace exists or a TAXME_VERTRAG
		// identityInfo claim is present.
		return claimsInfo.getClaim("http://nesko.sv.fin.be.ch/belogin/idnachweis", "zpv") != null || //
			getIdentityInfoTypes().contains(IdentityInfoType.TAXME_VERTRAG);
	}

	/**
	 * Liefert die ZPV-Nummer aus dem ID-Nachweis-Claim oder, falls dieser fehlt, aus dem Taxme-Vertrag.
	 *
	 * @return null falls kein ID-Nachweis/Vertrag Taxme
	 */
	public ZpvNummer getZpvNummerOfIdNachweis()
	{
		if (!hasIdNachweis())
		{
			return null;
		}
		Claim claim = claimsInfo.getClaim("http://nesko.sv.fin.be.ch/belogin/idnachweis", "zpv");
		// A null claim here means hasIdNachweis was true only because of the TAXME_VERTRAG claim.
		if (claim != null)
		{
			return ZpvNummer.valueOf(claim.getClaimValueSimple());
		}
		else
		{
			return getTaxmeVertragUser();
		}
	}

	private ZpvNummer getTaxmeVertragUser()
	{
		if (getIdentityInfoTypes().contains(IdentityInfoType.TAXME_VERTRAG))
		{
			// The ZPV number is the part of the Taxme-Vertrag username before the first "@".
			return ZpvNummer.valueOf(getUsername(IdentityInfoType.TAXME_VERTRAG).split("@")[0]);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Execute-As liegt vor, wenn die AuthenticatedIdentity von der PrimaryIdentity abweicht oder ein
	 * "impersonated-by:" in den IdentityInfo-Claims steht.
	 */
	public boolean isExecuteAs()
	{
		// A mismatch between authenticated and primary identity decides at once, without reading
		// any identityInfo claims.
		if (!isAuthenticatedIdentityEqualsToPrimaryIdentityOrNull())
		{
			return true;
		}
		Collection<String> impersonatedBy = getImpersonatedBy();
		if (impersonatedBy.isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean isAuthenticatedIdentityEqualsToPrimaryIdentityOrNull()
	{
		String authenticatedIdentity = claimsInfo.getAuthenticatedIdentity();
		if (authenticatedIdentity == null)
		{
			// A missing authenticated identity counts as equal, so execute-as then depends only on
			// impersonated-by markers.
			return true;
		}
		else if (authenticatedIdentity.equals(claimsInfo.getPrimaryIdentity()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private Collection<String> getImpersonatedBy()
	{
		Set<String> retVal = new HashSet<String>();
		Collection<Claim> claims = getIdentityInfoClaims();
		if (claims.isEmpty())
		{
			return retVal;
		}
		String primaryIdentity = ObfuscateUtil.deobfuscate(claimsInfo.getPrimaryIdentity());
		// Domainnames aller in den Claims erkannten IdentityInfoTypes
		Set<String> domainnames = new HashSet<String>();
		// Only claims whose domain names belong to a recognised type are scanned. UNKNOWN counts
		// here only when no other type was found.
		for (IdentityInfoType type : getIdentityInfoTypesOf(claims))
		{
			domainnames.addAll(type.getDomainnames());
		}
		for (Claim claim : claims)
		{
			if (domainnames.contains(claim.getDomainname()))
			{
				Element identityInfo = claim.getClaimValue().getAny().get(0);
				// Takes the first IdentityTypeExtended element of the claim's first value element.
				String extended = identityInfo.getElementsByTagName("IdentityTypeExtended").item(0).getTextContent();
				if (extended.contains("impersonated-by:"))
				{
					// Takes the text after the marker, so "impersonated-by:xyz" gives "xyz". With
					// two markers, only the text between the first and second is taken. A name
					// equal to the primary identity is skipped, so naming oneself does not count
					// as impersonation.
					String impersonatedBy = extended.split("impersonated-by:")[1];
					if (!primaryIdentity.equals(impersonatedBy))
					{
						retVal.add(impersonatedBy);
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * @return null falls kein {@link #isExecuteAs()}
	 */
	public String getIdentityExecuteAs()
	{
		if (!isExecuteAs())
		{
			return null;
		}
		// The authenticated identity takes precedence over any impersonated-by name.
		if (!isAuthenticatedIdentityEqualsToPrimaryIdentityOrNull())
		{
			return this.claimsInfo.getAuthenticatedIdentity();
		}
		// Non-empty here, because isExecuteAs was true while the identities matched. When several
		// names are present, HashSet iteration order decides which one is returned.
		return getImpersonatedBy().iterator().next();
	}

	/**
	 * Steht ein Batch-User in einer Execute-As/Impersonated-Situation?
	 */
	public boolean isBatchExecuteAs()
	{
		// Requires both an execute-as situation and an authenticated identity of type BATCH.
		return isExecuteAs() && (claimsInfo.getAuthenticatedIdentityType() == PrimaryIdentityType.BATCH);
	}

	public AdUser getBatchUserExecuteAs()
	{
		if (!isBatchExecuteAs())
		{
			return null;
		}
		else
		{
			return AdUser.valueOf(ObfuscateUtil.deobfuscate(getIdentityExecuteAs()));
		}

	}
}
