/*
 * Collects imported model items grouped by their key cut back to a table index, then renumbers
 * them by sorting the groups and packing five per table index from 90000. Every convert call must
 * come before getFieldsToImport.
 */
package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnnexeHImporter {

	private static final Logger log = Logger.getLogger(AnnexeHImporter.class);
	/**
	 * Maps each cut-back key to a map of full original keys to their model items. convert fills it
	 * and getFieldsToImport reads it.
	 */
	private Map importedValues = new HashMap();

	public ModelItemDTO convert(String dmk, ModelItemDTO mi) {
		String keyWithTableIndex = convertDmk(dmk);
		Map elementWithSameKey = (Map) importedValues.get(keyWithTableIndex);
		if (elementWithSameKey == null) {
			// new Map
			elementWithSameKey = new HashMap();
			importedValues.put(keyWithTableIndex, elementWithSameKey);
		}
		elementWithSameKey.put(dmk, mi);
		return mi; // das gleiche ModelItem zurueck
	}

	private String convertDmk(String dmk) {
		String key = dmk;
		// Drops trailing key parts until EngineUtil reports that the key ends with a table index.
		while (!EngineUtil.endsWithTableIndex(key)) {
			key = EngineUtil.removeLastKeyPart(key);
		}
		return key;
	}

	public Map getFieldsToImport() {
		Map changedValues = new HashMap();
		List keys = new ArrayList();
		keys.addAll(importedValues.keySet());
		// Sorting makes the numbering follow key order rather than hash order.
		Collections.sort(keys);

		int index = 0;
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			// je 5 Eintraege teilen sich einen Tabellenindex ab 90000
			String tableIndex = String.valueOf(90000 + index / 5);
			int fieldIndex = index % 5;
			
			Map modelItemDtOs = (Map) importedValues.get(key);

			for (Iterator iterator = modelItemDtOs.keySet().iterator(); iterator.hasNext();) {
				String oldDmk = (String) iterator.next();
				ModelItemDTO modelItemDTO = (ModelItemDTO) modelItemDtOs.get(oldDmk);
				// Only the first run of digits is replaced, then the field index digit is
				// appended.
				String newDmk = oldDmk.replaceFirst("[0-9]+", tableIndex);
				newDmk += fieldIndex;
				
				log.debug(oldDmk + " -> " + newDmk);
				changedValues.put(newDmk, modelItemDTO);
			}
			index++;
		}
		return changedValues;
	}
}
