package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class RepartitionUtil {
	
	private RepartitionUtil() {
		//util
	}
	
	/**
	 * Sammelt alle Items aus einer Repartition und sortiert diese nach dem Commune/Canton Comparator.
	 *
	 * Das Logikmodell verlangt einen String als Key (Anstelle der originalen Nummern). Deswegen wird der
	 * String um alle Zahlen bereinigt
	 *
	 * @param dataResource Datenquelle
	 * @param code Repartitionscode
	 * @param defaultMode Defaultmode fr die Repartition
	 * @param selectionValue Auswahlwert beim Repartitionscode
	 * @return liste (TreeMap) der Eintrge, sortiert (nach Canton/Commune)
	 */
	public static Map<String, Object> getRepartitionItemsAsLogicModelNames(DataResource dataResource, String code, Object defaultMode, Object selectionValue) {
		// The TreeMap orders keys with this comparator, so keys the comparator treats as equal
		// collapse into one entry.
		Comparator<Object> comp = new CommuneOuCantonComparator("Genve", "Etranger");
		Map<String, Object> sortedMap = new TreeMap<>(comp);
		Map<String, OptionItemDTO> communeOuCantonMap = dataResource.get(code, defaultMode, selectionValue);
		// A missing repartition gives an empty map instead of failing.
		if (communeOuCantonMap == null) {
			communeOuCantonMap = new HashMap<>();
		}
		for (OptionItemDTO communeOuCanton : communeOuCantonMap.values()) {
			String nom = communeOuCanton.getText().toString();
			// Every character outside ASCII letters is dropped, so "Genève 2" becomes "Genve";
			// names that differ only in those characters overwrite each other and the last value
			// wins.
			nom = nom.replaceAll("[^a-zA-Z]", "");
			sortedMap.put(nom, communeOuCanton.getValue());
		}
		return sortedMap;
	}

}
