/*
 * Wraps a column DTO as an ITableColumn, taking UID, alignment and header key directly from it.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.ITableColumn;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;

public class ETableColumn implements ITableColumn {
	private ColumnDTO colDef;
	private float zoom;

	public ETableColumn(ColumnDTO colDef, float zoom) {
		this.colDef = colDef;
		this.zoom = zoom;
	}

	public Object getUID() {
		return colDef.getUniqueItemIdentifier();
	}

	public String getAlign() {
		return colDef.getAlignmentString();
	}

	public String getHeaderKey() {
		return colDef.getTitle();
	}

	public String getWidth() {
		// The width is the DTO's width at this column's zoom, converted to a decimal string; for
		// example, 150 becomes "150".
		return Integer.toString(colDef.getWidth(zoom));
	}
}
