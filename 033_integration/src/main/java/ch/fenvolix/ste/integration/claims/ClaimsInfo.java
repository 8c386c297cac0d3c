package ch.fenvolix.ste.integration.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.stdutils.collections.MultiHashMapWithList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * Utility class to help working with a list of Claims.
 *
 */
public class ClaimsInfo {

    /**
     * List of claims
     */
    private final List<Claim> claims;

    /**
     * MultiHashMap of domainnames to claims
     */
    private MultiHashMapWithList<String, Claim> domainHash;

    /**
     * Map of domainnames to the MultiHashMap of localnames to claims
     */
    private Map<String, MultiHashMapWithList<String, Claim>> localsHash;

    /**
     * Constructor
     *
     * @param assertion {@link SAMLAssertion} to get claims from
     */
    public ClaimsInfo(SAMLAssertion assertion) throws SAMLException {
        // The claims are read once here; later changes to the assertion are not seen by this
        // object.
        claims = ClaimsUtil.getClaims(assertion);
    }

    /**
     * Constructor
     *
     * @param claims {@link List} of {@link Claim} to create information for
     */
    public ClaimsInfo(List<Claim> claims) {
        // The list is kept as given, not copied, so changes by the caller show up here, but the
        // cached hashes are not rebuilt.
        this.claims = claims;
    }

    // #################################################

    /**
     * Get the Claim for attribute primaryIdentity
     *
     * @return The primaryIdentity claim, or null
     */
    public Claim getPrimaryIdentityClaim() {
        return getBELoginClaimOrNull("primaryIdentity");
    }

    /**
     * Get the primaryIdentiy or null
     *
     * @return the primaryIdentity, or null
     */
    public String getPrimaryIdentity() {
        Claim c = getPrimaryIdentityClaim();
        if (c != null) {
            return c.getClaimValueSimple();
        }
        return null;
    }

    /**
     * Get the Claim for attribute primaryIdentityType
     *
     * @return The primaryIdentityType claim, or null
     */
    public Claim getPrimaryIdentityTypeClaim() {
        return getBELoginClaimOrNull("primaryIdentityType");
    }

    /**
     * Get the primaryIdentityType or null
     *
     * @return the primaryIdentityType, or null
     */
    public PrimaryIdentityType getPrimaryIdentityType() {
        Claim c = getPrimaryIdentityTypeClaim();
        if (c != null) {
            // valueOf throws IllegalArgumentException if the value is no constant name, and
            // NullPointerException if the claim has no simple value.
            return PrimaryIdentityType.valueOf(c.getClaimValueSimple());
        }
        return null;
    }

    /**
     * Get the Claim for attribute authenticatedIdentity
     *
     * @return The authenticatedIdentity claim, or null
     */
    public Claim getAuthenticatedIdentityClaim() {
        return getBELoginClaimOrNull("authenticatedIdentity");
    }

    /**
     * Get the authenticatedIdentiy or null
     *
     * @return the authenticatedIdentity, or null
     */
    public String getAuthenticatedIdentity() {
        Claim c = getAuthenticatedIdentityClaim();
        if (c != null) {
            return c.getClaimValueSimple();
        }
        return null;
    }

    /**
     * Get the Claim for attribute authenticatedIdentityType
     *
     * @return The authenticatedIdentityType claim, or null
     */
    public Claim getAuthenticatedIdentityTypeClaim() {
        return getBELoginClaimOrNull("authenticatedIdentityType");
    }

    /**
     * Get the authenticatedIdentityType or null
     *
     * @return the authenticatedIdentityType, or null
     */
    public PrimaryIdentityType getAuthenticatedIdentityType() {
        Claim c = getAuthenticatedIdentityTypeClaim();
        if (c != null) {
            // Same parsing as the primary type, so an unknown value throws instead of returning
            // null.
            return PrimaryIdentityType.valueOf(c.getClaimValueSimple());
        }
        return null;
    }

    /**
     * Get the Claim for attribute primaryIdentitySTS
     *
     * @return The primaryIdentitySTS claim, or null
     */
    public Claim getPrimaryIdentitySTSClaim() {
        return getBELoginClaimOrNull("primaryIdentitySTS");
    }

    /**
     * Get the Claim for attribute loginSecurityLevel
     *
     * @return The loginSecurityLevel claim, or null
     */
    public Claim getLoginSecurityLevelClaim() {
        return getBELoginClaimOrNull("loginSecurityLevel");
    }

    /**
     * Get the loginSecurityLevel or null
     * 
     * @return the loginSecurityLevel, or null
     */
    public String getLoginSecurityLevel() {
        Claim c = getLoginSecurityLevelClaim();
        if(c!= null) {
            return c.getClaimValueSimple();
        }
        return null;
    }

    /**
     * This returns all displayName-claims
     *
     * @return the displayName-claims, or null if there are none
     */
    public List<Claim> getDisplayNameClaims() {
        // search for all the claim-objects with the localname displayName
        List<Claim> list = getLocalnameClaims("displayName");
        // An empty list becomes null, unlike getSicherheitsmerkmalClaims, which returns the empty
        // list.
        if (list.size() == 0) {
            return null;
        }
        return list;

    }
    
    /**
     * Get the display name for the given identity
     * 
     * @param ident The corresponding identity
     * @return The display name for the given identity or null if not found
     */
    public String getDisplayName(String ident) {
        List<Claim> displayNameClaims= getDisplayNameClaims();
        if(displayNameClaims==null) {
            return null;
        }
        for ( Claim current: displayNameClaims) {
            // the first subelement is a <DisplayName>-element
            Element displayNameElement = current.getClaimValue().getAny().get(0);
            String identity = displayNameElement.getElementsByTagName("Identity").item(0).getTextContent();
            if (identity.equals(ident)) {
                return displayNameElement.getElementsByTagName("Name").item(0).getTextContent();
            }
        }
        return null;
    }
    
    /**
     * The Claim for attribute non-finalized
     * 
     * @return The non-finalized claim, or null
     */
    public Claim getNonFinalizedClaim() {
        // Exactly one match is required; zero or several matching claims both give null.
        List<Claim> list= getClaims("http://kaio.fin.be.ch/belogin/email", "non-finalized");
        if (list != null && list.size()==1) {
            return list.get(0);
        }
        return null;
    }

    // #################################################
    /**
     * Get the list of all <sicherheitsmerkmal> claims.
     *
     * @return
     */
    public List<Claim> getSicherheitsmerkmalClaims() {
        return getLocalnameClaims("sicherheitsmerkmal");
    }

    /**
     * Check if the claims do have sicherheitsmerkmal
     *
     * @return
     */
    public boolean hasSicherheitsmerkmalClaim() {
        // Scans every claim on each call; the domain and localname caches are not used.
        return getSicherheitsmerkmalClaims().size() > 0;
    }

    // #################################################
    /**
     * Get the hashmap of domainname -> list of claim
     *
     * @return
     */
    public MultiHashMapWithList<String, Claim> getDomainHash() {
        // Built lazily on first use and never refreshed, so it reflects the claims list at that
        // moment.
        if (domainHash == null) {
            domainHash = ClaimsUtil.getDomainHash(claims);
        }
        return domainHash;
    }

    /**
     * Get the hashmap of localname -> list of claim for the domain
     *
     * @param domainname
     * @return
     */
    public MultiHashMapWithList<String, Claim> getLocalnameHash(String domainname) {
        MultiHashMapWithList<String, Claim> localHash;
        Map<String, MultiHashMapWithList<String, Claim>> lh = getLocalsHash();
        localHash = lh.get(domainname);
        if (localHash == null) {
            // For an unknown domain getDomainHash returns null, getLocalnameHash(null) returns
            // null, and that null is stored, so the lookup is repeated next time but the result
            // stays null.
            localHash = ClaimsUtil.getLocalnameHash(getDomainHash().get(domainname));
            lh.put(domainname, localHash);
        }
        return localHash;
    }

    /**
     * Check whether a certain claim exists
     *
     * @param domainname
     * @param localname
     * @return
     */
    public boolean hasClaim(String domainname, String localname) {
        return getClaim(domainname, localname)!=null;
    }

    /**
     * Get a certain claim
     *
     * @param domainname
     * @param localname
     * @return
     */
    public Claim getClaim(String domainname, String localname) {
        List<Claim> list= getClaims(domainname, localname);
        // Returns the first claim in list order when several share the domain and localname.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Get a list of claims
     *
     * @param domainname
     * @param localname
     * @return
     */
    public List<Claim> getClaims(String domainname, String localname) {
        // Null, not an empty list, means the domain or localname has no claims.
        List<Claim> list = null;
        MultiHashMapWithList<String, Claim> localnameHash = getLocalnameHash(domainname);
        if (localnameHash != null) {
            list = localnameHash.get(localname);
        }
        return list;
    }

    // #################################################
    /**
     * Returns a UNMODIFIABLE list of claims
     *
     * @return
     */
    public List<Claim> getClaims() {
        // Read-only view of the same list, so later changes to the backing list still show
        // through.
        return Collections.unmodifiableList(claims);
    }

    /**
     * Get list of claims for a certain domain
     *
     * @param domainname
     * @return
     */
    public List<Claim> getClaims(String domainname) {
        return getDomainHash().get(domainname);
    }

    /**
     * return a List with the delegatable claims...
     *
     * @return
     */
    public List<Claim> getDelegatableClaims() {
        List<Claim> ret = new ArrayList<>();
        for (Claim c : claims) {
            // Claims without a type are never delegatable.
            if (c.getType() != null
                    && c.getType().equals("urn:permissions:delegatable")) {
                ret.add(c);
            }
        }
        return ret;
    }

    /**
     * Create a list of claims with a certain localname (different
     * domainnames)
     *
     * @param localname
     */
    public List<Claim> getLocalnameClaims(String localname) {
        List<Claim> ret = new ArrayList<>();
        for (Claim c : claims) {
            // Throws NullPointerException for a claim without a localname.
            if (c.getLocalname().equals(localname)) {
                ret.add(c);
            }
        }
        return ret;
    }

    /**
     * Get the map for the localnames
     *
     * @return
     */
    protected Map<String, MultiHashMapWithList<String, Claim>> getLocalsHash() {
        if (localsHash == null) {
            localsHash = new HashMap<>();
        }
        return localsHash;
    }

    /**
     * Get the claim for a certain subject from the belogin-domain
     *
     * @return
     */
    protected Claim getBELoginClaimOrNull(String localname) {
        List<Claim> list= getClaims("http://kaio.fin.be.ch/belogin",localname);
        // Ambiguity counts as absence: two matching claims give null just like none.
        if (list != null && list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

}
