/*
 * Sums the base surface passed on the stack with the surfaces of table rows whose year is strictly
 * earlier than the year of the current row. The table, year and surface item names come from the
 * constructor.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Set;

/**
 * Returns the global surface of all base value
 */
public class CFValeurLocativeSurfaceGlobale implements CalcItem {
	private final String tableName;
	private final String yearItemName;
	private final String surfaceItemName;

	public CFValeurLocativeSurfaceGlobale(String tableName, String yearItemName, String surfaceItemName) {
		this.tableName = tableName;
		this.yearItemName = yearItemName;
		this.surfaceItemName = surfaceItemName;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object surfaceDeBaseObj = stack.pop();
		long surface = 0;
		if (surfaceDeBaseObj instanceof Long) {
			surface = (Long) surfaceDeBaseObj;
		}

		String tableDMK = EngineUtil.mergeModelKey(tableName, dataModelKey);
		// The table key must address the table itself, so a trailing row index from the merged key
		// is removed before its index set is read.
		if (EngineUtil.endsWithTableIndex(tableDMK)) {
			tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
		}
		ModelItemDTO tableDTO = model.get(tableDMK);
		String yearDMK = EngineUtil.mergeModelKey(yearItemName, dataModelKey);
		ModelItemDTO yearDTO = model.get(yearDMK);
		// When the current row has no Long year, 0 is pushed and the popped base surface is
		// dropped.
		if (yearDTO != null && yearDTO.getValue() instanceof Long) {
			if (tableDTO != null && tableDTO.getValue() instanceof Set) {
				Set tableIndices = (Set) tableDTO.getValue();
				for (Object tableIndice : tableIndices) {
					String index = tableIndice.toString();
					String yDMK = EngineUtil.mergeModelKey(yearItemName, tableDMK + '.' + index);
					ModelItemDTO yDTO = model.get(yDMK);
					// The strict comparison excludes the current row and any other row of the same
					// year. Rows missing a year or a surface are skipped.
					if (yDTO != null && yDTO.getValue() instanceof Long && (Long) yDTO.getValue() < (Long) yearDTO.getValue()) {
						String sfDMK = EngineUtil.mergeModelKey(surfaceItemName, tableDMK + '.' + index);
						ModelItemDTO sfDTO = model.get(sfDMK);
						if (sfDTO != null && sfDTO.getValue() instanceof Long) {
							surface += (Long) sfDTO.getValue();
						}
					}

				}
			}
			stack.push(surface);
		} else {
			stack.push(0L);
		}
	}
}
