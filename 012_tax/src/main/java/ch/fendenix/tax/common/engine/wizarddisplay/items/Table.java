/*
 * Turns a table element of the wizard display XML into a display item that shows a logic-model
 * table as rows of column cells. XMLFactory parses the element and its help, coldef, col and
 * button children into a Table. additionalInitializeWizardDisplayModel then resolves the name,
 * state and exclude references against the logic model and builds the row comparator, so it must
 * run before getFormInfo. getFormInfo builds column-definition DTOs, assembles rows by position
 * from each column's item DTOs, drops one excluded row, appends per-row buttons and sorts. When
 * adding rows is enabled it also builds an empty row.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Table extends WizardDisplayModelItem {

    /**
     * Key of the logic-model item behind this table; initialization fails unless it resolves to a
     * LogicModelItem.TableItem.
     */
    private String name;

    /**
     * Resolved from name during initialization and null until then; getEmptyRow passes it on to
     * find the next free row index.
     */
    private LogicModelItem.TableItem tableItem;

    private String header;

    /**
     * Column definition items in XML order, or null when there are none; position i is paired with
     * position i of cols.
     */
    private List coldefs;

    /**
     * Col items, one per shown column, or null when the XML had none; each supplies one cell per
     * row in getFormInfo.
     */
    private List cols;
    /**
     * Buttons shown at the end of every row, their keys taken relative to the row.
     */
    private List buttons = new ArrayList();

    private Help help;

    /**
     * Optional logic-model key whose item's state replaces the table's own state, and whose
     * disabled state hides the whole table.
     */
    private String stateKey;

    /**
     * True when any child of the logic table item is a module item; passed on unchanged to the
     * table DTO.
     */
    private boolean isSubnavigation;

    /**
     * One higher than the sort attribute, or null when the attribute is absent; each row DTO holds
     * its row-state item at child position 0, ahead of the column items.
     */
    private Integer sortCol;

    /**
     * Built during initialization from sortCol, which may be null; getFormInfo sorts the rows with
     * it.
     */
    private Comparator rowComparator;

    private String align;

    private int colspan;

    private int rowspan;

    private boolean readonly;

    private boolean editable;

    private boolean addRowEnabled;

    private boolean deleteRowEnabled;

    /**
     * Key of a logic item whose current value names one row index to leave out; excludeRef holds
     * that item only when the key resolved.
     */
    private String excludeKey;

    private LogicModelItem excludeRef;

    /**
     * Id of the table's view (attribute viewId), handed to the table DTO: an application's row
     * click action tells its tables apart by it.
     */
    private String viewId;


    public Table(String pName, String pHeader, String pStateKey, List pColdefs, Help pHelp,
                 List pCols, String pSort, boolean pEditable, boolean pAddRowEnabled,
                 boolean pDeleteRowEnabled, String pExcludeKey, String pAlign, int pColspan, int
                         pRowspan, boolean pReadonly) {

        name = pName;
        help = pHelp;
        cols = pCols;
        header = pHeader;
        stateKey = pStateKey;
        coldefs = pColdefs;
        if (pSort != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric attribute. Example:
            // sort="1" stores 2.
            sortCol = new Integer(Integer.parseInt(pSort) + 1);
        }
        editable = pEditable;
        addRowEnabled = pAddRowEnabled;
        deleteRowEnabled = pDeleteRowEnabled;
        excludeKey = pExcludeKey;
        align = pAlign;
        colspan = pColspan;
        rowspan = pRowspan;
        readonly = pReadonly;
        initializeParent();
    }


    /**
     * Returns help, then cols, then coldefs, then buttons. Returns null instead of an empty list
     * when none is set.
     */
    public List getChildren() {

        List result = new ArrayList();
        if (help != null) {
            result.add(help);
        }
        if (cols != null) {
            result.addAll(cols);
        }
        if (coldefs != null) {
            result.addAll(coldefs);
        }
        result.addAll(buttons);
        if (result.size() == 0) {
            result = null;
        }
        return result;
    }


    public List getColdefs() {

        return coldefs;
    }


    public List getCols() {

        return cols;
    }


    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getName() {

        return name;
    }


    public String getStateItem() {

        return stateKey;
    }


    public boolean isEditable() {

        return editable;
    }


    /**
     * Fails with InvalidModelException when a set state key is unknown, when name is missing or
     * not a table item, or when the sort index is out of range; otherwise caches tableItem,
     * isSubnavigation, rowComparator and excludeRef.
     */
    public void additionalInitializeWizardDisplayModel(Map logicModelItems) throws InvalidModelException {

        if (stateKey != null) {
            if (logicModelItems.get(stateKey) == null) {
                throw new InvalidModelException("invalid state-reference in table: " + header);
            }
        }
        if (name == null || !(logicModelItems.get(name) instanceof LogicModelItem.TableItem)) {
            throw new InvalidModelException("invalid name-reference in table: " + name);
        }
        tableItem = (LogicModelItem.TableItem) logicModelItems.get(name);

        //determine, if the table contains a link to a sub-menu
        Iterator iter = tableItem.getChildren().iterator();
        while (iter.hasNext()) {
            if (iter.next() instanceof LogicModelItem.ModuleItem) {
                isSubnavigation = true;
            }
        }
        if (tableItem == null) {
            throw new InvalidModelException("invalid table reference (" + name + ") in " +
                    getClass().getName());
        }
        if (sortCol != null) {
            // With the shifted index, "sort" must be below cols.size(). For example, with 3
            // columns sort values 0, 1 and 2 pass.
            if (cols == null || sortCol.intValue() > cols.size()) {
                throw new InvalidModelException("invalid sort column index (out of range)");
            }
        }
        rowComparator = new RowIterator.RowDTOComparator(sortCol);

        // With a null or unknown excludeKey, excludeRef stays null and getFormInfo removes no row.
        if (logicModelItems.get(excludeKey) != null) {
            excludeRef = (LogicModelItem) logicModelItems.get(excludeKey);
        }
    }


    /**
     * Returns null, hiding the table, when the exclude value is missing or the state item is
     * disabled; otherwise returns a TableItemDTO.
     */
    @Override
    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap pDataModel, String pKey) {

        List coldefDTOs = new ArrayList();
        // coldefs is null when the XML had no coldef children, in which case no coldef DTOs are
        // built.
        Iterator iter = coldefs != null ? coldefs.iterator() : Collections.emptyList().iterator();
        while (iter.hasNext()) {
            WizardDisplayModelItem element = (WizardDisplayModelItem) iter.next();
            Object formInfo = element.getFormInfo(pDataModel, pKey);
            if (formInfo != null) {
                coldefDTOs.add(formInfo);
            }
        }
        // An empty list is passed on as null, the same as for rows below.
        if (coldefDTOs.size() == 0) {
            coldefDTOs = null;
        }

        String excludeIdx = null;
        if (excludeRef != null) {
            ModelItemDTO excludeDTO = pDataModel.get(EngineUtil.mergeModelKey
                    (excludeRef.getName(), pKey));
            // A missing exclude value hides the whole table, not just one row.
            if (excludeDTO == null || excludeDTO.getValue() == null) {
                return null;
            }
            excludeIdx = excludeDTO.getValue().toString();


        }

        WizardDisplayInfoDTO.RowItemDTO toRemove = null;
        List rowDTOs = new ArrayList();
        // Rows are filled column by column: item i of every column goes into row i, so a column
        // with fewer items leaves later rows with fewer cells.
        Iterator colIter = cols.iterator();
        while (colIter.hasNext()) {
            Col col = (Col) colIter.next();
            WizardDisplayInfoDTO.ColItemDTO colDTO = (WizardDisplayInfoDTO.ColItemDTO) col.getFormInfo
                    (pDataModel, pKey);
            for (int i = 0; colDTO != null && colDTO.getItems() != null && i < colDTO.getItems()
                    .size(); i++) {
                WizardDisplayInfoDTO.ItemItemDTO itemDTO = (WizardDisplayInfoDTO.ItemItemDTO)
                        colDTO.getItems().get(i);
                // The first column to reach index i creates row i. Its key is found by stripping
                // trailing key parts from the item's key until what remains ends in a table index,
                // so items nested deeper under a row still map to that row.
                if (rowDTOs.size() <= i) {
                    String tableRowDMK = EngineUtil.removeLastKeyPart(itemDTO.getDataModelKey());
                    while (!EngineUtil.endsWithTableIndex(tableRowDMK)) {
                        tableRowDMK = EngineUtil.removeLastKeyPart(tableRowDMK);
                    }
                    ModelItemDTO miDTO = pDataModel.get(tableRowDMK);
                    List children = new ArrayList();
                    // The row-state item is always the first child, before any column cell.
                    children.add(new WizardDisplayInfoDTO.StateItemDTO(getUniqueItemIdentifier() +
                            tableRowDMK + ".row-state", miDTO.getState()));
                    WizardDisplayInfoDTO.RowItemDTO row = new WizardDisplayInfoDTO.RowItemDTO
                            (getUniqueItemIdentifier() + tableRowDMK, miDTO.getState(),
                                    tableRowDMK, children, null, deleteRowEnabled);
                    rowDTOs.add(row);
                    // The row's last key part is its index; for example, an exclude value of 2
                    // matches the row whose key ends in index 2. If several rows match, only the
                    // last is kept.
                    if (excludeIdx != null) {
                        if (EngineUtil.getLastKeyPart(tableRowDMK).equals(excludeIdx)) {
                            toRemove = row;
                        }
                    }

                }
                ((WizardDisplayInfoDTO.RowItemDTO) rowDTOs.get(i)).addChild(itemDTO);
            }
        }
        // Removal waits until all columns are placed, because removing earlier would shift
        // positions and later columns would fill the wrong rows.
        if (toRemove != null) {
            rowDTOs.remove(toRemove);
        }
        for (Iterator rowIter = rowDTOs.iterator(); rowIter.hasNext();) {
            WizardDisplayInfoDTO.RowItemDTO row = (WizardDisplayInfoDTO.RowItemDTO) rowIter.next();
            // Buttons are added after the exclusion, so the removed row gets none; a button whose
            // getFormInfo returns null is left out of that row.
            for (Iterator buttonIter = buttons.iterator(); buttonIter.hasNext();) {
                Object buttonDTO = ((Button) buttonIter.next()).getFormInfo(pDataModel, row.getDmkTableEntry());
                if (buttonDTO != null) {
                    row.addChild((WizardDisplayInfoDTO.AbstractItemDTO) buttonDTO);
                }
            }
        }
        // Sorting runs last, over complete rows that include their buttons.
        Collections.sort(rowDTOs, rowComparator);
        if (rowDTOs.size() == 0) {
            rowDTOs = null;
        }

        WizardDisplayInfoDTO.HelpItemDTO helpDTO = null;
        if (help != null) {
            Object formInfo = help.getFormInfo(pDataModel, pKey);
            if (formInfo != null) {
                helpDTO = (WizardDisplayInfoDTO.HelpItemDTO) formInfo;
            }
        }

        WizardDisplayInfoDTO.RowItemDTO emptyRow = null;
        if (addRowEnabled) {
            emptyRow = getEmptyRow(pDataModel, pKey);
        }

        String newName = EngineUtil.mergeModelKey(getName(), pKey);
        // The table's own data model entry gives the base state; when stateKey is set, that item's
        // state replaces it and is read with getWithoutTouch.
        int state = pDataModel.getTable(newName).getState();

        if (stateKey != null) {
            state = pDataModel.getWithoutTouch(EngineUtil.mergeModelKey(stateKey, pKey)).getState();
            if (state == ModelItemDTO.STATE_DISABLED) {
                return null;
            }
            return new WizardDisplayInfoDTO.TableItemDTO(getUniqueItemIdentifier(), state, newName,
                    header, coldefDTOs, rowDTOs, helpDTO, isSubnavigation, editable, emptyRow,
                    align, colspan, rowspan, readonly).withViewId(viewId);
        } else {
            return new WizardDisplayInfoDTO.TableItemDTO(getUniqueItemIdentifier(), state, newName,
                    header, coldefDTOs, rowDTOs, helpDTO, isSubnavigation, editable, emptyRow,
                    align, colspan, rowspan, readonly).withViewId(viewId);
        }

    }


    /**
     * Builds a blank row at the next free index, such as key t.3 for merged name t and next index
     * 3. Every cell gets the column key merged onto that row key, state MISSINGVALUE and no value.
     * Select columns get options computed for the new cell key. The final row flag is false, where
     * getFormInfo passes deleteRowEnabled.
     */
    private ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO getEmptyRow
            (ProtectedMap pDataModel, String pKey) {

        int nextKey = EngineUtil.getNextTableItemIndex(pDataModel, tableItem, pKey);
        String mergedName =
                EngineUtil.mergeModelKey(getName(), pKey);
        String newRowDmk = mergedName + "." + nextKey;
        List emptyCols = new ArrayList();
        emptyCols.add(new WizardDisplayInfoDTO.StateItemDTO(getUniqueItemIdentifier() +
                newRowDmk + ".row-state", ModelItemDTO.STATE_MISSINGVALUE));
        Iterator iter = cols.iterator();
        while (iter.hasNext()) {
            Col col = (Col) iter.next();
            String newDmk = EngineUtil.mergeModelKey(col.getDataModelKey(), newRowDmk);
            ModelItemDTO miDTO = new ModelItemDTO(null, ModelItemDTO.STATE_MISSINGVALUE);
            OptionItemsDTO optionItems = null;
            if (col.getValueModelItem() instanceof LogicModelItem.SelectItem) {
                optionItems = ((LogicModelItem.SelectItem) col.getValueModelItem()).getOptionItems
                        (pDataModel, newDmk);
            }
            emptyCols.add(new WizardDisplayInfoDTO.ItemItemDTO(col.getUniqueItemIdentifier() +
                    newDmk, miDTO.getState(), col.getType(), newDmk, null, 1, optionItems, new
                    ArrayList(), col.isReadonly(), col.getAlign(), col.getStyle(), null, col
                    .isNegative(), col.getRendererAndValidator(), false, col.getValueKey(), col
                    .getScriptFile(), col.getJavaScript(), null));
        }
        return new WizardDisplayInfoDTO.RowItemDTO(getUniqueItemIdentifier() + newRowDmk,
                ModelItemDTO.STATE_MISSINGVALUE, newRowDmk, emptyCols, null, false);
    }


    /**
     * Parses a table element. help, coldef, col and button children are accepted, and any other
     * child type fails parsing.
     */
    public static class XMLFactory implements ElementParser {

        /**
         * A later help child replaces an earlier one, and a help attribute replaces both. Empty
         * coldef and col lists reach the constructor as null.
         */
        @Override
        public ClassObjectPair parse(Element pElement, ParserFactory pFactory)
                throws ElementParserException {

            List elements = pElement.getChildren();
            List coldefs = new ArrayList();
            List cols = new ArrayList();
            List buttons = new ArrayList();
            Help help = null;
            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                Element subElement = (Element) iter.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = pFactory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, pFactory);
                    Object ref = cop.getObject();
                    if (ref instanceof Help) {
                        help = (Help) ref;
                    } else if (ref instanceof ColDef) {
                        coldefs.add(ref);
                    } else if (ref instanceof Col) {
                        cols.add(ref);
                    } else if (ref instanceof Button) {
                        buttons.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            //colDefs take their alignment from the matching cols
            for (int index = 0; index < cols.size(); index++) {
                // Only pairs present in both lists are aligned, so extra coldefs keep their own
                // alignment.
                if (coldefs.size() > index) {
                    ((ColDef) coldefs.get(index)).setAlign(((Col) cols.get(index)).getAlign());
                }
            }

            //retrieve help...
            if (pElement.getAttribute("help") != null) {
                help = new Help(pElement.getAttributeValue("help"));
            }

            // Defaults: editable false, add-rows true, delete-rows true, align fill, colspan and
            // rowspan 1, readonly false.
            Table table = new Table(pElement.getAttributeValue("name"), pElement.getAttributeValue("header"), pElement.getAttributeValue("state"), coldefs.size() > 0 ? coldefs : null, help, cols.size() > 0 ? cols : null, pElement.getAttributeValue("sort"), WizardDisplayUtil.getBoolean(pElement.getAttributeValue("editable"), false), WizardDisplayUtil.getBoolean(pElement.getAttributeValue("add-rows"), true), WizardDisplayUtil.getBoolean(pElement.getAttributeValue("delete-rows"), true), pElement.getAttributeValue("exclude-ref"), WizardDisplayUtil.getString(pElement.getAttributeValue("align"), "fill"), WizardDisplayUtil.getInt(pElement.getAttributeValue("colspan"), 1), WizardDisplayUtil.getInt(pElement.getAttributeValue("rowspan"), 1), WizardDisplayUtil.getBoolean(pElement.getAttributeValue("readonly"), false));
            // The constructor takes neither buttons nor viewId, so they are set here; buttons is
            // never null, which getChildren and getFormInfo rely on.
            table.buttons = buttons;
            table.viewId = pElement.getAttributeValue("viewId");
            return new ClassObjectPair(Table.class, table);
        }

    }


}
