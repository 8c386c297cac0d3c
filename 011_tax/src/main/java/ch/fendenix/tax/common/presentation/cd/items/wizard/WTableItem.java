/*
 * Adapts a wizard table DTO to the ITableItem view interface. The constructor wraps each column
 * definition in a WTableColumn, then builds row wrappers from the DTO's rows and its optional
 * empty row. Most getters pass straight through to the DTO, while the layout flags are fixed
 * constants. applySorts reorders the DTO itself through TableSortHelper and then rebuilds the row
 * wrappers, so the rows list follows the DTO's current order. A caller still holding a list from
 * an earlier getRows call keeps the old wrappers.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.common.util.TableSortHelper;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Table item for view mode.
 */
public class WTableItem extends AWizardItem implements ITableItem {
    
    /**
     * Backing DTO; the pass-through getters and the sort both act on this one instance.
     */
    private WizardDisplayInfoDTO.TableItemDTO item;
    /**
     * Built once in the constructor and not rebuilt by applySorts, so the column wrappers reflect
     * the DTO's coldefs at construction time.
     */
    private List/*WTableColumn*/ coldefs;
    private List/*ITableRow*/ rows;
    /**
     * Stays null when the DTO supplies no empty row; otherwise it is a WTableRow created with the
     * empty flag set.
     */
    private ITableRow emptyRow;
    
    public WTableItem(WizardDisplayInfoDTO.TableItemDTO item) {
        this.item = item;
        coldefs = new ArrayList/*WTableColumn*/();
        // getColdefs is iterated without a null check, so the DTO must supply a column list; an
        // empty list yields a table with no columns.
        Iterator j = item.getColdefs().iterator();
        while (j.hasNext()) {
            WizardDisplayInfoDTO.ColDefItemDTO element = (WizardDisplayInfoDTO.ColDefItemDTO) j.next();
            coldefs.add(new WTableColumn(element));
        }
        initRows();
    }

    private void initRows() {
        // A fresh list is made on each call, so re-running after a sort replaces the previous
        // wrappers instead of appending to them.
        rows = new ArrayList/*ITableRow*/();
        // A null row list gives an empty table instead of failing.
        if (item.getRows() != null ) {
            Iterator j = item.getRows().iterator();
            while (j.hasNext()) {
                WizardDisplayInfoDTO.RowItemDTO element = (WizardDisplayInfoDTO.RowItemDTO) j.next();
                // Regular rows get the empty flag false; only the DTO's dedicated empty row below
                // is flagged true.
                rows.add(new WTableRow(element, false));
            }
        }
        
        if (item.getEmptyRow() != null) {
            emptyRow = new WTableRow(item.getEmptyRow(), true);
        }
    }

    public int getColspan() {
        return item.getColspan();
    }

    public int getRowspan() {
        return item.getRowspan();
    }

    public String getTitleKey() {
        return item.getHeader();
    }

    public String getAlign() {
        return item.getAlign();
    }

    public boolean isEditable() {
        return item.isEditable();
    }

    public Object getUID() {
        return item.getUniqueItemIdentifier();
    }

    public List getColdefs() {
        return coldefs;
    }

    public List getRows() {
        return rows;
    }
    
    public ITableRow getEmptyRow() {
        return emptyRow;
    }

    public boolean isFirstColumnStatus() {
        return true;
    }

    /**
     * Returns 22 on macOS and 0 on every other platform.
     */
    public int getRowHeigth() {
        return OsSupport.isMacOs()
            ? 22  /* fixed row height on mac */
            : 0;
    }

    public boolean isVariableHeight() {
        return true;
    }

    public boolean isHeaderVisible() {
        return true;
    }

    /**
     * Any state other than 11 counts as visible.
     */
    public boolean isVisible() {
        return item.getState() != 11;
    }

    public WizardDisplayInfoDTO.TableItemDTO getItem() {
        return item;
    }

    public boolean isEnhanced() {
        return false;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableItem#getTableDmk()
     */
    public String getTableDmk()
    {
        return item.getDataModelKey();
    }

	/**
	 * The sort changes the DTO, not the wrapper list, so initRows must run afterwards; without it
	 * getRows would still return rows in the old order.
	 */
	public void applySorts(Map tableSorts) {
        LocalizationHelper locHelper = TaxmeController.getInstance().getLocalisationHelper();
		
		// The localization helper from the controller is passed along so the sort can work with
		// localized values.
		TableSortHelper.sortTable(item, locHelper, tableSorts);
		
		// rows have to be re-inited
		initRows();
	}
}
