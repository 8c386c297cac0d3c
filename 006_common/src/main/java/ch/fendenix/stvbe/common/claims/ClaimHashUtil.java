/*
 * Computes an MD5 digest over a canonical text form of a claim: domain name, local name and
 * cleaned type, then either the cleaned simple value or a flattened walk of the complex value's
 * elements. element2String flattens each element to its namespace-free tag name, its attributes
 * sorted by name, and then either its child elements in turn or, for a leaf, its cleaned text.
 * Every digest call shares the one MessageDigest built in the static initializer and holds a lock
 * on it. A list hash adds the per-claim digests as unsigned numbers, so claim order does not
 * change it.
 */
package ch.fendenix.stvbe.common.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.schemas.claims.claim.ClaimValue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class to create a md5 hash of the content of a claim object.
 */
public class ClaimHashUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ClaimHashUtil.class);
	/**
	 * Shared by every digest call. A MessageDigest keeps internal state between updates, so each
	 * use below locks on it.
	 */
	private static MessageDigest messageDigest = null;

	static {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LOG.error("MD5 hash algorithm not available");
			e.printStackTrace();
			messageDigest = null;
		}
	}

	/**
	 * Creates a MD5 hash out of the content of a given claim object.
	 */
	public static BigInteger createClaimMD5(Claim claim) {
		StringBuilder sb = new StringBuilder();
		sb.append(claim.getDomainname());
		sb.append(claim.getLocalname());
		sb.append(ClaimsHelper.clean(claim.getType()));
		String valueSimple = claim.getClaimValueSimple();
		ClaimValue valueComplex = claim.getClaimValue();
		// An empty simple value is treated like a missing one and falls through to the complex
		// value.
		if (valueSimple != null && valueSimple.length() > 0) {
			sb.append(ClaimsHelper.clean(valueSimple));
		} else if (valueComplex != null) {
			for (Element e : valueComplex.getAny()) {
				String tag = ClaimsHelper.cleanFromNS(e.getTagName());
				// A wrapping ClaimValue element adds only its child elements, not its own tag
				// name.
				if ("ClaimValue".equals(tag)) {
					NodeList nl = e.getChildNodes();
					for (int i = 0; nl != null && i < nl.getLength(); i++) {
						Node n = nl.item(i);
						if (n instanceof Element) {
							element2String((Element) n, sb);
						}
					}
				} else {
					element2String(e, sb);
				}
			}
		} else {
			sb.append("");
		}
		byte[] ba;
		synchronized (messageDigest) {
			ba = messageDigest.digest(sb.toString().getBytes());
		}
		// Signum 1 reads the 16 digest bytes as a non-negative number, even when the first byte
		// has its high bit set.
		return new BigInteger(1, ba);
	}

	public static String createClaimHash(Claim claim) {
		return asMD5String(createClaimMD5(claim));
	}

	/**
	 * Addition is commutative, so the result is independent of claim order. An empty list gives 32
	 * zeros.
	 */
	public static String createClaimHash(List<Claim> claims) {
		BigInteger result = BigInteger.valueOf(0);
		for (Claim c : claims) {
			result = result.add(createClaimMD5(c));
		}
		return asMD5String(result);
	}

	public static String createHash(String s) {
		byte[] ba;
		synchronized (messageDigest) {
			ba = messageDigest.digest(s.getBytes());
		}
		return asMD5String(new BigInteger(1, ba));
	}

	private static String asMD5String(BigInteger bi) {
		String result = bi.toString(16);
		// Pads to at least 32 hex digits. A digest starting with byte 0x0f gives 31 digits and
		// gets one leading zero. A sum above 128 bits keeps all its digits and is not cut.
		while (result.length() < 32) {
			result = "0" + result;
		}
		return result;
	}

	private static void element2String(Element element, StringBuilder sb) {
		sb.append(ClaimsHelper.cleanFromNS(element.getTagName()));
		// Attribute auslesen und (nach Namen) sortieren
		NamedNodeMap nnm = element.getAttributes();
		if (nnm != null && nnm.getLength() > 0) {
			List<String> strings = new ArrayList<>();
			for (int i = 0; i < nnm.getLength(); i++) {
				Node n = nnm.item(i);
				String nodeName = n.getNodeName();
				// Namespace declarations are skipped, so changing a prefix binding does not change
				// the hash.
				if (nodeName != null && !nodeName.startsWith("xmlns")) {
					strings.add(ClaimsHelper.cleanFromNS(nodeName) + n.getNodeValue());
				}
			}
			// Name and value are joined before sorting. For example, b="1" a="2" becomes "a2" then
			// "b1".
			if (strings.size() > 1) {
				Collections.sort(strings);
			}
			for (String s : strings) {
				sb.append(s);
			}
		}
		boolean hasChildElements = false;
		NodeList nl = element.getChildNodes();
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n instanceof Element) {
					hasChildElements = true;
					Element e = (Element) n;
					element2String(e, sb);
				}
			}
		}
		// Text counts only for leaf elements. Text that sits beside child elements is ignored.
		if (!hasChildElements) {
			sb.append(ClaimsHelper.clean(element.getTextContent()));
		}
	}
}
