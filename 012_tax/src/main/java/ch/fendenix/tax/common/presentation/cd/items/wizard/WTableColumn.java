/*
 * Read-only view of one wizard column definition, which WTableItem builds for each entry of the
 * table DTO's column list; every getter passes the stored ColDefItemDTO's identifier, alignment,
 * header key or width straight through.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.items.ITableColumn;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

public class WTableColumn implements ITableColumn {

	private WizardDisplayInfoDTO.ColDefItemDTO colDef;
	
	public WTableColumn(WizardDisplayInfoDTO.ColDefItemDTO colDef) {
		this.colDef = colDef;
	}
	
	@Override
	public Object getUID() {
		return colDef.getUniqueItemIdentifier();
	}

	@Override
	public String getAlign() {
		return colDef.getAlign();
	}

	@Override
	public String getHeaderKey() {
		return colDef.getHeader();
	}

	@Override
	public String getWidth() {
		return colDef.getWidth();
	}

}
