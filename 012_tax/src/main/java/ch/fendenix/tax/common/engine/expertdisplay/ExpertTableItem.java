/*
 * Turns a table definition from the expert display XML into a TableDTO for one request, reading
 * its rows from the data model. XMLFactory parses the element's children and attributes into an
 * ExpertTableItem; additionalInitialization must then resolve the named logic model items and
 * readonly defaults before getItemDTO is called, because getItemDTO reads the fields it sets. A
 * table is plain, with ExpertTableColumn children giving one cell per column per row, or enhanced,
 * with form elements rendered once per row under a row-specific form access key. Existing rows
 * come from the set of row indices stored on the table's model item, sorted numerically, and an
 * editable table gets one extra blank row at the next free index.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Container class for table related item(s). A table is displayed in rows and columns. (like a spreadsheet)
 */
public class ExpertTableItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {
    /**
       Default border color.
    */
    private static final ExpertDisplayInfoDTO.ColorDTO BLACK = new ExpertDisplayInfoDTO.ColorDTO(0, 0, 0);



    /**
       <br> Property: x
    */
    private int x = 0;
    
    /**
       <br> Property: y
    */
    private int y = 0;
    
    /**
       <br> Property: width
    */
    private int width = 0;
    
    /**
       <br> Property: height
    */
    private int height = 0;
    
    /**
       <br> Property: headerHeight
    */
    private int headerHeight = 0;
    
    /**
       <br> Property: rows
    */
    private int formRows = 0;
    
    /**
       <br> Property: rowHeight
    */
    private float rowHeight = 0f;
    
    /**
       <br> Property: colSpace
    */
    private float colSpace = 0f;
    
    /**
       <br> Property: extraPagesRowPadding
    */
    private float extraPagesRowPadding = 0f;

    /**
       <br> font of the table cells
    */
    private ExpertDisplayInfoDTO.FontDTO cellFont = null;

    /**
       <br> font of the title
    */
    private ExpertDisplayInfoDTO.FontDTO titleFont = null;

    /**
       <br> font of the header
    */
    private ExpertDisplayInfoDTO.FontDTO headerFont = null;

    /**
       <br> title text pattern
    */
    private ExpertDisplayInfoDTO.PatternDTO titlePattern = null;

    /**
       <br> Property: bgColor
    */
    private ExpertDisplayInfoDTO.ColorDTO bgColor = null;

    /**
       <br> Property: value
    */
    private String logicModelItemName = null;

    /**
       !!! see additionalInitialization !!!
    */
    private LogicModelItem logicModelItem;

    /**
       !!! see additionalInitialization !!!
    */
    private Boolean readonly = null;

    /**
       !!! see additionalInitialization !!!
    */
    private Boolean readonlyIfTransparent = null;

    /**
       Accepted objects are: ExpertTableColumn
    */
    private List columns;

    /**
     * Form element children; when non-null the table is enhanced, each row is rendered by asking
     * every element for its DTO under that row's form access key, and columns are not used for
     * rendering.
     */
    private List formElements;

    /**
     * Fixed at construction to whether formElements is non-null; XMLFactory only creates that list
     * when at least one form element child was parsed.
     */
    private boolean enhanced = false;

    /**
     * Set by additionalInitialization when the table has no value reference; getItemDTO then
     * produces a single keyless row instead of reading rows from the data model.
     */
    private boolean dummy;

    /**
       title for the table
    */
    private String title;

    /**
     * Name of the logic model item whose per-row state decides printing; additionalInitialization
     * resolves it into printRowStateItem and rejects an unknown name.
     */
    private String printRowStateItemName = null;
    /**
     * Null when no printRowState was given, in which case isPrintRow reports every row as printed.
     */
    private LogicModelItem printRowStateItem = null;

    /**
       <br> Property: borderColor
    */
    private ExpertDisplayInfoDTO.ColorDTO borderColor = null;

    /**
     * Initialised at the end of additionalInitialization with the resolved logic item and asked on
     * every render whether the table is readonly.
     */
    private ExpertReadonlyHelper expertReadonlyHelper = new ExpertReadonlyHelper();

    /**
     * Passed unchanged into every TableDTO; XMLFactory defaults it to true when the headerVisible
     * attribute is absent.
     */
    private boolean headerVisible;

    /**
     * Only stores the parsed values; the named items are looked up later in
     * additionalInitialization, and readonly and readonlyIfTransparent may be null until then.
     */
    public ExpertTableItem(int x, int y, int width, int height, int headerHeight, int formRows, ExpertDisplayInfoDTO.FontDTO font, ExpertDisplayInfoDTO.FontDTO titleFont, ExpertDisplayInfoDTO.FontDTO headerFont, ExpertDisplayInfoDTO.PatternDTO titlePattern, ExpertDisplayInfoDTO.ColorDTO bgColor, String logicModelItemName, Boolean readonly, List columns, List formElements, int printMode, boolean inputItem, float rowHeight, String title, float colSpace, Set languages, String printRowsItemName, ExpertDisplayInfoDTO.ColorDTO borderColor, float extraPagesRowPadding, Boolean readonlyIfTransparent, boolean headerVisible) {
        super(languages, printMode, inputItem);

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.headerHeight = headerHeight;
        this.formRows = formRows;
        this.cellFont = font;
        this.titleFont = titleFont;
        this.headerFont = headerFont;
        this.titlePattern = titlePattern;
        this.bgColor = bgColor;
        this.logicModelItemName = logicModelItemName;
        this.readonly = readonly;
        this.columns = columns;
        this.formElements = formElements;
        this.rowHeight = rowHeight;
        this.enhanced = formElements != null;
        this.title = title;
        this.colSpace = colSpace;
        this.printRowStateItemName = printRowsItemName;
        this.borderColor = borderColor;
        this.extraPagesRowPadding = extraPagesRowPadding;
        this.readonlyIfTransparent = readonlyIfTransparent;
        this.headerVisible = headerVisible;
    }

    /**
     * When both lists are present, the form elements are returned and the columns are not.
     */
    public List getChildren() {
        if (formElements != null) {
            return formElements;

        } else {
            return columns;
        }
    }

    /**
     * Resolves names to logic model items and validates the definition; getItemDTO depends on
     * dummy, logicModelItem, printRowStateItem and the non-null readonly flags set here, so this
     * must run first.
     */
    protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException {
        super.additionalInitialization(logicModelItems, navigationItems);
        
        // Checked before anything else, so a zero or negative width fails regardless of the other
        // settings.
        if (width <= 0) {
            throw new InvalidModelException("width must be greater than 0. in" + getClass().getName());
        }
        
        // Without a value reference the table is a dummy and logicModelItem stays null, so the
        // readonly defaults below fall back to false.
        if (logicModelItemName == null) {
            dummy = true;
        } else {
            logicModelItem = (LogicModelItem)logicModelItems.get(logicModelItemName);

            // The instanceof test also rejects a name that is missing from the map, because a null
            // lookup result is not an instance of TableItem.
            if (!(logicModelItem instanceof LogicModelItem.TableItem)) {
                throw new InvalidModelException("invalid value reference (" + logicModelItemName + ") in " + getClass().getName());
            }
        }

        if (readonly == null) {
            // Only fills an unset flag: an explicit readonly value wins, otherwise the logic
            // item's own isReadonly is used, and a dummy table with no item becomes not readonly.
            readonly = logicModelItem != null ? logicModelItem.isReadonly() ? Boolean.TRUE : Boolean.FALSE : Boolean.FALSE;
        }

        if (readonlyIfTransparent == null) {
            // Same fallback as for readonly, using the logic item's isReadonlyIfTransparent.
            readonlyIfTransparent = logicModelItem != null ? logicModelItem.isReadonlyIfTransparent() ? Boolean.TRUE : Boolean.FALSE : Boolean.FALSE;
        }

        if (printRowStateItemName != null) {
            // Unlike the value reference, any kind of logic model item is accepted here; only a
            // missing one is an error.
            printRowStateItem = (LogicModelItem)logicModelItems.get(printRowStateItemName);
            if (printRowStateItem == null) {
                throw new InvalidModelException("invalid printRowsItem reference (" + printRowStateItemName + ") in " + getClass().getName());
            }
        }

        // An enhanced table is valid without columns because its rows come from form elements.
        if (!enhanced) {
            // a plain table needs columns
            if (columns == null) {
                throw new InvalidModelException("missing table content (" + logicModelItemName + ") in " + getClass().getName());
            }
        }

        // Runs last so the helper sees the already resolved logic item, which is null for a dummy
        // table.
        expertReadonlyHelper.init(logicModelItems, logicModelItem);
    }

    /**
     * Returns 0 for an enhanced table built without column children.
     */
    int getColumnCount() {
        if (columns == null) {
            return 0;
        } else {
            return columns.size();
        }
    }

    /**
     * Returns 0 for a plain table, where formElements is null.
     */
    int getFormElementCount() {
        if (formElements == null) {
            return 0;
        } else {
            return formElements.size();
        }
    }

    /**
     * Dispatches first on dummy and then on enhanced, so an enhanced table without a value
     * reference takes the dummy path; only a plain table continues past these checks.
     */
    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext requestContext) throws InvalidModelItemKeyException {
        int newRowIndex;
        String rowFormAccessKey;

        if (dummy) {
            return getDummyTableItemDTO(requestContext);
        }

        if (enhanced) {
            return getEnhancedItemDTO(requestContext);
        }

        // Column DTOs carry the header and cell fonts and are built once, independent of the rows.
        List columnDTOs = new ArrayList();
        {
            Iterator columnIterator = columns.iterator();
            while (columnIterator.hasNext()) {
                ExpertTableColumn etc = (ExpertTableColumn)columnIterator.next();
                columnDTOs.add(etc.getColumnDTO(requestContext, headerFont, cellFont));
            }
        }

        List rowDTOs = new ArrayList();
        // Key of the table's model item within the current form access key; row items are looked
        // up under this key plus a dot and the row index.
        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, requestContext.getFormAccessKey());
        ModelItemDTO table_miDTO = requestContext.getDataModel().get(dmk);
        // The table item's value is the set of its row indices; a missing item or a null value
        // leaves the table without existing rows.
        Set unsortedRowIndices = table_miDTO == null
          ? null
          : table_miDTO.getValue() == null
            ? null
            : (Set)table_miDTO.getValue();

        if ((unsortedRowIndices != null) && (unsortedRowIndices.size() > 0)) {
            List rowIndices = new ArrayList(unsortedRowIndices);
            // Sorted numerically, so indices "2", "10", "9" come out as 2, 9, 10 rather than the
            // string order 10, 2, 9.
            Collections.sort(rowIndices, tableRowSorter);

            Iterator rowIterator = rowIndices.iterator();
            while (rowIterator.hasNext()) {
                String rowIndex = rowIterator.next().toString();
                ModelItemDTO row_miDTO = requestContext.getDataModel().get(dmk + "." + rowIndex);

                // An index whose row model item is absent produces no row at all.
                if (row_miDTO != null) {
                    List cellDTOs = new ArrayList();

                    // Each column resolves its cell under this row key; for example a form access
                    // key "F" with row index "3" gives "F#3".
                    rowFormAccessKey = buildRowFormAccessKey(requestContext, rowIndex);
                    Iterator cellIterator = columns.iterator();
                    while (cellIterator.hasNext()) {
                        ExpertTableColumn etc = (ExpertTableColumn)cellIterator.next();
                        cellDTOs.add(etc.getCellDTO(requestContext, rowFormAccessKey, cellFont));
                    }

                    // In the plain table a row that should not print is still sent, with its print
                    // flag false, while the enhanced table leaves such rows out.
                    boolean printRow = isPrintRow(requestContext, rowFormAccessKey);

                    String tableRowDmk = dmk + "." + rowIndex;

                    rowDTOs.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(row_miDTO.getState(),
                                                                         cellDTOs,
                            tableRowDmk,
                            printRow,
                            true,
                            getUniqueItemIdentifier() + tableRowDmk,
                            false));
                }
            }
        }

        /* If the table itself is not in state 12 but a parent is in state 12 or 11,
         work on a copy of the table carrying the parent's state
         */
        if ((table_miDTO != null) && (table_miDTO.getState() != ModelItemDTO.STATE_DISABLED)) {
            // Looked up only when the table itself is not disabled; a disabled or transparent
            // ancestor replaces the local reference with a clone in that state, so readonly
            // evaluation and the returned table state follow the ancestor.
            Integer parentState = ExpertDisplayUtil.getDisabledOrTransparentParentState(logicModelItem, requestContext.getDataModel(), dmk);
            if (parentState != null) {
                int state = parentState.intValue();
                if ((state == ModelItemDTO.STATE_DISABLED) || (state == ModelItemDTO.STATE_TRANSPARENT)) {
                    table_miDTO = table_miDTO.clone(state);
                }
            }
        }

        // Combines the resolved flags with the possibly adjusted table state; the result both goes
        // into the DTO and decides whether a blank row is appended.
        boolean ro = expertReadonlyHelper.evaluateReadonlyMode(readonly,
                                                               readonlyIfTransparent,
                                                               logicModelItem,
                                                               table_miDTO,
                                                               dmk,
                                                               requestContext.getDataModel());

        if (!ro) {
            // add a fresh row
            newRowIndex = EngineUtil.getNextTableItemIndex(requestContext.dataModel, (LogicModelItem.TableItem)logicModelItem, dmk);
            boolean writeOnView = requestContext.getDataModel().getWriteOnView();
            // writeOnView is switched off only while the blank row's cells are built and set back
            // to its earlier value afterwards.
            requestContext.getDataModel().setWriteOnView(false);

            List cellDTOs = new ArrayList();

            rowFormAccessKey = buildRowFormAccessKey(requestContext, "" + newRowIndex);
            // The blank row has state MISSINGVALUE, an empty row key, print flag false and an
            // identifier built from the new row's form access key; its last flag is true where
            // existing rows pass false.
            rowDTOs.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(ModelItemDTO.STATE_MISSINGVALUE,
                                                                 cellDTOs,
                                                                 "",
                                                                 false,
                                                                 true,
                                                                 getUniqueItemIdentifier() + rowFormAccessKey,
                                                                 true));

            Iterator cellIterator = columns.iterator();
            while (cellIterator.hasNext()) {
                ExpertTableColumn etc = (ExpertTableColumn)cellIterator.next();
                cellDTOs.add(etc.getCellDTO(requestContext, rowFormAccessKey, cellFont));
            }
            requestContext.getDataModel().setWriteOnView(writeOnView);
        }

        // Title font and pattern fall back to the request defaults when the table defines none,
        // and a table without a model item reports state MISSINGVALUE.
        return new ExpertDisplayInfoDTO.TableDTO(x,
                y,
                width,
                height,
                headerHeight,
                formRows,
                (titleFont != null ? titleFont : requestContext.getDefaultTableTitleFont()),
                (titlePattern != null ? titlePattern : requestContext.getDefaultTableTitlePattern()),
                bgColor,
                columnDTOs,
                rowDTOs,
                table_miDTO != null ? table_miDTO.getState() : ModelItemDTO.STATE_MISSINGVALUE,
                    /*ro*/
                ro,
                enhanced,
                    /*printItem*/
                getPrintMode(),
                    /*rowHeight*/
                rowHeight,
                    /*colSpace*/
                colSpace,
                    /*title*/
                title,
                    /*borderColor*/
                borderColor,
                    /*extraPagesRowPadding*/
                extraPagesRowPadding,
                    /*logicModelItemKey*/
                dmk,
                getUniqueItemIdentifier(),
                headerVisible,
                true);
    }

    /**
     * Returns true if the table row shall be printed (always true unless a row state item is defined)
     */
    private boolean isPrintRow(ExpertDisplayModel.RequestContext requestContext, String rowFormAccessKey) throws InvalidModelItemKeyException {
        // Reads the row state item with getWithoutTouch rather than get; a row is skipped only
        // when that item exists in the given row and is DISABLED, and a missing item means the row
        // is printed.
        boolean printRow = true;
        if (printRowStateItem != null) {
            String dmk = ExpertDisplayUtil.getModelItemKey(printRowStateItem, rowFormAccessKey);
            ModelItemDTO modelItem = requestContext.getDataModel().getWithoutTouch(dmk);
            if (modelItem != null) {
                printRow = modelItem.getState() != ModelItemDTO.STATE_DISABLED;
            }
        }

        return printRow;
    }

    /**
     * Follows the same steps as the plain path in getItemDTO, but each row's content comes from
     * the form elements instead of column cells, and no column DTOs are produced.
     */
    private ExpertDisplayInfoDTO.ItemDTO getEnhancedItemDTO(ExpertDisplayModel.RequestContext requestContext) throws InvalidModelItemKeyException {
        List rowDTOs = new ArrayList();

        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, requestContext.getFormAccessKey());
        ModelItemDTO table_miDTO = requestContext.getDataModel().get(dmk);

        Set unsortedRowIndices = table_miDTO == null
          ? null
          : table_miDTO.getValue() == null
            ? null
            : (Set)table_miDTO.getValue();

        if ((unsortedRowIndices != null) && (unsortedRowIndices.size() > 0)) {
            List rowIndices = new ArrayList(unsortedRowIndices);
            Collections.sort(rowIndices, tableRowSorter);

            Iterator rowIterator = rowIndices.iterator();
            while (rowIterator.hasNext()) {
                String rowIndex = rowIterator.next().toString();
                // Fetched for every index, including rows that the print check below then drops.
                ModelItemDTO row_miDTO = requestContext.getDataModel().get(dmk + "." + rowIndex);

                // The row key is built before the null check because isPrintRow needs it to decide
                // whether the row is kept.
                String rowFormAccessKey = buildRowFormAccessKey(requestContext, rowIndex);

                boolean printRow = isPrintRow(requestContext, rowFormAccessKey);

                // Rows that should not print are dropped here entirely, so every existing row
                // added in this method carries a print flag of true.
                if ((row_miDTO != null) && printRow) {
                    List rowFormElementDTOs = new ArrayList();

                    String rowDmk = dmk + "." + rowIndex;

                    rowDTOs.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(row_miDTO.getState(),
                                                                         rowFormElementDTOs,
                            rowDmk,
                            printRow,
                            true,
                            getUniqueItemIdentifier() + rowDmk,
                            false));

                    Iterator formIterator = formElements.iterator();
                    while (formIterator.hasNext()) {
                        ExpertFormItem.FormElement fe = (ExpertFormItem.FormElement)formIterator.next();
                        // A fresh context per element and row, equal to the incoming one except
                        // for the form access key, so each form element resolves its own items
                        // inside this row.
                        ExpertDisplayModel.RequestContext rowReqCtx = new ExpertDisplayModel.RequestContext(requestContext.getDataModel(), rowFormAccessKey, requestContext.getDefaultFont(), requestContext.getDefaultTableFont(), requestContext.getDefaultTableHeaderFont(), requestContext.getDefaultTableTitleFont(), requestContext.getDefaultTableTitlePattern(), requestContext.getLogicModelItems());
                        if (printRow) {
                            rowFormElementDTOs.add(fe.getItemDTO(rowReqCtx));
                        }
                    }
                }
            }
        }

        /* If the table itself is not in state 12 but a parent is in state 12 or 11,
         work on a copy of the table carrying the parent's state
         */
        if ((table_miDTO != null) && (table_miDTO.getState() != ModelItemDTO.STATE_DISABLED)) {
            Integer parentState = ExpertDisplayUtil.getDisabledOrTransparentParentState(logicModelItem, requestContext.getDataModel(), dmk);
            if (parentState != null) {
                int state = parentState.intValue();
                if ((state == ModelItemDTO.STATE_DISABLED) || (state == ModelItemDTO.STATE_TRANSPARENT)) {
                    table_miDTO = table_miDTO.clone(state);
                }
            }
        }

        boolean ro = expertReadonlyHelper.evaluateReadonlyMode(readonly, readonlyIfTransparent, logicModelItem, table_miDTO, dmk, requestContext.getDataModel());

        if (!ro) {
            // add a fresh row
            int newRowIndex = EngineUtil.getNextTableItemIndex(requestContext.dataModel, (LogicModelItem.TableItem)logicModelItem, dmk);
            boolean writeOnView = requestContext.getDataModel().getWriteOnView();
            requestContext.getDataModel().setWriteOnView(false);

            List rowFormElementDTOs = new ArrayList();

            String rowFormAccessKey = buildRowFormAccessKey(requestContext, "" + newRowIndex);

            // Unlike the plain table, the blank row's identifier is built from the table key plus
            // a dot and the new index rather than from the row form access key.
            rowDTOs.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(ModelItemDTO.STATE_MISSINGVALUE,
                                                                 rowFormElementDTOs,
                                                                 "",
                                                                 false,
                                                                 true,
                                                                 getUniqueItemIdentifier() + dmk + "." + newRowIndex,
                                                                 true));

            Iterator formIterator = formElements.iterator();
            while (formIterator.hasNext()) {
                ExpertFormItem.FormElement fe = (ExpertFormItem.FormElement)formIterator.next();
                ExpertDisplayModel.RequestContext rowReqCtx = new ExpertDisplayModel.RequestContext(requestContext.getDataModel(), rowFormAccessKey, requestContext.getDefaultFont(), requestContext.getDefaultTableFont(), requestContext.getDefaultTableHeaderFont(), requestContext.getDefaultTableTitleFont(), requestContext.getDefaultTableTitlePattern(), requestContext.getLogicModelItems());
                // The blank row's elements get the new row's key, so they refer to items of a row
                // that is not in the data model yet.
                rowFormElementDTOs.add(fe.getItemDTO(rowReqCtx));
            }
            requestContext.getDataModel().setWriteOnView(writeOnView);
        }

        // Columns are null for an enhanced table; the other arguments match the plain table's DTO.
        return new ExpertDisplayInfoDTO.TableDTO(x,
                y,
                width,
                height,
                headerHeight,
                formRows,
                (titleFont != null ? titleFont : requestContext.getDefaultTableTitleFont()),
                (titlePattern != null ? titlePattern : requestContext.getDefaultTableTitlePattern()),
                bgColor,
                null,
                rowDTOs,
                table_miDTO != null ? table_miDTO.getState() : ModelItemDTO.STATE_MISSINGVALUE,
                    /*ro*/
                ro,
                enhanced,
                    /*printItem*/
                getPrintMode(),
                    /*rowHeight*/
                rowHeight,
                    /*colSpace*/
                colSpace,
                    /*title*/
                title,
                    /*borderColor*/
                borderColor,
                    /*extraPagesRowPadding*/
                extraPagesRowPadding,
                /*logicModelItemKey*/
                dmk,
                getUniqueItemIdentifier(),
                headerVisible,
                true);
    }

    /**
     * Used when there is no value reference: there is no row set to read, so a single row is
     * rendered with the request context as given.
     */
    private ExpertDisplayInfoDTO.ItemDTO getDummyTableItemDTO(ExpertDisplayModel.RequestContext requestContext) throws InvalidModelItemKeyException {
        // A dummy table that is not enhanced raises a RuntimeException here.
        if (!enhanced) {
            throw new RuntimeException("dummy for non-encanced table is not yet implemented");
        } else {
            List rowFormElementDTOs = new ArrayList();

            // all we need is one row, without a row key
            List rowDTOs = new ArrayList();

            // The print check runs against the current form access key itself, since the dummy row
            // has no row index of its own; when it fails the table has no rows.
            if (isPrintRow(requestContext, requestContext.getFormAccessKey())) {
                // The single row has state OK and neither a row key nor an identifier.
                rowDTOs.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(ModelItemDTO.STATE_OK,
                                                                     rowFormElementDTOs,
                        null,
                        true,
                        true,
                        null,
                        false));

                Iterator formIterator = formElements.iterator();
                while (formIterator.hasNext()) {
                    ExpertFormItem.FormElement fe = (ExpertFormItem.FormElement)formIterator.next();
                    rowFormElementDTOs.add(fe.getItemDTO(requestContext));
                }

            }

            // State is always OK and the readonly flag is the one resolved in
            // additionalInitialization, without the helper's evaluation, since there is no model
            // item to consult.
            return new ExpertDisplayInfoDTO.TableDTO(x,
                    y,
                    width,
                    height,
                    headerHeight,
                    formRows,
                    (titleFont != null ? titleFont : requestContext.getDefaultTableTitleFont()),
                    (titlePattern != null ? titlePattern : requestContext.getDefaultTableTitlePattern()),
                    bgColor,
                    null,
                    rowDTOs,
                        /*state*/
                    ModelItemDTO.STATE_OK,
                        /*ro*/
                    readonly,
                    enhanced,
                        /*printItem*/
                    getPrintMode(),
                        /*rowHeight*/
                    rowHeight,
                        /*colSpace*/
                    colSpace,
                        /*title*/
                    title,
                        /*borderColor*/
                    borderColor,
                        /*extraPagesRowPadding*/
                    extraPagesRowPadding,
                        /*logicModelItemKey*/
                    null,
                    getUniqueItemIdentifier(),
                    headerVisible,
                    true);
        }
    }

    /**
       Orders row indices numerically.
    */
    private static Comparator tableRowSorter = new Comparator() {
            // Indices are parsed as integers, so a non-numeric string raises
            // NumberFormatException; if either value is not a String the pair counts as equal.
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof String) && (o2 instanceof String)) {
                    return (new Integer((String)o1)).compareTo(new Integer((String)o2));
                } else {
                    return 0;
                }
            }
        };

    /**
     * Appends the row index to the current form access key: without a "#" it starts a row part,
     * "F" to "F#3"; with one it is added after a dot, "F#2" to "F#2.3", unless the key already
     * ends in "#" or ".", in which case it is appended directly, "F#2." to "F#2.3".
     */
    private String buildRowFormAccessKey(ExpertDisplayModel.RequestContext requestContext, String rowIndex) {
        String result = requestContext.getFormAccessKey();

        if (result.indexOf("#") < 0) {
            result += "#" + rowIndex;
        } else {
            if (!(result.endsWith("#") || result.endsWith("."))) {
                result += "." + rowIndex;
            } else {
                result += rowIndex;
            }
        }

        return result;
    }

    public static class XMLFactory implements ElementParser {
        /**
         * Each child element is parsed by the parser the factory registers for its name and then
         * sorted by the type of the result; an unexpected type raises ElementParserException, and
         * a missing parser is rethrown as one with the cause attached.
         */
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
            List elements = element.getChildren();
            List tableColumns = null;
            ExpertDisplayInfoDTO.FontDTO font = null;
            ExpertDisplayInfoDTO.FontDTO titleFont = null;
            ExpertDisplayInfoDTO.FontDTO headerFont = null;
            ExpertDisplayInfoDTO.PatternDTO titlePattern = null;
            List formElements = null;
            Iterator elementIterator = elements.iterator();
            while (elementIterator.hasNext()) {
                Element subElement = (Element)elementIterator.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof ExpertTableColumn) {
                        if (tableColumns == null) {
                            tableColumns = new ArrayList();
                        }

                        tableColumns.add(ref);

                    } else if (ref instanceof ExpertDisplayInfoDTO.FontDTO) {
                        // Fonts are told apart by element name only: title and header fonts have
                        // their own names and any other font element sets the cell font; a
                        // repeated font of one kind overwrites the earlier one.
                        if (subElementName.equals("e-table-title-font")) {
                            titleFont = (ExpertDisplayInfoDTO.FontDTO)ref;

                        } else if (subElementName.equals("e-table-header-font")) {
                            headerFont = (ExpertDisplayInfoDTO.FontDTO)ref;
                        } else {
                            font = (ExpertDisplayInfoDTO.FontDTO)ref;
                        }

                    } else if (ref instanceof ExpertDisplayInfoDTO.PatternDTO) {
                        // Every pattern child is taken as the title pattern, a later one replacing
                        // an earlier one.
                        titlePattern = (ExpertDisplayInfoDTO.PatternDTO)ref;

                    } else if (ref instanceof ExpertFormItem.FormElement) {
                        if (formElements == null) {
                            formElements = new ArrayList();
                        }
                        formElements.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // Left null when the attribute is absent so that additionalInitialization can take the
            // value from the logic item; Boolean.valueOf yields true only for "true" in any letter
            // case.
            Boolean readonly = null;
            if (element.getAttribute("readonly") != null) {
                readonly = Boolean.valueOf(element.getAttributeValue("readonly"));
            }

            Boolean readonlyIfTransparent = null;
            if (element.getAttribute("readonly-if-transparent") != null) {
                readonlyIfTransparent = Boolean.valueOf(element.getAttributeValue("readonly-if-transparent"));
            }

            // The rows attribute is parsed with new Integer, so a missing or non-numeric value
            // raises NumberFormatException; a missing borderColor falls back to black, and
            // inputItem and headerVisible default to true.
            ExpertTableItem eti = new ExpertTableItem(ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("headerHeight")),
                    new Integer(element.getAttributeValue("rows")).intValue(),
                    font,
                    titleFont,
                    headerFont,
                    titlePattern,
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    element.getAttributeValue("value"),
                    readonly,
                    tableColumns,
                    formElements,
                    ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
                    /*inputItem*/
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true),
                    /*rowHeight*/
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("rowHeight")),
                    /*title*/
                    element.getAttributeValue("title"),
                    /*colSpace*/
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("colSpace")),
                    /*lang*/
                    ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
                    /*printRowStateItem*/
                    element.getAttributeValue("printRowState"),
                    /*borderColor*/
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("borderColor"), BLACK),
                    /*extraPagesRowPadding*/
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("extraPagesRowPadding")),
                    readonlyIfTransparent,
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("headerVisible"), true));

            // The item is returned under the FormElement type, which this parser also accepts for
            // children, so a table can appear among another table's form elements.
            return new ClassObjectPair(ExpertFormItem.FormElement.class, eti);
        }
    }
}
