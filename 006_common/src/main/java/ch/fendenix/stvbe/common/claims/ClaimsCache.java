package ch.fendenix.stvbe.common.claims;

import ch.fenvolix.ste.integration.identity.AdUser;
import ch.fenvolix.ste.integration.identity.EMailAddress;
import ch.fenvolix.ste.integration.identity.IdentityInfo;
import ch.fenvolix.ste.integration.identity.MaVerwaltungUser;
import ch.fenvolix.ste.integration.identity.StekUser;
import ch.fenvolix.ste.integration.identity.ZpvNummer;
import ch.fenvolix.ste.schemas.claims.claim.Claim;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Zwischenspeicher fuer die Claims des aktuellen Users.
 */
public class ClaimsCache {

	private static final Logger LOG = LoggerFactory.getLogger(ClaimsCache.class);

	public static final String CLAIMTYPE_URN_IDENTITY = "urn:identity";
	public static final String CLAIMTYPE_URN_PERMISSIONS = "urn:permissions";
	public static final String CLAIMTYPE_URN_DELEGATIONS = "urn:permissions:delegatable";
	public static final String CLAIM_LN_PRIMARY_IDENTITY = "primaryIdentity";
	public static final String CLAIMTYPE_URN_PRIMARY_ID_TYPE = "urn:identityType";
	public static final String CLAIM_DN_IDENTITY_CLAIM = "http://kaio.fin.be.ch/belogin";
	public static final String CLAIM_LN_PRIMARY_ID_TYPE = "primaryIdentityType";

	public static final String CLAIMTYPE_URN_LOGIN_SECURITY_LEVEL = "urn:loginSecurityLevel";
	public static final String CLAIM_DN_LOGIN_SECURITY_LEVEL = "http://kaio.fin.be.ch/belogin";
	public static final String CLAIM_LN_LOGIN_SECURITY_LEVEL = "loginSecurityLevel";

	public static final String PRIMARY_ID_TYPE_AD = "AD";
	public static final String PRIMARY_ID_TYPE_BATCH = "BATCH";
	public static final String PRIMARY_ID_TYPE_EMAIL = "EMAIL";
	public static final String PRIMARY_ID_TYPE_MITARBEITER = "MAVERWALTUNG";
	public static final String PRIMARY_ID_TYPE_STEK = "STEK";

	/**
	 * Loaded lazily from the current login on first access and then kept for the life of this
	 * instance; the derived lists below are cached too and are not rebuilt after setUserClaims.
	 */
	private List<Claim> userClaims = null;

	private List<Claim> identityClaims = null;

	private List<Claim> permissionClaims = null;

	public List<Claim> getIdentityClaims() {
		// Lazy initialization without synchronization, so an instance is meant for one thread or
		// one request.
		if (identityClaims == null) {
			identityClaims = new ArrayList<>();
			for (Claim c : getUserClaims()) {
				if (CLAIMTYPE_URN_IDENTITY.equals(c.getType()) && CLAIM_DN_IDENTITY_CLAIM.equals(c.getDomainname())) {
					identityClaims.add(c);
				}
			}
		}
		return identityClaims;
	}

	/**
	 * Getzt alle claims, die zur permission hierarchie gehören aller userclaims.
	 * Fall der urn type dem urn:permission entspricht, wird das claim zurückgegeben
	 */
	public List<Claim> getPermissionClaims() {
		if (permissionClaims == null) {
			permissionClaims = new ArrayList<>();
			for (Claim c : getUserClaims()) {
				// Only the exact type urn:permissions matches; urn:permissions:delegatable claims
				// are not included.
				if (CLAIMTYPE_URN_PERMISSIONS.equals(c.getType())) {
					permissionClaims.add(c);
				}
			}
		}
		return permissionClaims;
	}

	public Claim getPrimaryIdentityClaim() {
		List<Claim> l = getIdentityClaims();
		for (Claim c : l) {
			if (CLAIM_LN_PRIMARY_IDENTITY.equals(c.getLocalname())) {
				return c;
			}
		}
		// Returns the first matching claim in token order; null when the token has no primary
		// identity claim.
		return null;
	}

	/**
	 * Gibt zurück, ob der aktuelle Identity-Provider der Mitarbeiterlogin (MaVerwaltung oder ähnliches) ist.
	 *
	 * @return true falls ja
	 */
	public boolean isMitarbeiterLogin() {
		return PRIMARY_ID_TYPE_MITARBEITER.equals(getPrimaryIdType());
	}

	/**
	 * Gibt den Identity-Provider-Claim zurück
	 *
	 * @return Wert des Identity-Provider-Claims oder null, falls nicht vorhanden
	 */
	public String getPrimaryIdType() {
		for (Claim c : getUserClaims()) {
			// Type, localname and domain must all match; the first match wins even if its simple
			// value is null.
			if (CLAIMTYPE_URN_PRIMARY_ID_TYPE.equals(c.getType())
					&& CLAIM_LN_PRIMARY_ID_TYPE.equals(c.getLocalname())
					&& CLAIM_DN_IDENTITY_CLAIM.equals(c.getDomainname())) {
				return c.getClaimValueSimple();
			}
		}
		return null;
	}

	/**
	 * Return the security level of current user.
	 *
	 * @return security level if set as claim, otherwise null.
	 */
	public Integer getSecurityLevel() {
		for (Claim c : getUserClaims()) {
			if (CLAIMTYPE_URN_LOGIN_SECURITY_LEVEL.equals(c.getType())
					&& CLAIM_LN_LOGIN_SECURITY_LEVEL.equals(c.getLocalname())
					&& CLAIM_DN_LOGIN_SECURITY_LEVEL.equals(c.getDomainname())) {
				// A missing or non-numeric value is logged and skipped, and the search moves on to
				// later matching claims, so null means no parsable level was found.
				try {
					return Integer.valueOf(c.getClaimValueSimple());
				} catch (Exception e) {
					LOG.warn("security login level format error", e);
				}
			}
		}
		return null;
	}

	/**
	 * Holt Claims des Users
	 *
	 * @return Claims des Users
	 */
	public List<Claim> getUserClaims() {
		if (userClaims == null) {
			userClaims = ClaimsHelper.getAuthenticationClaims();
		}
		return userClaims;
	}


	/**
	 * Prueft, ob der User ueber ID-Nachweis verfuegt oder nicht
	 */
	@SuppressWarnings("WeakerAccess")
	public boolean hasIdNachweis() {
		// Each of these accessors builds a fresh IdentityInfo from the cached claims, so repeated
		// calls re-evaluate the claims.
		return new IdentityInfo(getUserClaims()).hasIdNachweis();
	}

	/**
	 * Gibt die ZpvNummer des ID-Nachweises zurück.
	 *
	 * @return ZPW-Nummer av ID-Nachweis ODER null, falls nicht vorhanden
	 */
	@SuppressWarnings("WeakerAccess")
	public ZpvNummer getZpvNummerOfIdNachweis() {
		return new IdentityInfo(getUserClaims()).getZpvNummerOfIdNachweis();
	}

	@SuppressWarnings("WeakerAccess")
	public StekUser getStekUser() {
		return new IdentityInfo(getUserClaims()).getStekUser();
	}

	@SuppressWarnings("WeakerAccess")
	public AdUser getAdUser() {
		return new IdentityInfo(getUserClaims()).getAdUser();
	}

	@SuppressWarnings("WeakerAccess")
	public AdUser getBatchUser() {
		return new IdentityInfo(getUserClaims()).getBatchUser();
	}

	@SuppressWarnings("WeakerAccess")
	public AdUser getBatchUserExecuteAs() {
		return new IdentityInfo(getUserClaims()).getBatchUserExecuteAs();
	}

	@SuppressWarnings("WeakerAccess")
	public EMailAddress getEMailUser() {
		return new IdentityInfo(getUserClaims()).getEMailUser();
	}

	@SuppressWarnings("WeakerAccess")
	public MaVerwaltungUser getMaVerwaltungUser() {
		return new IdentityInfo(getUserClaims()).getMaVerwaltungUser();
	}

	/**
	 * Sets the claims directly.
	 *
	 * @param userClaims the user claims
	 */
	protected void setUserClaims(List<Claim> userClaims) {
		// Leaves any already computed identity or permission lists in place.
		this.userClaims = userClaims;
	}
}
