/*
 * Builds a table widget from a table item description and rebuilds it in place each time init is
 * called, reusing earlier widgets through a ControlReuseUtil keyed by item UIDs. init sets up the
 * layout, an optional title label, the table, its columns and then its rows. Read-only tables get
 * their rows from a JFace TableViewer. Editable tables get one TableItem per row, with a control
 * from a builder placed over each cell by a TableEditor, plus a trailing empty row. Column widths
 * are spread over the client area whenever the part is resized. Header clicks store a TableSort in
 * a map shared across calls, and that sort is then applied to the table again.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.TablerowClickAction;
import ch.fendenix.tax.common.presentation.cd.builders.ControlBuilderFactory;
import ch.fendenix.tax.common.presentation.cd.builders.ControlPanelHolder;
import ch.fendenix.tax.common.presentation.cd.builders.Director;
import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.common.EnhancedTableRowBuilder;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.items.IItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableColumn;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WTableItem;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.cd.widgets.Table;
import ch.fendenix.tax.common.presentation.cd.widgets.TableColumn;
import ch.fendenix.tax.common.presentation.common.util.TableSort;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table part which has an empty line if item is editable. If item is not editable, the rows are shown read-only.
 */

public class TablePart extends Composite implements ITablePart {

    /**
     * Width of column 0, the status column: 45 when it shows the status title, 27 otherwise.
     * initColumns sets it, so it must run before parentResized reads it.
     */
    private int firstColumnWidth;
    /**
     * Holds the widgets, controls and editors created so far under string keys, so that repeated
     * init calls find and reuse them instead of creating new ones.
     */
    private ControlReuseUtil controlReuseUtil = new ControlReuseUtil();
    private SortListener sortListener = new SortListener();
    private Table table;
    private ITableItem tableDTO; 
    /**
     * Only created for read-only tables; it stays null for editable tables, which SortListener
     * uses to pick how to refresh.
     */
    private TableViewer tableViewer;
    private TableViewerSorter tableViewerSorter;
    private IDoubleClickListener doubleClickListener;
    /**
     * Guards the Linux and Mac workarounds in init so that each runs at most once per part.
     */
    private boolean initialized = false;
    
    private ControlBuilderFactory controlBuilderFactory = ControlBuilderFactory.getInstance();
    private Director director = new Director();
    private EnhancedTableRowBuilder enhancedRowBuilder = new EnhancedTableRowBuilder();
    private ControlPanelHolder controlPanelHolder;

    private boolean tableColumnSortEnabled;

    /**
     * Maps a table key, with its indices removed, to the last TableSort chosen for it.
     * SortListener writes to it and createEditableRows applies it.
     */
    private Map tableSorts;

    public TablePart(org.eclipse.swt.widgets.Composite parent) {
        super(parent, SWT.NONE);

        String sTableColumnSortEnabled = TaxmeConfig.getString("table.column.sort.enabled");
        // Sorting is on only when the configured value is exactly "true", so null, "TRUE" or any
        // other text leaves it off.
        if (sTableColumnSortEnabled != null && sTableColumnSortEnabled.equals(String.valueOf(true))) {
            this.tableColumnSortEnabled = true;
        }

        // init later casts this layout data to GridData and changes its spans and alignment, so it
        // has to stay a GridData.
        this.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        this.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));

        addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                // Resize events can arrive before initTable has run or after the table was
                // disposed for an invisible item, and parentResized needs a live table.
                if (table != null && !table.isDisposed()) {
                    parentResized();
                }
            }
        });

        this.doubleClickListener = new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // The snapshot is taken before the empty-selection check, so even a double-click
                // on no row records one.
                TaxmeController.getInstance().createModelSnapshot();
                StructuredSelection selection = ((StructuredSelection) event.getSelection());

                if (event.getSelection().isEmpty()) {
                    return;
                }

                // In read-only tables the viewer's elements are the ITableRow objects from
                // TableContentProvider, which makes this cast hold.
                ITableRow rowItemDTO = (ITableRow) selection.getFirstElement();
                String newDMK = rowItemDTO.getDmkTableEntry();
                TaxmeController.getInstance().setDataModelKey(newDMK);
            }
        };
        
        tableSorts = TaxmeConfig.getTableSorts(TaxmeController.getInstance().getMode().getId());
    }

    /**
     * Must be called before the part shows anything, and can be called again with the same or an
     * updated item to refresh it in place.
     */
    public void init(ITableItem tableDTO) {
        this.tableDTO = tableDTO;

        GridData gd = (GridData) this.getLayoutData();

        gd.horizontalSpan = tableDTO.getColspan();
        gd.verticalSpan = tableDTO.getRowspan();

        // Variable-height tables stack the title and the table in a single-column grid with no
        // margins, and use 5 pixels of spacing only when a title exists. Otherwise a FillLayout
        // lets the table take all the space.
        if (tableDTO.isVariableHeight()) {
            if (!(this.getLayout() instanceof GridLayout)) {
                GridLayout gl = new GridLayout(1, false);
                gl.marginWidth = 0;
                gl.marginHeight = 0;
                this.setLayout(gl);
            }

            GridLayout gl = (GridLayout) this.getLayout();

            if (tableDTO.getTitleKey() != null) {
                gl.verticalSpacing = 5;
            } else {
                gl.verticalSpacing = 0;
            }
        } else {
            if (!(this.getLayout() instanceof FillLayout)) {
                this.setLayout(new FillLayout());
            }
        }

        // Only the align value "fill", in any case, lets the part grab horizontal space; null or
        // any other value keeps it at its preferred width on the left.
        if (!"fill".equalsIgnoreCase(tableDTO.getAlign())) {
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = GridData.BEGINNING;
        } else {
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
        }

        // Every widget lookup and registration for this pass happens between start and end.
        this.controlReuseUtil.start();

        // The header is built before the visibility check, so an invisible table still shows its
        // title, greyed out by createHeader.
        createHeader();

        if (!tableDTO.isVisible()) {
            controlReuseUtil.end();

            // Dropping the table and viewer lets initTable and createReadOnlyRows build new ones
            // when the item becomes visible again.
            if (this.table != null) {
                this.table.dispose();
                this.table = null;
                this.tableViewer = null;
            }

            return;
        }

        initTable();
        initColumns();

        if (tableDTO.isEditable()) {
            createEditableRows();
        } else {
            createReadOnlyRows();
        }

        controlReuseUtil.end();

        parentResized();
        // Only applies to editable wizard tables on Linux: once the cell editors are created,
        // shrinking the part to 0x0 and restoring the saved size on a later event-loop turn makes
        // it lay out again.
        if(OsSupport.isLinuxOs() && tableDTO.isEditable() && !initialized && tableDTO instanceof WTableItem){
        	Display.getCurrent().asyncExec(new Runnable() {
        		public void run() {
        			Point size = TablePart.this.getSize();
        			// resize to 0x0 and back to previous size
        			TablePart.this.setSize(0, 0);
        			TablePart.this.setSize(size);
        		}			
        	});
        	initialized = true;
        }
        
        // Only applies to editable wizard tables on Mac: each cell control placed on the table is
        // sent one tab traversal after the current event has finished.
        if(OsSupport.isMacOs() && tableDTO.isEditable() && !initialized && tableDTO instanceof WTableItem){
        	Display.getCurrent().asyncExec(new Runnable() {
        		public void run() {
        			// traverse all child controls once after table creation
        			Control[] ctrls = table.getChildren();
        			for(int i = 0; i < ctrls.length; i++){
        				ctrls[i].traverse(SWT.TRAVERSE_TAB_NEXT);
        			}
        		}			
        	});
        	initialized = true;
        }
    }

    private void initTable() {
        // should only be created onetime
        if (this.table != null) {
            return;
        }

        // The default is FILL_HORIZONTAL, so any align value other than left, center or right,
        // null included, fills the width and grabs extra space.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        if ("left".equalsIgnoreCase(tableDTO.getAlign())) {
            gd.horizontalAlignment = GridData.BEGINNING;
            gd.grabExcessHorizontalSpace = false;
        } else if ("center".equalsIgnoreCase(tableDTO.getAlign())) {
            gd.horizontalAlignment = GridData.CENTER;
            gd.grabExcessHorizontalSpace = false;
        } else if ("right".equalsIgnoreCase(tableDTO.getAlign())) {
            gd.horizontalAlignment = GridData.END;
            gd.grabExcessHorizontalSpace = false;
        }

        int style = SWT.NONE;

        if (!tableDTO.isEditable()) {
            // Read-only tables select whole single rows and hide the selection when they lose
            // focus; editable tables keep the plain style because their cells hold controls.
            style |= SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
        }

        // A border is drawn only when the table does not fill its cell, as with left, center or
        // right alignment.
        if (gd.horizontalAlignment != GridData.FILL) {
            style |= SWT.BORDER;
        }

        table = new Table(this, style);

        table.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));

        table.setHeaderVisible(tableDTO.isHeaderVisible());
        table.setEnabled(true);
        table.setFont(GuiUtil.getFontRegistry().get("font.normal"));

        table.setLayoutData(gd);

        // Mac OS X: no grid lines for editable tables
        table.setLinesVisible(!OsSupport.isMacOs() || !tableDTO.isEditable());

        // Controls built by the Director for cells use this holder, so they are created as
        // children of the table and registered in the same reuse util.
        this.controlPanelHolder = new ControlPanelHolder(table, this.controlReuseUtil);

        if (tableDTO.isEditable()) {
            // In editable tables, a row selection made by a click is replaced by a setSelection(1,
            // 0) call. The call is posted with asyncExec so that it runs after the click has been
            // handled.
            table.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent arg0) {
                    Display.getCurrent().asyncExec(new Runnable() {
                        public void run() {
                            table.setSelection(1, 0);
                        }
                    });
                }
            });
        } else {
            // Read-only tables scroll the selected row into view inside an enclosing
            // ScrolledComposite.
            table.addSelectionListener(new ScrollToVisibleListener());
        }
    }


	private void initColumns() {
        // Column 0 is always a status column stored under the table UID plus ".status"; the data
        // columns follow from index 1.
        TableColumn column = (TableColumn) controlReuseUtil.getWidget(tableDTO.getUID() + ".status");

        if (column == null) {
            column = new TableColumn(table, SWT.LEFT);

            controlReuseUtil.addWidget(tableDTO.getUID() + ".status", column);
        }

        // The status title shows only for tables that are neither editable nor read-only. In
        // editable tables column 0 holds the row delete buttons, so its header stays blank.
        if (!tableDTO.isEditable() && !tableDTO.isReadOnly()) {
            String title = Messages.getString("label.status");

            column.setText(title);

            if (title != null && title.length() > 0) {
                column.setToolTipText(title);
            } else {
                column.setToolTipText(null);
            }

            column.setData("label.status");

            firstColumnWidth = 45;
        } else {
            column.setText("");
            column.setData("");
            column.setToolTipText(null);

            firstColumnWidth = 27;
        }

        TableSort tableSort = null;

        if (tableColumnSortEnabled) {
            // Stored sorts are keyed by the table key without its indices, so every instance of a
            // repeated table shares one sort.
            String tableDmk = EngineUtil.removeTableIndices(tableDTO.getTableDmk());
            tableSort = (TableSort) TaxmeConfig.getTableSorts(TaxmeController.getInstance().getMode().getId())
                .get(tableDmk);
            if (tableSort != null) {
                table.setSortDirection(tableSort.isAsc() ? SWT.UP : SWT.DOWN);
            }
        }

        // Indices count column 0 too, so a TableSort index of 1 names the first data column.
        int curentColumnIndex = -1;

        for (Iterator it = tableDTO.getColdefs().iterator(); it.hasNext();) {
            ITableColumn colDefDTO = (ITableColumn) it.next();

            column = (TableColumn) controlReuseUtil.getWidget(colDefDTO.getUID());

            // Alignment, the sort listener and the initial sort column are set only when a column
            // is first created; reused columns keep them and only get their titles refreshed.
            if (column == null) {
                int alignment = SWT.LEFT;

                // Editable tables always use left-aligned columns, because their cells are covered
                // by editor controls.
                if (!tableDTO.isEditable()) {
                    if ("center".equalsIgnoreCase(colDefDTO.getAlign())) {
                        alignment = SWT.CENTER;
                    } else if ("right".equalsIgnoreCase(colDefDTO.getAlign())) {
                        alignment = SWT.RIGHT;
                    }
                }

                column = new TableColumn(table, alignment);

                controlReuseUtil.addWidget(colDefDTO.getUID(), column);

                if (tableColumnSortEnabled) {
                    column.addSelectionListener(sortListener);

                    curentColumnIndex = table.indexOf(column);

                    // The saved sort column can only be restored on the pass that creates the
                    // columns.
                    if (tableSort != null && curentColumnIndex == tableSort.getIndex()) {
                        table.setSortColumn(column);
                    }
                }
            }

            String title = "";

            if (colDefDTO.getHeaderKey() != null) {
                title = Messages.getString(colDefDTO.getHeaderKey());
            }

            column.setText(title);

            // An empty or null title clears the tooltip, so no empty tooltip is shown.
            if (title != null && title.length() > 0) {
                column.setToolTipText(title);
            } else {
                column.setToolTipText(null);
            }
        }
    }

    private void createReadOnlyRows() {
        // The viewer, its providers, listeners and sorter are set up once; later calls only
        // replace its input.
        if (tableViewer == null) {
            tableViewer = new TableViewer(this.table);

            tableViewer.setContentProvider(new TableContentProvider());
            tableViewer.setLabelProvider(new TableLabelProvider());
            tableViewer.setUseHashlookup(true);

            // Read-only tables get no double-click navigation and no add/edit/delete buttons.
            if (!tableDTO.isReadOnly()) {
                tableViewer.addDoubleClickListener(this.doubleClickListener);
            }

            // an application may react on the selection of a row
            Action rowClickAction = ActionRegistry.getInstance().getAction(ActionRegistry.TABLE_ROW_CLICK);
            // Only a registered TablerowClickAction is added as a listener; any other action, or
            // none, leaves row clicks unhandled here.
            if (rowClickAction instanceof TablerowClickAction) {
                tableViewer.addSelectionChangedListener((TablerowClickAction) rowClickAction);
            }

            tableViewerSorter = new TableViewerSorter(tableViewer);

            tableViewer.setSorter(tableViewerSorter);
        }

        if (!tableDTO.isReadOnly()) {
            AddEditDeleteButtonsPart addEditDeleteButtons = (AddEditDeleteButtonsPart) controlReuseUtil
                .getControl(tableDTO.getUID() + ".table.buttons");

            if (addEditDeleteButtons == null) {
                addEditDeleteButtons = new AddEditDeleteButtonsPart(this);
                addEditDeleteButtons.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
                addEditDeleteButtons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

                controlReuseUtil.addControl(tableDTO.getUID() + ".table.buttons", addEditDeleteButtons);
            }

            // The buttons part is given the viewer on every pass, so it always works on the
            // current viewer.
            addEditDeleteButtons.init(tableViewer);
        }

        // setInput makes the content provider read the rows again, and refresh also updates labels
        // on elements that are already shown.
        tableViewer.setInput(tableDTO);

        tableViewer.refresh();

        // the buttons of a row (e.g. a valor search per row) are placed over their cells
        TableItem[] tableItems = table.getItems();
        for (int i = 0; i < tableItems.length; i++) {
            // Column indices start at 1 to skip the status column, unless the first cell itself
            // goes into column 0. For example, without a status cell, the third cell of a row
            // lands in column 3.
            int j = tableDTO.isFirstColumnStatus() ? 0 : 1;
            // The viewer stores each row element as its item's data, which is why the cast to
            // ITableRow holds here.
            for (Iterator it = ((ITableRow) tableItems[i].getData()).getCells().iterator(); it.hasNext(); j++) {
                Object cell = it.next();
                if (cell instanceof IButtonItem) {
                    IControlBuilder builder = this.controlBuilderFactory.createBuilder((IItem) cell);
                    this.director.init(builder, this.controlPanelHolder);
                    this.director.createControl();
                    getTableEditor(((IItem) cell).getUID(), tableItems[i], j, builder.getControl());
                }
            }
        }
    }

    private void createHeader() {
        // A table without a title key gets no header label at all.
        if (tableDTO.getTitleKey() == null) {
            return;
        }

        BorderedLabel label = (BorderedLabel) controlReuseUtil
            .getControl(tableDTO.getUID() + ".header");

        if (label == null) {
            label = new BorderedLabel(this, 2, 1, 1, null, SWT.WRAP);

            controlReuseUtil.addControl(tableDTO.getUID() + ".header", label);

            label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_TABLE_HEADER_FOREGROUND));
            label.setFont(GuiUtil.getFontRegistry().get("font.header.table"));
        }

        // Text and data are refreshed on every pass, so a reused label picks up changes to the
        // title key.
        label.setText(Messages.getString(tableDTO.getTitleKey(), label.getNestedLabel()));
        label.setData(tableDTO.getTitleKey());

        // Invisible tables keep their title, but on a grey background, so it stands out from
        // visible tables.
        Color background = tableDTO.isVisible() 
            ? GuiUtil.getColorRegistry().get(GuiUtil.COLOR_TABLE_HEADER_BACKGROUND) 
            : GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY);
        label.setBackground(background);
    }

    private void createEditableRows() {
        // Clearing any viewer input stops viewer-managed rows from staying next to the items
        // created here by hand.
        if (tableViewer != null) {
            tableViewer.setInput(null);
        }

        // Saved sorts are applied to the item before its rows are read, so the rows come out in
        // the user's chosen order.
        tableDTO.applySorts(this.tableSorts);
        
        int i = 0;

        if (this.tableDTO.getRows() != null) {
            for (Iterator it = this.tableDTO.getRows().iterator(); it.hasNext();) {
                ITableRow row = (ITableRow) it.next();
                createEditableRow(row, i);
                i++;
            }
        }

        // The empty row goes last. With 3 data rows it gets index 3, below them.
        if (this.tableDTO.getEmptyRow() != null) {
            createEditableRow(tableDTO.getEmptyRow(), i);
        }
    }

    private void createEditableRow(ITableRow row, int idx) {
        TableItem tableItem = getTableItem(row, idx);
        // Editable items carry the row UID as data, while read-only items carry the row object
        // itself.
        tableItem.setData(row.getUID());

        if (row.isDeletable()) {
            // The delete button is placed over column 0, which has no header in editable tables.
            String deleteCellId = row.getUID() + ".delete";
            
            TableRowDeleteButton deleteCell = (TableRowDeleteButton) controlReuseUtil.getControl(deleteCellId);
            if (deleteCell == null) {
                deleteCell = new TableRowDeleteButton(this.table);
                controlReuseUtil.addControl(deleteCellId, deleteCell);
            }
            
            deleteCell.setRow(row.getDmkTableEntry());
            deleteCell.setEnabled(row.isDeletable());
            getTableEditor(deleteCellId, tableItem, 0, deleteCell);
        }

        // Enhanced rows get a single control from the EnhancedTableRowBuilder, placed over column
        // 1, instead of one control per cell.
        if (tableDTO.isEnhanced()) {
            this.enhancedRowBuilder.init(row);
            this.director.init(this.enhancedRowBuilder, this.controlPanelHolder);
            this.director.createControl();

            Control c = this.enhancedRowBuilder.getControl();
            getTableEditor(row.getUID() + ".enhanced.editor", tableItem, 1, c);
        } else {
            // The column index goes up for every cell, even cells that are not IItems or have no
            // builder, so later cells stay lined up with their columns.
            int j = tableDTO.isFirstColumnStatus() ? 0 : 1;
            for (Iterator iter = row.getCells().iterator(); iter.hasNext();) {
                Object element = iter.next();
                if (element instanceof IItem) {
                    IItem item = (IItem) element;

                    IControlBuilder builder = this.controlBuilderFactory.createBuilder(item);
                    if (builder != null) {
                        this.director.init(builder, this.controlPanelHolder);
                        this.director.createControl();
                        getTableEditor(item.getUID(), tableItem, j, builder.getControl());
                    }
                }
                j++;
            }
        }
    }

    private TableItem getTableItem(ITableRow rowDTO, int index) {
        // An item is created at the given index only the first time its row UID is seen; later
        // calls return the existing item where it already is.
        TableItem item = (TableItem) controlReuseUtil.getWidget(rowDTO.getUID() + ".row");

        if (item == null) {
            item = new TableItem(table, SWT.NONE, index);

            item.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_TABLE_CELL_BACKGROUND));
            // A 1-pixel-wide image with the configured height forces the row height. The image is
            // disposed together with its item.
            if (tableDTO.getRowHeigth() > 0) {
                final Image rowHeightImage = new Image(null, 1, tableDTO.getRowHeigth());
                item.setImage(rowHeightImage);
                item.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent ev) {
                        rowHeightImage.dispose();
                    }
                });
            }

            controlReuseUtil.addWidget(rowDTO.getUID() + ".row", item);
        }

        return item;
    }

	private TableEditor getTableEditor(Object id, TableItem tableItem, int column, Control ctrl) {
        // The editor key is the given id plus ".editor". An enhanced row is looked up as row UID +
        // ".enhanced.editor.editor".
        TableEditor editor = (TableEditor) controlReuseUtil
            .getControlEditor(id + ".editor");

        if (editor == null) {
            editor = new TableEditor(this.table);

            controlReuseUtil.addControlEditor(id + ".editor", editor);

            // A new editor stretches its control over the whole cell.
            editor.grabHorizontal = true;
            editor.grabVertical = true;
            editor.setColumn(column);
            editor.setItem(tableItem);
        } else {
            // A reused editor is moved only when its item or column changed.
            if (editor.getItem() != tableItem) {
                editor.setItem(tableItem);
            }

            if (editor.getColumn() != column) {
               editor.setColumn(column);
            }
        }

        // The control is attached on every call, because builders may create a new control on each
        // pass.
        editor.setEditor(ctrl);

        return editor;
    }

	private void parentResized() {
        Rectangle area = getClientArea();
        Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // The usable width is the client width minus both borders and 22 pixels. For example, 500
        // wide with a 1-pixel border gives 476.
        int width = area.width - 2 * table.getBorderWidth() - 22;

        // When the rows are taller than the area plus the header, a vertical scrollbar is expected
        // and its width is taken off too; a 15-pixel bar turns 476 into 461.
        if (preferredSize.y > area.height + table.getHeaderHeight()) {
            Point vBarSize = table.getVerticalBar().getSize();
            width -= vBarSize.x;
        }

        Point oldSize = table.getSize();

        // When shrinking, the columns are narrowed before the table; when growing, the table is
        // widened first. If the width did not change, neither the size nor the column widths are
        // touched.
        if (oldSize.x > area.width) {
            updateColumnWidths(width);
            table.setSize(area.width, area.height);
        } else if (oldSize.x < area.width) {
            table.setSize(area.width, area.height);
            updateColumnWidths(width);
        }
    }

    /**
     * Fixed widths are taken off first and the rest is shared equally among columns with no width
     * or "*". For example, 461 minus 27 gives 434; with widths "100", "*" and "", 334 is left, so
     * each flexible column gets 167.
     */
    private void updateColumnWidths(int tableWidth) {
        int columnsWithoutWidth = 0;
        int unusedWidth = tableWidth - firstColumnWidth;

        for (Iterator it = tableDTO.getColdefs().iterator(); it.hasNext();) {
            ITableColumn cDTO = (ITableColumn) it.next();

            if (cDTO.getWidth() == null || cDTO.getWidth().length() == 0 || "*".equals(cDTO.getWidth())) {
                columnsWithoutWidth++;
            } else {
                // Any width that is not empty or "*" must parse as an integer, or parseInt throws
                // NumberFormatException.
                unusedWidth -= Integer.parseInt(cDTO.getWidth());
            }
        }

        // Integer division drops the remainder. With no flexible columns, the default is 0 and is
        // never used.
        int defaultColumnWidth = (columnsWithoutWidth != 0) ? (unusedWidth / columnsWithoutWidth) : 0;

        table.getColumn(0).setWidth(firstColumnWidth);

        List coldefs = tableDTO.getColdefs();
        for (int i = 0; i < coldefs.size(); i++) {
            ITableColumn cDTO = (ITableColumn) coldefs.get(i);

            if (cDTO.getWidth() == null || cDTO.getWidth().length() == 0 || "*".equals(cDTO.getWidth())) {
                // Column definitions start at table column 1, because column 0 is the status
                // column.
                table.getColumn(i + 1).setWidth(defaultColumnWidth);
            } else {
                table.getColumn(i + 1).setWidth(Integer.parseInt(cDTO.getWidth()));
            }
        }
    }

    /**
     * Scrolls the enclosing ScrolledComposite so that the first cell of the selected row is
     * visible.
     */
    private class ScrollToVisibleListener extends SelectionAdapter {

        public void widgetSelected(SelectionEvent ev) {
            TableItem ti = (TableItem) ev.item;

            Rectangle rect = ti.getBounds(0);
            ScrolledComposite sc = null;

            // Walks up from the table and adds each composite's position to the cell bounds,
            // stopping below the ScrolledComposite. The resulting rectangle is in the coordinates
            // of the scrolled content.
            for (org.eclipse.swt.widgets.Composite c = ti.getParent(); c != null && sc == null; c = c
                .getParent()) {
                org.eclipse.swt.widgets.Composite parent = c.getParent();

                if (parent != null && parent instanceof ScrolledComposite) {
                    sc = (ScrolledComposite) parent;
                } else {
                    Point loc = c.getLocation();

                    rect.y += loc.y;
                    rect.x += loc.x;
                }
            }

            GuiUtil.scrollToVisible(sc, rect);
        }
    }

    private class SortListener extends SelectionAdapter {

        public void widgetSelected(SelectionEvent ev) {
            TableColumn column = (TableColumn) ev.widget;

            // Resetting the direction when the column changes makes the first click on a new
            // column sort ascending (UP). Further clicks on the same column switch between UP and
            // DOWN.
            if (column != table.getSortColumn()) {
                table.setSortDirection(0);
            }

            table.setSortColumn(column);

            if (table.getSortDirection() == SWT.UP) {
                table.setSortDirection(SWT.DOWN);
            } else {
                table.setSortDirection(SWT.UP);
            }

            String tableDmk = EngineUtil.removeTableIndices(tableDTO.getTableDmk()); 
            // The stored index is the column's position in the table, including the status column,
            // which matches how initColumns restores it.
            TableSort tableSort = new TableSort(table.getSortDirection() == SWT.UP, table.indexOf(table
                .getSortColumn()));
            tableSorts.put(tableDmk, tableSort);
            
            // Read-only tables only need the viewer refreshed. Editable tables are rebuilt through
            // init, which applies the stored sort in createEditableRows. Redraw is turned off so
            // the steps in between are not painted.
            if (tableViewer != null) {
                tableViewer.getTable().setRedraw(false);

                tableViewer.refresh();

                tableViewer.getTable().setRedraw(true);
            } else {
                table.setRedraw(false);

                init(tableDTO);

                table.setRedraw(true);
            }
        }
    }

    /**
     * Content of the read-only table viewer: the rows of the table item set as input.
     */
    private static class TableContentProvider implements IStructuredContentProvider {

        /**
         * Returns an empty array when the input is not an ITableItem or has no rows, so the viewer
         * then shows no rows.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof ITableItem && ((ITableItem) inputElement).getRows() != null) {
                return ((ITableItem) inputElement).getRows().toArray();
            }
            return new Object[0];
        }

        /**
         * Nothing is held, so there is nothing to release.
         */
        public void dispose() {
        }

        /**
         * The rows are read from the input on each getElements call, so a change of input needs no
         * handling here.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
}
