/*
 * Converts delegation claims between the delegation model objects and DOM in both directions.
 * Writing builds a "dcl:DelegationClaim" element that holds a "cl:Claim" element for each claim
 * and a Description element, with Groupname and Detailname children, for each description. Reading
 * walks a DOM tree depth-first and rebuilds DelegationClaim objects. It uses ClaimsHelper for the
 * nested claims and attribute maps, and matches tag names with namespace prefixes stripped.
 */
package ch.fendenix.stvbe.common.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.schemas.claims.claim.ClaimValue;
import ch.fendenix.stvbe.integration.delegation.DelegationClaim;
import ch.fendenix.stvbe.integration.delegation.Description;
import ch.fendenix.stvbe.integration.delegation.ObjectFactory;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DelegationClaimsUtil {

	private static final String CLAIM_NS_PREFIX = "cl";
	private static final String DELEGATION_CLAIM_NS_PREFIX = "dcl";
	private static final String DELEGATION_CLAIM_NS = "http://sv.fin.be.ch/schemas/base/20111125/DelegationClaim";
	private static final String DELEGATION_CLAIM_TAG = "DelegationClaim";
	private static final String DELEGATION_CLAIM_DESCRIPTION_TAG = "Description";
	private static final String DELEGATION_CLAIM_DESCR_GROUPNAME_TAG = "Groupname";
	private static final String DELEGATION_CLAIM_DESCR_DETAILNAME_TAG = "Detailname";
	private static final String DELEGATION_CLAIM_DESCR_LANGUAGE_ATTR = "language";
	private static final String DELEGATION_CLAIM_DESCR_DEFAULTVALUE_ATTR = "defaultValue";
	private static final String DELEGATION_CLAIM_PARENT_ATTR = "parent";

	/**
	 * Used only by createDelegationClaimDescription. The read path creates Description objects
	 * directly.
	 */
	private ObjectFactory delegationOF;

	public DelegationClaimsUtil() {
		delegationOF = new ObjectFactory();
	}

	public Description createDelegationClaimDescription(String group, String detailname, String language, boolean asDefault) {
		Description result = delegationOF.createDescription();
		result.setDefaultValue(asDefault);
		result.setGroupname(group);
		result.setDetailname(detailname);
		result.setLanguage(language);
		return result;
	}

	/**
	 * The element is created in doc but not attached; the caller must append it. Localname and
	 * domainname are always set, and type only when it is non-null.
	 */
	public Element convert2Element(Document doc, Claim claim) throws ParserConfigurationException {
		String ns = "http://sv.fin.be.ch/schemas/base/20111111/Claim";
		Element result = doc.createElementNS(ns, withPrefix("Claim", CLAIM_NS_PREFIX));
		result.setAttribute("localname", claim.getLocalname());
		result.setAttribute("domainname", claim.getDomainname());
		if (claim.getType() != null) {
			result.setAttribute("type", claim.getType());
		}
		// A non-null simple value wins even when it is empty, so an empty ClaimValueSimple element
		// is written and any complex value is dropped.
		if (claim.getClaimValueSimple() != null) {
			Element simpleValueElem = doc.createElementNS(ns, withPrefix("ClaimValueSimple", CLAIM_NS_PREFIX));
			simpleValueElem.setTextContent(claim.getClaimValueSimple());
			result.appendChild(simpleValueElem);
		} else if (claim.getClaimValue() != null) {
			Element claimValueElem = doc.createElementNS(ns, withPrefix("ClaimValue", CLAIM_NS_PREFIX));
			ClaimValue value = claim.getClaimValue();
			for (Element e : value.getAny()) {
				// importNode deep-copies each value element into doc, because nodes owned by
				// another document cannot be appended directly.
				Node node = doc.importNode(e, true);
				claimValueElem.appendChild(node);
			}
			result.appendChild(claimValueElem);
		}
		return result;
	}

	/**
	 * For example, ("Claim", "cl") gives "cl:Claim".
	 */
	private String withPrefix(String s, String prefix) {
		return new StringBuilder(prefix).append(":").append(s).toString();
	}

	/**
	 * Builds a new empty document for the element. The returned element belongs to that document
	 * but is not set as its root.
	 */
	public Element convert2Element(DelegationClaim dc) throws ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		return convert2Element(doc, dc);
	}

	/**
	 * Children come in a fixed order: all Claim elements first, then all Description elements. The
	 * parent attribute is written only when it is non-null.
	 */
	public Element convert2Element(Document doc, DelegationClaim dc) throws ParserConfigurationException {
		String ns = DELEGATION_CLAIM_NS;
		Element result = doc.createElementNS(ns, withPrefix(DELEGATION_CLAIM_TAG, DELEGATION_CLAIM_NS_PREFIX));
		for (Claim c : dc.getClaim()) {
			result.appendChild(convert2Element(doc, c));
		}
		for (Description d : dc.getDescription()) {
			Element descriptionElem = doc.createElementNS(ns, withPrefix(DELEGATION_CLAIM_DESCRIPTION_TAG, DELEGATION_CLAIM_NS_PREFIX));
			descriptionElem.setAttribute(DELEGATION_CLAIM_DESCR_LANGUAGE_ATTR, d.getLanguage());
			String defaultValueString = d.isDefaultValue() ? "true" : "false";

			descriptionElem.setAttribute(DELEGATION_CLAIM_DESCR_DEFAULTVALUE_ATTR, defaultValueString);

			Element groupnameElem = doc.createElementNS(ns, withPrefix(DELEGATION_CLAIM_DESCR_GROUPNAME_TAG, DELEGATION_CLAIM_NS_PREFIX));
			groupnameElem.setTextContent(d.getGroupname());
			descriptionElem.appendChild(groupnameElem);

			Element authorizationElem = doc.createElementNS(ns, withPrefix(DELEGATION_CLAIM_DESCR_DETAILNAME_TAG, DELEGATION_CLAIM_NS_PREFIX));
			authorizationElem.setTextContent(d.getDetailname());
			descriptionElem.appendChild(authorizationElem);
			result.appendChild(descriptionElem);
		}
		if (dc.getParent() != null) {
			result.setAttribute(DELEGATION_CLAIM_PARENT_ATTR, dc.getParent());
		}
		return result;
	}

	/**
	 * Once a DelegationClaim element is matched, its subtree is not searched for further
	 * DelegationClaim elements. Non-element nodes are ignored.
	 */
	public void extractDelegationClaims(Node node, List<DelegationClaim> delegationClaims) {
		if (node == null) {
			return;
		}
		if (node instanceof Element) {
			Element element = (Element) node;
			String tagName = ClaimsHelper.cleanFromNS(element.getTagName());
			NodeList elementChildNodes = element.getChildNodes();
			// Element ist ein DelegationClaim
			if (DELEGATION_CLAIM_TAG.equals(tagName)) {
				DelegationClaim dc = new DelegationClaim();
				Map<String, String> attribs = ClaimsHelper.getElementAttributes(element);
				// A missing parent attribute leaves the parent null.
				dc.setParent(attribs.get(DELEGATION_CLAIM_PARENT_ATTR));
				// ClaimsHelper.extractClaims also descends into non-Claim children such as
				// Description, so Claim elements nested anywhere below are collected.
				ClaimsHelper.extractClaims(elementChildNodes, dc.getClaim());
				extractDelegationClaimDescription(elementChildNodes, dc.getDescription());
				delegationClaims.add(dc);
			} else {
				// Rekursion in die Childs
				if (elementChildNodes != null) {
					for (int i = 0; i < elementChildNodes.getLength(); i++) {
						extractDelegationClaims(elementChildNodes.item(i), delegationClaims);
					}
				}
			}
		}
	}

	private void extractDelegationClaimDescription(NodeList nodeList, List<Description> descriptions) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				String tagName = ClaimsHelper.cleanFromNS(element.getTagName());
				NodeList childNodes = element.getChildNodes();
				if (DELEGATION_CLAIM_DESCRIPTION_TAG.equals(tagName)) {
					Description descr = new Description();
					Map<String, String> attribs = ClaimsHelper.getElementAttributes(element);
					descr.setLanguage(attribs.get(DELEGATION_CLAIM_DESCR_LANGUAGE_ATTR));
					String booleanString = attribs.get(DELEGATION_CLAIM_DESCR_DEFAULTVALUE_ATTR);
					// A missing attribute or any text other than "true" (ignoring case) gives
					// false.
					descr.setDefaultValue(Boolean.valueOf(booleanString));

					StringBuilder groupname = new StringBuilder();
					// Every matching descendant's text is appended, so two Groupname elements are
					// joined together. No match yields "" rather than null.
					getDesriptionElementText(childNodes, DELEGATION_CLAIM_DESCR_GROUPNAME_TAG, groupname);
					descr.setGroupname(groupname.toString());

					StringBuilder detailname = new StringBuilder();

					getDesriptionElementText(childNodes, DELEGATION_CLAIM_DESCR_DETAILNAME_TAG, detailname);
					descr.setDetailname(detailname.toString());
					descriptions.add(descr);
				} else {
					// Recursion searches deeper for Description elements, but skips a child list
					// that is the same object as the list being walked.
					if (nodeList != childNodes) {
						extractDelegationClaimDescription(childNodes, descriptions);
					}
				}
			}
		}
	}

	private void getDesriptionElementText(NodeList nodeList, String elementTagName, StringBuilder sb) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				String tagName = ClaimsHelper.cleanFromNS(element.getTagName());
				if (elementTagName.equals(tagName)) {
					// The text is cleaned: tabs and line breaks are removed, double spaces are
					// reduced, and the result is trimmed. The matched element's children are not
					// searched again.
					sb.append(ClaimsHelper.clean(element.getTextContent()));
				} else {
					getDesriptionElementText(element.getChildNodes(), elementTagName, sb);
				}
			}
		}
	}
}
