package ch.fendenix.stvbe.common.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.schemas.claims.claim.ClaimValue;
import ch.fendenix.stvbe.common.security.jboss.JBossSecurityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class with Functions to read claims from the assertion
 */
public class ClaimsHelper {

	/**
	 * Liefert alle Claims aus dem SAML-Token des aktuellen Logins
	 *
	 * @return Liste der Claims
	 */
	public static List<Claim> getAuthenticationClaims() {
		List<Claim> result;
		SAMLAssertion assertion = JBossSecurityUtil.getSAMLAssertion();
		if (assertion != null) {
			result = extractClaims(assertion);
		} else {
			// With no SAML assertion on the current login the result is an empty immutable list,
			// so callers must not add to it.
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Extrahiert alle Claims aus einem gegebenen SAML-Token
	 *
	 * @param assertion Gegebener SAML-Token als Quelle für die Claim-Extraktion
	 * @return Liste der Claims
	 */
	public static List<Claim> extractClaims(SAMLAssertion assertion) {
		List<Claim> result = new ArrayList<>();
		// Locks the assertion while its statements are iterated, so a concurrent change on the
		// same object can't interleave with the read.
		synchronized (assertion) {
			Iterator<?> statements = assertion.getStatements();
			while (statements.hasNext()) {
				Object obj = statements.next();
				if (obj instanceof SAMLAttributeStatement) {
					Iterator<?> attributes = ((SAMLAttributeStatement) obj).getAttributes();
					while (attributes.hasNext()) {
						Object o = attributes.next();
						// Unchecked cast: any attribute that isn't a SAMLAttribute throws
						// ClassCastException.
						SAMLAttribute samlAttribute = (SAMLAttribute) o;
						// Only the Claims attribute in this exact schema namespace is read; other
						// attributes are ignored.
						if ("Claims".equals(samlAttribute.getName())
								&& "http://sv.fin.be.ch/schemas/base/20111111/Claim".equals(samlAttribute.getNamespace())) {
							NodeList nodeList = samlAttribute.getValueElements();
							extractClaims(nodeList, result);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Extract a Claim from SAMLAssertion - Nodes-Tree
	 *
	 * @param nodeList zu unterschendes NodeList
	 * @param claims   predefinierte Liste von Claims, worin die Claims aus der nodeList gespeichert werden
	 */
	public static void extractClaims(NodeList nodeList, List<Claim> claims) {
		if (nodeList == null) {
			return;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				String tagName = ClaimsHelper.cleanFromNS(element.getTagName());
				// Element ist ein kompletter Claim mit ClaimValue
				if ("Claim".equals(tagName)) {
					Claim claim = new Claim();
					Map<String, String> attribs = getElementAttributes(element);
					claim.setType(attribs.get("type"));
					claim.setLocalname(attribs.get("localname"));
					claim.setDomainname(attribs.get("domainname"));
					NodeList nl = element.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						Node n = nl.item(j);
						String nodeName = ClaimsHelper.cleanFromNS(n.getNodeName());
						if ("ClaimValueSimple".equals(nodeName)) {
							claim.setClaimValueSimple(ClaimsHelper.clean(n.getTextContent()));
						} else if (n instanceof Element) {
							ClaimValue cv = new ClaimValue();
							cv.getAny().add((Element) n);
							claim.setClaimValue(cv);
						}
					}
					claims.add(claim);
				} else {
					NodeList nl = element.getChildNodes();
					// Guards against endless recursion should a DOM return the same NodeList
					// object for the child nodes.
					if (nodeList != nl) {
						extractClaims(nl, claims);
					}
				}
			}
		}
	}

	/**
	 * Holt alle Attribute eines gegebenen Xml-Elements
	 *
	 * @param e Element
	 * @return Hash mit allen Attribute mit ihren jeweiligen Name/Wert paaren
	 */
	public static Map<String, String> getElementAttributes(Element e) {
		if ((e == null) || (e.getAttributes() == null) || (e.getAttributes().getLength() == 0)) {
			// A null element or one without attributes gives an immutable empty map.
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>();
		NamedNodeMap nnm = e.getAttributes();
		for (int i = 0; i < nnm.getLength(); i++) {
			Node n = nnm.item(i);
			String name = ClaimsHelper.cleanFromNS(n.getNodeName());
			// Prefixes are stripped, so attributes that differ only in namespace overwrite each
			// other, and the last one wins.
			result.put(name, n.getNodeValue());
		}
		return result;
	}

	/**
	 * Returns a String without a namespace prefix (ns:xxxx xxxx is beeing returned)
	 *
	 * @param s string
	 * @return string without namespace
	 */
	public static String cleanFromNS(String s) {
		if (s == null) {
			return "";
		}
		// lastIndexOf keeps only the part after the final colon, so "a:b:c" gives "c".
		int colon = s.lastIndexOf(":");
		if (colon >= 0) {
			return s.substring(colon + 1);
		} else {
			return s;
		}
	}

	/**
	 * Liefert einen neuen String ohne Tabulatoren und unnötigen Spaces.
	 * Inkl. trim().
	 */
	public static String clean(String s) {
		// Null, empty and whitespace-only input all give "".
		if ((s == null) || (s.length() == 0) || (s.trim().length() == 0)) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s);
		int i = sb.indexOf("\t");
		while (i >= 0) {
			sb.deleteCharAt(i);
			i = sb.indexOf("\t");
		}
		i = sb.indexOf("\n");
		while (i >= 0) {
			sb.deleteCharAt(i);
			i = sb.indexOf("\n");
		}
		i = sb.indexOf("\r");
		while (i >= 0) {
			sb.deleteCharAt(i);
			i = sb.indexOf("\r");
		}
		// Deleting one of each pair of spaces repeatedly collapses runs of spaces to a single
		// space, so "a    b" gives "a b"; tabs and line breaks are removed entirely, not turned
		// into spaces.
		i = sb.indexOf("  ");
		while (i >= 0) {
			sb.deleteCharAt(i);
			i = sb.indexOf("  ");
		}
		return sb.toString().trim();
	}
}
