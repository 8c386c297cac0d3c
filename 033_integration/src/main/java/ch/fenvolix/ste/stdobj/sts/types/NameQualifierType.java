package ch.fenvolix.ste.stdobj.sts.types;

/**
 * NameQualifier der vom STS ausgestellten Subjects (SAMLNameIdentifier) und IdentityType der
 * IdentityInfo-Claims. Die Werte entsprechen den Domainnames, an denen IdentityInfo die Benutzerart
 * erkennt.
 */
public enum NameQualifierType
{
	/**
	 * IdentityInfo recognizes the kind of user by these exact strings, so changing one breaks that
	 * recognition.
	 */
	AD_USER("urn:sv.fin.be.ch:nameid:1.0:aduser"),
	BATCH_USER("urn:sv.fin.be.ch:nameid:1.0:batchuser"),
	EXECUTEAS_USER("urn:fin.be.ch:nameid:1.0:execute-as-user"),
	STEK_USER("urn:sv.fin.be.ch:nameid:1.0:taxme-stek-fall"),
	TAXME_PORTAL_USER("urn:sv.fin.be.ch:nameid:1.0:taxme-vertrag-user"),
	TAXME_PORTAL_USER_NICHT_NP("urn:sv.fin.be.ch:nameid:1.0:taxme-vertrag-nicht-np"),
	ZPV_USER("urn:sv.fin.be.ch:nameid:1.0:zpv-user"),
	/**
	 * Praefix vor dem Namen des Kantonsusers, der als Buerger zugreift; steht in der
	 * Authentifizierungsmethode und damit als "impersonated-by:..." in IdentityTypeExtended.
	 */
	KANTONSUSER_ALS_BUERGER("impersonated-by:");

	private final String qualifier;

	NameQualifierType(String qualifier)
	{
		this.qualifier = qualifier;
	}

	/**
	 * For KANTONSUSER_ALS_BUERGER this is a prefix for a user name, not a complete qualifier.
	 */
	public String getQualifier()
	{
		return this.qualifier;
	}
}
