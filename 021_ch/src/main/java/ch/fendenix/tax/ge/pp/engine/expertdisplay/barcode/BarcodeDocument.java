/*
 * Builds a tree of nested HashMaps for one form, using the path segments of a dotted dmk name. The
 * dmk loses its last segment, is split around the document and cell laufnummern, and each
 * resulting token selects or creates a child map. The BarcodeElement is stored in the deepest map
 * under its ziffer-zelle. Form id, description and laufnummer are separate properties set by
 * callers.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

import ch.fendenix.tax.ge.pp.engine.dto.DokumentZifferZellenDTO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeDocument {

	private static final Logger LOG = LoggerFactory.getLogger(BarcodeDocument.class);

	/**
	 * Values are either nested maps, keyed by path token, or BarcodeElements, keyed by
	 * ziffer-zelle.
	 */
	private final Map<String, Object> sections = new HashMap<>();

	private String formularId;

	private String laufnummer;

	private String formularDesc;

	/**
	 * A dmk without a dot has no path, so the element goes into the root map. Adding a second
	 * element with the same ziffer-zelle under the same path replaces the first one.
	 */
	public void add(String dmk, DokumentZifferZellenDTO dzz, BarcodeElement be) {
		String key = getDmkWithoutLeaf(dmk);
		List<String> dmkTokens = getDmkTokens(key, be.getDocLaufNummer(), be.getZellenLaufNummer());
		Map<String, Object> actMap = sections;
		for (String token : dmkTokens) {
			actMap = getActualMap(actMap, token);
		}
		actMap.put(dzz.getZifferZelle(), be);
	}

	/**
	 * Creates a missing child map on first use, so repeated paths share one subtree. The cast
	 * assumes the value stored under the token is a map.
	 */
	private Map<String, Object> getActualMap(final Map<String, Object> actMap, final String token) {
		if (token != null && actMap != null) {
			if (!actMap.containsKey(token)) {
				actMap.put(token, new HashMap<String, Object>());
			}
		} else {
			LOG.error("Check implementation: token = {} map= {}", token, actMap);
		}
		return (HashMap<String, Object>) actMap.get(token);
	}

	private List<String> getDmkTokens(String dmkWithoutLeaf, Integer docNr, Integer zellNr) {
		List<String> retvalue = new LinkedList<String>();
		// A null or blank path gives no tokens, which places the element at the root.
		if (dmkWithoutLeaf != null && dmkWithoutLeaf.trim().length() != 0) {
			retvalue = splitup(dmkWithoutLeaf, docNr, zellNr);
		}
		return retvalue;
	}

	private List<String> splitup(String dmkWithoutLeaf, Integer docNr, Integer zellNr) {
		List<String> retValue = new LinkedList<String>();
		// Both laufnummern are unboxed here, so neither may be null. The larger one is split out
		// first. With docNr 2 and zellNr 1, the primary is 2.
		if (docNr > zellNr) {
			retValue = getParts(dmkWithoutLeaf, docNr, zellNr);
		} else {
			retValue = getParts(dmkWithoutLeaf, zellNr, docNr);
		}
		return retValue;
	}

	/**
	 * Example: "a.2.b.1.c" with primary 2 and secondary 1 first gives ["a", "2", "b.1.c"]. The
	 * tail is then split on 1, giving ["a", "2", "b", "1", "c"]. The checks use contains on the
	 * digits, so "1" also matches inside "11".
	 */
	private List<String> getParts(String dmkWithoutLeaf, Integer primary, Integer secondary) {
		List<String> retValue = new LinkedList<String>();
		if (dmkWithoutLeaf.contains(primary.toString())) {
			List<String> temp = extractParts(dmkWithoutLeaf, primary);
			for (String part : temp) {
				if (!part.equals(primary.toString())) {
					if (part.contains(secondary.toString())) {
						retValue.addAll(extractParts(part, secondary));
					} else {
						retValue.add(part);
					}
				} else {
					retValue.add(part);
				}

			}
		} else if (dmkWithoutLeaf.contains(secondary.toString())) {
			retValue.addAll(extractParts(dmkWithoutLeaf, secondary));
		} else {
			retValue.add(dmkWithoutLeaf);
		}
		return retValue;
	}

	private List<String> extractParts(String dmkWithoutLeaf, Integer nummer) {
		List<String> retValue = new LinkedList<String>();
		int index = dmkWithoutLeaf.indexOf("" + nummer);
		// Requires the number to follow a separator character; index 0 gives an empty list. The
		// tail is taken from after the number, which is assumed to be followed by one separator
		// character; "a.1.b" gives ["a", "1", "b"].
		if (index > 0) {
			retValue.add(dmkWithoutLeaf.substring(0, index - 1));
			retValue.add(nummer.toString());
			// If nothing follows the number, no tail is added. "a.1" gives ["a", "1"]. indexOf
			// finds the first occurrence, even when it sits inside another segment.
			if ((index + 1 + nummer.toString().length()) < dmkWithoutLeaf.length()) {
				retValue.add(dmkWithoutLeaf.substring((index + 1 + nummer.toString().length()), dmkWithoutLeaf.length()));
			}
		}
		return retValue;
	}

	/**
	 * Example: "x.y.z" gives "x.y". A null dmk or one without a dot gives null.
	 */
	private String getDmkWithoutLeaf(String dmk) {
		String retValue = null;
		if (dmk != null && dmk.contains(".")) {
			retValue = dmk.substring(0, dmk.lastIndexOf('.'));
		}
		return retValue;
	}

	/**
	 * @return the laufnummer
	 */
	public String getLaufnummer() {
		return laufnummer;
	}

	/**
	 * @param laufnummer the laufnummer to set
	 */
	public void setLaufnummer(final String laufnummer) {
		this.laufnummer = laufnummer;
	}

	/**
	 * @param formularId the formularId to set
	 */
	public void setFormularId(String formularId) {
		this.formularId = formularId;
	}

	/**
	 * @param formularDesc the formularDesc to set
	 */
	public void setFormularDesc(String formularDesc) {
		this.formularDesc = formularDesc;
	}

	/**
	 * Getter FormularId
	 *
	 * @return the formularId
	 */
	public String getFormularId() {
		return formularId;
	}

	/**
	 * Getter FormularDesc
	 *
	 * @return the formularDesc
	 */
	public String getFormularDesc() {
		return formularDesc;
	}

	/**
	 * @return the sections
	 */
	public Map<String, Object> getSections() {
		// Returns the internal map itself, so changes made by callers change this document's tree.
		return sections;
	}

}
