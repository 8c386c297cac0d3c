/*
 * Keeps a Map under this item's key that counts, for each number returned by
 * get_9999_99_Laufnummer, how many referenced values currently carry that number. On each change
 * event the stored map is copied, the old value's number is decremented and the new value's number
 * is incremented. The copy is then written through the inherited superSetValue. Only values
 * starting with "9999-99" and having at least five dash-separated tokens take part.
 */
package ch.fendenix.tax.be.common.engine.modelitems;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.TableSum;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GrundstueckLaufnummern extends TableSum {

	public GrundstueckLaufnummern(String name, Reference relRef) {
		super(name, null, relRef);
	}

	public void dataChanged(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nullable ModelItemDTO oldValue, @Nullable ModelItemDTO newValue, @Nullable String changedEventsOnlyOutsideOfThisTable) {
		String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
		// Events whose merged key starts with the given prefix are skipped, so changes inside that
		// table leave the counts alone.
		if (changedEventsOnlyOutsideOfThisTable != null) {
			if (mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
				return;
			}
		}

		ModelItemDTO oldNumbersDTO = dataModel.get(mergedKey);
		Map<Integer, Integer> newNumbers = null;

		if (oldNumbersDTO != null && oldNumbersDTO.getValue() instanceof Map) {
			Map<Integer, Integer> oldNumbers = (Map<Integer, Integer>) oldNumbersDTO.getValue();
			// Works on a copy, so the map held by the stored DTO is not changed in place before
			// the new DTO replaces it.
			newNumbers = new HashMap<>(oldNumbers);
		}
		else {
			newNumbers = new HashMap<>();
		}

		//kill old
		Integer oldLn = get_9999_99_Laufnummer(oldValue);
		if (oldLn != null) {
			Integer i = newNumbers.get(oldLn);
			// Counts never drop below zero. A decrement for a number that is absent or already at
			// zero is ignored, and entries that reach zero stay in the map.
			if (i != null && i > 0) {
				newNumbers.put(oldLn, i - 1);
			}
		}

		//replace with new
		Integer newLn = get_9999_99_Laufnummer(newValue);
		if (newLn != null) {
			Integer i = newNumbers.get(newLn);
			// A number seen for the first time starts at 0, so it gets a count of 1.
			if (i == null) {
				i = 0;
			}
			newNumbers.put(newLn, i + 1);
		}

		superSetValue(dataModel, mergedKey, new ModelItemDTO(newNumbers), changedEventsOnlyOutsideOfThisTable);
	}

	public static Integer get_9999_99_Laufnummer(ModelItemDTO grundstueckNummerDTO) {
		if (grundstueckNummerDTO != null && grundstueckNummerDTO.getValue() != null) {
			String s = grundstueckNummerDTO.getValue().toString();
			// Values without this prefix return null and are not counted.
			if (!s.startsWith("9999-99")) {
				return null;
			}

			StringTokenizer st = new StringTokenizer(s, "-");
			// Example: "9999-99-1-2-17" splits on '-' into five tokens; the first four are skipped
			// and "17" gives 17. Fewer than five tokens, or a fifth token that is not numeric,
			// gives null. Any tokens after the fifth are ignored.
			if (st.countTokens() < 5) {
				return null;
			}
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			String ln = st.nextToken();
			try {
				return Integer.valueOf(ln);
			}
			catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
