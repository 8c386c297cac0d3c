/*
 * String constants for the claim and delegation-claim XML schemas and for the domain names, local
 * names, types and values of claims. ClaimsBuilder reads them when it sets a claim's domain name,
 * local name and type, and when it names namespaced elements. A claim is picked out by its domain
 * name and local name, while the type is a separate string. All fields are compile-time constants,
 * so classes compiled against them inline the strings and must be recompiled after any change
 * here.
 */
package ch.fenvolix.ste.integration.claims;

/**
 * Holds only static final fields and no instance state.
 */
public class ClaimsConstants {
	
	// **********************************************************************************************
	// ** Claim Schema *****************************************************************************
	// **********************************************************************************************
	
	public final static String CLAIM_NS = "http://sv.fin.be.ch/schemas/base/20111111/Claim";
	/**
	 * Element and attribute names of the Claim schema. A claim has localname, domainname and type
	 * attributes, and its value takes one of the two forms that ClaimsBuilder fills through
	 * setClaimValueSimple and setClaimValue.
	 */
	public final static String CLAIM_ELEM_CLAIM = "Claim";
	public final static String CLAIM_ATTR_LOCALNAME = "localname";
	public final static String CLAIM_ATTR_DOMAINNAME = "domainname";
	public final static String CLAIM_ATTR_TYPE = "type";
	public final static String CLAIM_ELEM_VALUESIMPLE = "ClaimValueSimple";
	public final static String CLAIM_ELEM_VALUE = "ClaimValue";
	
	public final static String CLAIMS_SAML_ATTRIBUTE_NAME = "Claims";
	/**
	 * Refers to CLAIM_NS, so changing the claim namespace also changes the namespace of the Claims
	 * SAML attribute.
	 */
	public final static String CLAIMS_SAML_ATTRIBUTE_NAMESPACE = CLAIM_NS;
	
	// **********************************************************************************************
	// ** DelegationClaim Schema *******************************************************************
	// **********************************************************************************************
	
	public final static String DELEGATION_CLAIM_NS = "http://sv.fin.be.ch/schemas/base/20111125/DelegationClaim";
	/**
	 * Root element of a delegatable claim's value, written with the prefix as
	 * "ds:DelegationClaim".
	 */
	public final static String DELEGATION_ELEM_CLAIM = "DelegationClaim";
	/**
	 * Bound to DELEGATION_CLAIM_NS by the xmlns:ds declaration that ClaimsBuilder adds.
	 * Description, Groupname and Detailname are prefixed with it, while the language and
	 * defaultValue attribute names are set without prefix or namespace.
	 */
	public final static String DELEGATION_ELEM_PREFIX = "ds";
	public final static String DELEGATION_DESC_ELEM = "Description";
	public final static String DELEGATION_DESC_ATTR_LANG = "language";
	public final static String DELEGATION_DESC_ATTR_DEFVALUE = "defaultValue";
	public final static String DELEGATION_DESC_GROUP_ELEM = "Groupname";
	public final static String DELEGATION_DESC_DETAIL_ELEM = "Detailname";
	
	// **********************************************************************************************
	// ** BELOGIN CLAIMS *******************************************************************************
	// **********************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String BELOGIN_DN = "http://kaio.fin.be.ch/belogin";
	public final static String CODELISTEN_DN = "http://kaio.fin.be.ch/codelisten";
	
	// -- Local Names ---------------------------------------------------------------------
	public final static String LN_PRIMARYIDENTITY = "primaryIdentity";
	/**
	 * ClaimsBuilder puts the primary, authenticated, security-level and STS local names under
	 * BELOGIN_DN. identityInfo, displayName, loginUpgrade and sicherheitsmerkmal go under a domain
	 * passed in by the caller.
	 */
	public final static String LN_PRIMARYIDENTITYTYPE = "primaryIdentityType";
	public final static String LN_AUTHENTICATEDIDENTITY = "authenticatedIdentity";
	public final static String LN_AUTHENTICATEDIDENTITYTYPE = "authenticatedIdentityType";
	public final static String LN_LOGINSECURITYLEVEL = "loginSecurityLevel";
	public final static String LN_PRIMARYIDENTITYSTS = "primaryIdentitySTS";
	public final static String LN_IDENTITYINFO = "identityInfo";
	public final static String LN_DISPLAYNAME = "displayName";
	public final static String LN_LOGINUPGRADE = "loginUpgrade";
	public final static String LN_SICHERHEITSMERKMAL = "sicherheitsmerkmal";
	
	// -- Claim Types----------------------------------------------------------------------
	public final static String CTYPE_PRIMARYIDENTITY = "urn:identity";
	/**
	 * CTYPE_PRIMARYIDENTITY and CTYPE_PRIMARYIDENTITYTYPE are each set on two different local
	 * names, primary and authenticated. CTYPE_DELEGATABLE is CTYPE_PERMISSIONS followed by
	 * ":delegatable".
	 */
	public final static String CTYPE_LOGINSECURITYLEVEL = "urn:loginSecurityLevel";
	public final static String CTYPE_PRIMARYIDENTITYTYPE = "urn:identityType";
	public final static String CTYPE_PRIMARYIDENTITYSTS = "urn:identitySTS";
	public final static String CTYPE_IDENTITYINFO = "urn:identityInfo";
	public final static String CTYPE_DISPLAYNAME = "urn:displayName";
	public final static String CTYPE_PERMISSIONS = "urn:permissions";
	public final static String CTYPE_DELEGATABLE = "urn:permissions:delegatable";
	public final static String CTYPE_LOGINUPGRADE = "urn:loginUpgrade";
	
	// -- Claim Values----------------------------------------------------------------------
	public final static String LOGIN_SECURITY_LEVEL_MINUS1 = "-1";
	/**
	 * Levels are strings from "-1" to "2". buildLoginSecurityLevel stores whatever String it is
	 * given and does not check it against these four.
	 */
	public final static String LOGIN_SECURITY_LEVEL_0 = "0";
	public final static String LOGIN_SECURITY_LEVEL_1 = "1";
	public final static String LOGIN_SECURITY_LEVEL_2 = "2";
	
	/**
	 * buildPrimaryIdentityType writes PrimaryIdentityType.name() rather than these strings, so a
	 * claim value equals one of them only where an enum constant has the same name.
	 */
	public final static String PRIMARYIDENTITYTYPE_AD = "AD";
	public final static String PRIMARYIDENTITYTYPE_BATCH = "BATCH";
	public final static String PRIMARYIDENTITYTYPE_EMAIL = "EMAIL";
	public final static String PRIMARYIDENTITYTYPE_MAVERWALTUNG = "MAVERWALTUNG";
	public final static String PRIMARYIDENTITYTYPE_STEK = "STEK";
	
	// ************************************************************************************************
	// ** EM Claim Standards *****************************************************************************
	// ************************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String EM_CLAIMS_DN = "http://kaio.fin.be.ch/belogin/email";
	
	// -- Local Names ---------------------------------------------------------------------
	public final static String EM_CLAIMS_LN_ADDRESS = "address";
	/**
	 * buildEmail uses only the "email" local name, with an empty simple value.
	 */
	public final static String EM_CLAIMS_LN_NONFINALIZED = "non-finalized";
	public final static String EM_CLAIMS_LN_EMAIL = "email";
	
	// ************************************************************************************************
	// ** Support Claim Standards **********************************************************************
	// ************************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String SUPPORT_CLAIMS_DN = "http://kaio.fin.be.ch/belogin/support";
	
	// -- Local Names ---------------------------------------------------------------------
	public final static String SUPPORT_CLAIMS_LN_PORTAL_SUPPORTER = "portalSupporter";
	/**
	 * Each support local name is used by its own ClaimsBuilder method with an empty simple value
	 * and SUPPORT_CLAIMS_DN.
	 */
	public final static String SUPPORT_CLAIMS_LN_APPLICATION_VIEWER = "applicationViewer";
	public final static String SUPPORT_CLAIMS_LN_APPLICATION_SUPPORTER = "applicationSupporter";
	
	// ************************************************************************************************
	// ** IdNachweis Claim Standards *******************************************************************
	// ************************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String IDNACHWEIS_DN = "http://nesko.sv.fin.be.ch/belogin/idnachweis";
	
	// -- Local Names ---------------------------------------------------------------------
	public final static String IDNACHWEIS_ZPV_LN = "zpv";
	public final static String IDNACHWEIS_DEMOMODE_LN = "demoMode";
	
	// ************************************************************************************************
	// ** SMS Claim Standards **************************************************************************
	// ************************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String SMS_CLAIMS_DN = "http://kaio.fin.be.ch/belogin/smstan";
	// -- Local Names ---------------------------------------------------------------------
	public final static String SMS_CLAIMS_LN_MOBILE_PHONE = "mobilePhone";
	
	// ************************************************************************************************
	// ** MAVerwaltung Claim Standards ******************************************************************
	// ************************************************************************************************
	
	// -- Domain Names --------------------------------------------------------------------
	public final static String MAVerwaltung_CLAIMS_DN = "http://kaio.fin.be.ch/belogin/maverwaltung";
	
	// -- Local Names ---------------------------------------------------------------------
	public final static String MAVerwaltung_CLAIMS_LN_OWNER = "owner";
	/**
	 * owner, manage and list back buildCanBeOwner, buildCanManageOwner and buildCanListEmployees.
	 * The first carries an empty value, the other two the owner string. The MAVerwaltung field
	 * prefix keeps its mixed-case spelling.
	 */
	public final static String MAVerwaltung_CLAIMS_LN_LIST = "list";
	public final static String MAVerwaltung_CLAIMS_LN_MANAGE = "manage";
	public final static String MAVerwaltung_CLAIMS_LN_USE = "use";
	
	/**
	 * Hyphenated local names. buildDelegatableClaim takes its local name and domain from the
	 * caller, so strings like these can be passed to it.
	 */
	public final static String MAVerwaltung_CLAIMS_LN_LIST_DELEGATABLE = "list-delegatable";
	public final static String MAVerwaltung_CLAIMS_LN_MANAGE_DELEGATABLE = "manage-delegatable";
	/**
	 * Another hyphenated local name in the same domain, held apart from the delegatable pair
	 * above.
	 */
	public final static String MAVerwaltung_CLAIMS_LN_EXECUTING_OWNER_IDENTITY = "executing-owner-identity";
	
	// ************************************************************************************************
	// ************************************************************************************************
	// ************************************************************************************************
	
	// -- Services ------------------------------------------------------------------------
	
	public final static String CLAIMS_SERVICE_ID = "http://kaio.fin.be.ch/claimsservice";
	
}
