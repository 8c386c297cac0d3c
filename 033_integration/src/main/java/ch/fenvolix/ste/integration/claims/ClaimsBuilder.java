/*
 * Builds Claim objects, each with a domain name, a local name and usually a type taken from
 * ClaimsConstants. A claim's value is either a plain string set through setClaimValueSimple, or
 * one DOM element placed in a ClaimValue's any list. Element values come from a new Document made
 * per call from XMLUtil's DocumentBuilder, with child elements created in the claim or delegation
 * namespace. The delegatable claim nests another claim, turned into DOM by ClaimsUtil.claimToDom,
 * plus one description per language. No state is shared apart from the logger. On a parser
 * configuration error, the identity-info and display-name paths throw SAMLException, while the
 * delegatable and login-upgrade paths log and return a claim with an empty ClaimValue.
 */
package ch.fenvolix.ste.integration.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.schemas.claims.claim.ClaimValue;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;
import ch.fenvolix.ste.stdutils.xml.XMLUtil;

import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.SAMLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClaimsBuilder {
	
	/**
	 * Used only by buildDelegatableClaim and buildLoginUpgradeClaim, which log failures instead of
	 * throwing.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(ClaimsBuilder.class);
	
	public static Claim buildPrimaryIdentity(String identity) {
		
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_PRIMARYIDENTITY);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_PRIMARYIDENTITY);
		c.setClaimValueSimple(identity);
		
		return c;
		
	}
	
	public static Claim buildLoginSecurityLevel(String level) {
		
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_LOGINSECURITYLEVEL);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_LOGINSECURITYLEVEL);
		c.setClaimValueSimple(level);
		
		return c;
		
	}
	
	/**
	 * The value is the enum constant's name(), so renaming a PrimaryIdentityType constant changes
	 * the emitted value; a null type throws NullPointerException at type.name().
	 */
	public static Claim buildPrimaryIdentityType(PrimaryIdentityType type) {
		
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_PRIMARYIDENTITYTYPE);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_PRIMARYIDENTITYTYPE);
		c.setClaimValueSimple(type.name());
		
		return c;
		
	}
	
	/**
	 * The value is the qualifier string taken from the NameQualifierType; a null argument throws
	 * NullPointerException.
	 */
	public static Claim buildPrimaryIdentitySTS(NameQualifierType nameQualifier) {
	
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_PRIMARYIDENTITYSTS);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_PRIMARYIDENTITYSTS);
		c.setClaimValueSimple(nameQualifier.getQualifier());
		
		return c;
		
	}
	
	/**
	 * The type is CTYPE_PRIMARYIDENTITY, the same as buildPrimaryIdentity, so the two claims
	 * differ only by local name.
	 */
	public static Claim buildAuthenticatedIdentity(String authenticatedIdentity) {
		
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_AUTHENTICATEDIDENTITY);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_PRIMARYIDENTITY);
		c.setClaimValueSimple(authenticatedIdentity);
		
		return c;
		
	}
	
	/**
	 * Shares CTYPE_PRIMARYIDENTITYTYPE with buildPrimaryIdentityType and likewise writes the
	 * enum's name() as the value.
	 */
	public static Claim buildAuthenticatedIdentityType(PrimaryIdentityType authenticatedIdentityType) {
		
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_AUTHENTICATEDIDENTITYTYPE);
		c.setDomainname(ClaimsConstants.BELOGIN_DN);
		c.setType(ClaimsConstants.CTYPE_PRIMARYIDENTITYTYPE);
		c.setClaimValueSimple(authenticatedIdentityType.name());
		
		return c;
		
	}
	
	/**
	 * The domain comes from the caller, not BELOGIN_DN. userName fills Username, the qualifier
	 * fills IdentityType and authenticationMethod fills IdentityTypeExtended. A SAMLException from
	 * element creation propagates unchanged.
	 */
	public static Claim buildIdentityInfo(String identity, String userName, String domain,
			NameQualifierType nameQualifier, String authenticationMethod) throws SAMLException {
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_IDENTITYINFO);
		c.setDomainname(domain);
		c.setType(ClaimsConstants.CTYPE_IDENTITYINFO);
		Element info = createIdentityInfoElement(identity, userName, nameQualifier.getQualifier(),
				authenticationMethod);
		// The value is a single element in the any list rather than simple text.
		ClaimValue claimValue = new ClaimValue();
		claimValue.getAny().add(info);
		c.setClaimValue(claimValue);
		return c;
	}
	
	/**
	 * Like buildIdentityInfo, the domain is supplied by the caller and a SAMLException from
	 * building the element propagates.
	 */
	public static Claim buildDisplayName(String domain, String identity, String displayName)
			throws SAMLException {
		Claim c = new Claim();
		c.setLocalname(ClaimsConstants.LN_DISPLAYNAME);
		c.setDomainname(domain);
		c.setType(ClaimsConstants.CTYPE_DISPLAYNAME);
		Element dispName = createDisplayNameElement(identity, displayName);
		ClaimValue claimValue = new ClaimValue();
		claimValue.getAny().add(dispName);
		c.setClaimValue(claimValue);
		
		return c;
	}
	
	/**
	 * Returns a DisplayName element with Identity and Name children in CLAIM_NS. The element
	 * belongs to a new Document but is never appended to it, so it stays a detached node of that
	 * document.
	 */
	public static Element createDisplayNameElement(String identity, String displayName)
			throws SAMLException {
		DocumentBuilder builder;
		try {
			builder = XMLUtil.getDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAMLException("Problem building DisplayName ClaimValue element.", e);
		}
		Document doc = builder.newDocument();
		Element elem = doc.createElementNS(ClaimsConstants.CLAIM_NS, "DisplayName");
		// The default-namespace declaration has to be created in the XMLNS namespace; DOM rejects
		// an xmlns attribute in any other namespace.
		elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", ClaimsConstants.CLAIM_NS);
		Element e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "Identity");
		e.setTextContent(identity);
		elem.appendChild(e);
		e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "Name");
		e.setTextContent(displayName);
		elem.appendChild(e);
		return elem;
	}
	
	/**
	 * Parameter names differ from the elements they fill: displayIdentity goes into Username, type
	 * into IdentityType and typeExtended into IdentityTypeExtended. The children keep this fixed
	 * order.
	 */
	public static Element createIdentityInfoElement(String identity, String displayIdentity,
			String type, String typeExtended) throws SAMLException {
		DocumentBuilder builder;
		try {
			builder = XMLUtil.getDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new SAMLException("Problem building IdentityInfo ClaimValue element.", e);
		}
		Document doc = builder.newDocument();
		Element elem = doc.createElementNS(ClaimsConstants.CLAIM_NS, "IdentityInfo");
		elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", ClaimsConstants.CLAIM_NS);
		Element e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "Identity");
		e.setTextContent(identity);
		elem.appendChild(e);
		e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "Username");
		e.setTextContent(displayIdentity);
		elem.appendChild(e);
		e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "IdentityType");
		e.setTextContent(type);
		elem.appendChild(e);
		e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "IdentityTypeExtended");
		e.setTextContent(typeExtended);
		elem.appendChild(e);
		return elem;
	}
	
	/**
	 * The empty ClaimValue is attached before its content is built, so if no DocumentBuilder is
	 * available the caller still gets a claim, but with no value content.
	 */
	public static Claim buildDelegatableClaim(String domain, String localname,
			Claim delegatableClaim, Map<String, String> groupnames, Map<String, String> detailnames) {
		Claim c = new Claim();
		c.setDomainname(domain);
		c.setLocalname(localname);
		c.setType(ClaimsConstants.CTYPE_DELEGATABLE);
		ClaimValue val = new ClaimValue();
		c.setClaimValue(val);
		
		DocumentBuilder builder;
		try {
			builder = XMLUtil.getDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOG.error("Problem building identityFor ClaimValue element.", e);
			return c;
		}
		Document doc = builder.newDocument();
		// The qualified name is the prefix, a colon and the local name, e.g. "ds" and
		// "DelegationClaim" give "ds:DelegationClaim"; the xmlns:ds declaration that follows binds
		// that prefix.
		Element elem = doc.createElementNS(ClaimsConstants.DELEGATION_CLAIM_NS,
			ClaimsConstants.DELEGATION_ELEM_PREFIX + ":" + ClaimsConstants.DELEGATION_ELEM_CLAIM);
		elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + ClaimsConstants.DELEGATION_ELEM_PREFIX,
			ClaimsConstants.DELEGATION_CLAIM_NS);
		
		try {
			// If claimToDom fails, the error is logged and DelegationClaim is still returned
			// without the nested claim but with its descriptions.
			Element e = ClaimsUtil.claimToDom(delegatableClaim);
			// The claim belongs to another document and has to be imported before it can be appended.
			Node node = doc.importNode(e, true);
			elem.appendChild(node);
		} catch (ParserConfigurationException e1) {
			LOG.error("Problem coverting claimToDom for delegatable claim.", e1);
		}
		
		// Adds one Description per groupnames key, in keySet order. detailnames is looked up by
		// the same key, so a language missing there yields a null detail name. Every description
		// here gets defaultValue false.
		for (String lang : groupnames.keySet()) {
			Element desc = buildDescriptionElement(doc, lang, groupnames.get(lang),
				detailnames.get(lang), false);
			elem.appendChild(desc);
		}
		
		// The element is added to the value only after all its children are in place.
		val.getAny().add(elem);
		
		return c;
	}
	
	/**
	 * Unlike most builders here, this one sets no type on the claim.
	 */
	public static Claim buildLoginUpgradeClaim(String domain, int upgradesTo, String upgradeFunction) {
		Claim c = new Claim();
		c.setDomainname(domain);
		c.setLocalname(ClaimsConstants.LN_LOGINUPGRADE);
		ClaimValue val = new ClaimValue();
		c.setClaimValue(val);
		
		DocumentBuilder builder;
		try {
			builder = XMLUtil.getDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOG.error("Problem building loginUpgrade ClaimValue element.", e);
			return c;
		}
		Document doc = builder.newDocument();
		Element elem = doc.createElementNS(ClaimsConstants.CLAIM_NS, "LoginUpgrade");
		elem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", ClaimsConstants.CLAIM_NS);
		Element e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "UpgradesTo");
		// The int is written as decimal text, e.g. 2 becomes "2".
		e.setTextContent(Integer.toString(upgradesTo));
		elem.appendChild(e);
		// The element name is spelled UpgradeFunktion; changing it changes the emitted XML.
		e = doc.createElementNS(ClaimsConstants.CLAIM_NS, "UpgradeFunktion");
		e.setTextContent(upgradeFunction);
		elem.appendChild(e);
		val.getAny().add(elem);
		return c;
	}
	
	/**
	 * Sets no type; the identity string becomes the simple value.
	 */
	public static Claim buildSicherheitsmerkmalClaim(String domain, String identity) {
		Claim c = new Claim();
		c.setDomainname(domain);
		c.setLocalname(ClaimsConstants.LN_SICHERHEITSMERKMAL);
		c.setClaimValueSimple(identity);
		
		return c;
	}
	
	/**
	 * Creates a prefixed Description in the delegation namespace. language and defaultValue are
	 * set with setAttribute, so they carry no namespace. A Groupname child comes first, then
	 * Detailname. The element is not attached to doc; the caller appends it.
	 */
	private static Element buildDescriptionElement(Document doc, String lang, String groupname,
			String detailname, boolean defaultVal) {
		Element e = doc.createElementNS(ClaimsConstants.DELEGATION_CLAIM_NS,
			ClaimsConstants.DELEGATION_ELEM_PREFIX + ":" + ClaimsConstants.DELEGATION_DESC_ELEM);
		e.setAttribute(ClaimsConstants.DELEGATION_DESC_ATTR_LANG, lang);
		e.setAttribute(ClaimsConstants.DELEGATION_DESC_ATTR_DEFVALUE, Boolean.toString(defaultVal));
		Element name = doc.createElementNS(ClaimsConstants.DELEGATION_CLAIM_NS,
			ClaimsConstants.DELEGATION_ELEM_PREFIX + ":" + ClaimsConstants.DELEGATION_DESC_GROUP_ELEM);
		name.setTextContent(groupname);
		e.appendChild(name);
		
		name = doc.createElementNS(ClaimsConstants.DELEGATION_CLAIM_NS,
			ClaimsConstants.DELEGATION_ELEM_PREFIX + ":" + ClaimsConstants.DELEGATION_DESC_DETAIL_ELEM);
		name.setTextContent(detailname);
		e.appendChild(name);
		return e;
		
	}
	
	// ************************************************************************************************
	// ** Claims ***************************************************************************************
	// ************************************************************************************************
	
	public static Claim buildApplicationViewer() {
		// The support, email and ownership builders below set no type; these support claims carry
		// an empty string as simple value, so only their domain and local name tell them apart.
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.SUPPORT_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.SUPPORT_CLAIMS_LN_APPLICATION_VIEWER);
		claim.setClaimValueSimple("");
		
		return claim;
	}
	
	public static Claim buildApplicationSupporter() {
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.SUPPORT_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.SUPPORT_CLAIMS_LN_APPLICATION_SUPPORTER);
		claim.setClaimValueSimple("");
		return claim;
	}
	
	public static Claim buildPortalSupporter() {
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.SUPPORT_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.SUPPORT_CLAIMS_LN_PORTAL_SUPPORTER);
		claim.setClaimValueSimple("");
		return claim;
	}
	
	/**
	 * Uses the email domain with the email local name and an empty simple value.
	 */
	public static Claim buildEmail() {
		
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.EM_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.EM_CLAIMS_LN_EMAIL);
		claim.setClaimValueSimple("");
		
		return claim;
		
	}
	
	/**
	 * Ownership claim in the MAVerwaltung domain with an empty value; the next two builders use
	 * the same domain but carry the owner string as value.
	 */
	public static Claim buildCanBeOwner() {
		
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.MAVerwaltung_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.MAVerwaltung_CLAIMS_LN_OWNER);
		claim.setClaimValueSimple("");
		
		return claim;
		
	}
	
	/**
	 * The owner argument is stored as is as the simple value of the manage claim.
	 */
	public static Claim buildCanManageOwner(String owner) {
		
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.MAVerwaltung_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.MAVerwaltung_CLAIMS_LN_MANAGE);
		claim.setClaimValueSimple(owner);
		
		return claim;
		
	}
	
	/**
	 * Same shape as buildCanManageOwner, with the list local name instead of manage.
	 */
	public static Claim buildCanListEmployees(String owner) {
		
		Claim claim = new Claim();
		claim.setDomainname(ClaimsConstants.MAVerwaltung_CLAIMS_DN);
		claim.setLocalname(ClaimsConstants.MAVerwaltung_CLAIMS_LN_LIST);
		claim.setClaimValueSimple(owner);
		
		return claim;
		
	}
	
}
