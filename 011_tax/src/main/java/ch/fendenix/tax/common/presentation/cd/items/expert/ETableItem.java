/*
 * Wraps a table DTO as a table item. The constructor first builds column wrappers from the DTO's
 * input columns, then builds row wrappers from its input rows, and each row is given the full
 * column list. For enhanced tables, a single synthetic column spanning the table width replaces
 * both column lists. applySorts reorders the DTO's rows through the shared sort helper and then
 * rebuilds the row wrappers, so callers must fetch getRows and getEmptyRow again after sorting.
 * Row height and header visibility both depend on whether the table is enhanced.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.common.util.TableSortHelper;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

/**
 * ETableItem
 * 
 */
public class ETableItem extends AExpertItem implements ITableItem {
    private ExpertDisplayInfoDTO.TableDTO table;

    /**
     * coldefs holds ETableColumn wrappers for the input columns only, while allCols keeps the DTO
     * column list that each row uses to match values to columns by position.
     */
    private List coldefs;
    private List rows;

    /**
     * This is the DTO row flagged as empty, kept out of rows; if several rows are flagged, the
     * last one wins, and it stays null when none is flagged.
     */
    private ETableRow emptyRow;

    private List allCols;

    public ETableItem(ExpertDisplayInfoDTO.TableDTO table, float zoom) {
        super(table, zoom);

        this.table = table;

        List inputCols = table.getInputColumns();
        allCols = table.getAllColumns();

        // The dummy column's width is the whole table width, its read-only flag follows the table,
        // and its identifier is the table's unique identifier plus ".dummycolumn".
        if (table.isEnhanced()) {
            ExpertDisplayInfoDTO.TableDTO.ColumnDTO dummy = new ExpertDisplayInfoDTO.TableDTO.ColumnDTO(
                "",
                0,
                table.getWidth(),
                // width
                0,
                table.isReadonly(),
                table.getTitleFont(),
                table.getBgColor(),
                null,
                null,
                false,
                null,
                0,
                true,
                null,
                false,
                false,
                table.getUniqueItemIdentifier() + ".dummycolumn", null, table.getTitleFont());
            // Both lists are replaced, so the rows are also built against the single dummy column
            // and not against the DTO's real columns.
            inputCols = Collections.singletonList(dummy);
            allCols = inputCols;
        }

        coldefs = new ArrayList<>();
        for (Iterator it = inputCols.iterator(); it.hasNext();) {
            ExpertDisplayInfoDTO.TableDTO.ColumnDTO element =
                (ExpertDisplayInfoDTO.TableDTO.ColumnDTO) it.next();

            coldefs.add(new ETableColumn(element, zoom));
        }

        // initRows must run after allCols is final, because every row maps its values onto that
        // list.
        initRows();
    }

    private void initRows() {
        // Each call creates a new list instead of clearing the old one, so a list obtained before
        // applySorts keeps the old order.
        rows = new ArrayList<>();
        // A null input row list leaves rows empty and emptyRow unchanged.
        if (table.getInputRows() != null) {
            for (Iterator it = table.getInputRows().iterator(); it.hasNext();) {
                ExpertDisplayInfoDTO.TableDTO.RowDTO element =
                    (ExpertDisplayInfoDTO.TableDTO.RowDTO) it.next();

                if (element.isEmptyRow()) {
                    emptyRow = new ETableRow(element, allCols, getZoom());
                } else {
                    rows.add(new ETableRow(element, allCols, getZoom()));
                }
            }
        }
    }

    @Override
    public String getTitleKey() {
        return null;
    }

    @Override
    public String getAlign() {
        return "left";
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public Object getUID() {
        return table.getUniqueItemIdentifier();
    }

    @Override
    public List getColdefs() {
        return coldefs;
    }

    @Override
    public List getRows() {
        return rows;
    }

    @Override
    public ITableRow getEmptyRow() {
        return emptyRow;
    }

    @Override
    public Rectangle getBounds() {
        // The bounds are widened by 22 pixels on each side; for example, x=100 and width=200
        // become x=78 and width=244.
        Rectangle bounds = super.getBounds();

        bounds.x -= 22;
        bounds.width += 44;

        return bounds;
    }

    @Override
    public boolean isFirstColumnStatus() {
        return false;
    }

    @Override
    public int getRowHeigth() {
        // Example: a row height of 20 at zoom 1.5 rounds to 30.
        if (table.isEnhanced()) {
            // in the enhanced table, the row height is specified by the item definition
            return Math.round(table.getRowHeight() * getZoom());
        } else {
            // in normal tables, the row height depends on the platform
            if (OsSupport.isMaxOsPpc()) {
                return 18;
            }
            if (OsSupport.isMaxOsIntel()) {
                return 19;
            } else {
                // other platforms: default height
                return 0;
            }
        }
    }

    @Override
    public boolean isVariableHeight() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        if (table.isEnhanced()) {
            // the enhanced table shows no header
            return false;
        } else {
            return table.isHeaderVisible();
        }
    }

    @Override
    public boolean isMoveToForeground() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public ExpertDisplayInfoDTO.TableDTO getItem() {
        return table;
    }

    @Override
    public boolean isEnhanced() {
        return table.isEnhanced();
    }

    @Override
    public String getTableDmk() {
        return table.getDataModelKey();
    }

    @Override
    public void applySorts(Map tableSorts) {
        // USE localization for sort
        LocalizationHelper locHelper = TaxmeController.getInstance().getLocalisationHelper();
        // Sorting works on the DTO, and initRows then rebuilds the wrappers from its input rows,
        // which is how the new order reaches getRows.
        TableSortHelper.sortTable(table, locHelper, tableSorts);
        // reload sorted entries
        initRows();
    }
}
