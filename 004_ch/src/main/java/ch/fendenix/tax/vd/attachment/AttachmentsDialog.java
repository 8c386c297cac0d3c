/*
 * Builds the attachments dialog, which has two parts: an upper scrolling list of required
 * documents and a lower table of the documents held in the document store. The required list comes
 * from the given category groups and, for table-based types, from rows of the session data model.
 * The add, edit, preview, delete and drag-and-drop actions either open a nested editor dialog or
 * call the store directly. Each action then runs reloadStoreIndex, which re-reads the store and
 * refreshes the table, the total size label and the button states. The editor stores files on a
 * worker thread behind a modal wait splash, then returns to the UI thread to close or to report
 * the error. A comparator orders the table, and isUploadEnabled tells callers whether the dialog
 * was left through its OK path.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.attachment.category.AttachmentCategoryGroup;
import ch.fendenix.tax.vd.attachment.category.AttachmentEntry;
import ch.fendenix.tax.vd.attachment.category.RequiredAttachmentType;
import ch.fendenix.tax.vd.attachment.category.UploadedAttachmentCategory;
import ch.fendenix.tax.vd.attachment.exception.DocAlreadyStoredException;
import ch.fendenix.tax.vd.attachment.exception.DocSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.StoreSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.UnsupportedDocFormatException;
import ch.fendenix.tax.vd.attachment.utils.VdConstants;
import ch.fendenix.tax.vd.attachment.utils.VdResources;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueException;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.util.DataModelUtil;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;
import ch.fendenix.tax.vd.presentation.cd.util.VdDialogUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main dialog for attachments management:
 * <ul><li>display resolved required categories</li><li>upload attachments</li></ul>
 */
public class AttachmentsDialog extends Dialog {
    private static final Logger LOG = LoggerFactory.getLogger(AttachmentsDialog.class);

    /**
     * Initial and minimum shell width in pixels; configureShell uses this constant for both
     * setMinimumSize and setSize, so the dialog opens at its smallest allowed size.
     */
    public static final int ATTACHMENTS_DIALOG_WIDTH = 800;

    public static final int ATTACHMENTS_DIALOG_HEIGHT = 720;

    /**
     * Store that the table lists and that the editor adds to, updates and removes from; its
     * container is read again on every reloadStoreIndex call.
     */
    private final AttachmentsDocumentStore documentStore;

    /**
     * Resolved required-category groups; they drive both the rows of the upper panel and the set
     * of upload categories the editor's combo offers.
     */
    private final List<AttachmentCategoryGroup> categories;

    /**
     * May be null; only the SUBMISSION value changes the button bar and adds the presence check in
     * okPressed, while any other value, null included, gives a single OK button.
     */
    private final AttachmentsModes attachmentsModes;

    /**
     * Set to true only when okPressed gets past its checks and back to false on cancel, so it
     * keeps its initial false if the shell is closed without either button.
     */
    private boolean uploadEnabled = false;

    /**
     * Main panel containing the SashForm.
     */
    private Composite mainPanel = null;

    /**
     * Created in createUploadedDocumentPanel; it holds the store's AttachmentDocument list, and
     * its selection drives the enabled state of the three action buttons below.
     */
    private TableViewer docsTableViewer = null;

    /**
     * The edit, delete and preview buttons are fields so updateDocsButtons can toggle them; the
     * add button stays a local because it is always enabled.
     */
    private Button editBtn = null;

    private Button delBtn = null;

    private Button previewBtn = null;

    /**
     * Rewritten by reloadStoreIndex with the store's total size and limit.
     */
    private Label docsTotalSizeLbl = null;

    /**
     * Taken from the controller singleton in the constructor; it supplies the data model for the
     * required-document tables and for checkAttachmentsPresent.
     */
    private VdDvbTaxCdSession session = null;
    private DataModelUtil dmUtil;

    /**
     * Throws NullPointerException at once if the store or the category list is null; the parent
     * shell and the mode may be null. The cast expects the controller's current session to be a
     * VdDvbTaxCdSession, otherwise construction fails with ClassCastException.
     */
    public AttachmentsDialog(
        @Nullable Shell parentShell,
        @Nonnull AttachmentsDocumentStore documentStore,
        @Nonnull List<AttachmentCategoryGroup> categories,
        @Nullable AttachmentsModes attachmentsModes) {
        super(parentShell);
        Objects.requireNonNull(documentStore, "Document store cannot be null.");
        Objects.requireNonNull(categories, "Resolved categories list cannot be null.");
        this.documentStore = documentStore;
        this.categories = categories;
        this.attachmentsModes = attachmentsModes;
        TaxmeController controller = TaxmeController.getInstance();
        session = (VdDvbTaxCdSession)controller.getTmoCdSession();
        dmUtil = new DataModelUtil(session);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.translate("attachments.dialog.title"));

        // The minimum and initial sizes are the same, so the user can enlarge the dialog but can
        // never shrink it below 800 by 720.
        int windowsWidth = ATTACHMENTS_DIALOG_WIDTH;
        int windowsHeight = ATTACHMENTS_DIALOG_HEIGHT;
        newShell.setMinimumSize(windowsWidth, windowsHeight);
        newShell.setSize(windowsWidth, windowsHeight);

        // Centering is opt-in through the centerPopups configuration flag; without it the shell
        // keeps the position JFace gives it.
        if (TaxmeConfig.getBoolean("centerPopups")) {
            DialogUtil.centerInCurrentMonitor(newShell);
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Stacks a vertical SashForm holding the required-documents panel first and the
     * uploaded-documents panel second, so the required list sits on top and the sash lets the user
     * share height between them.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        mainArea.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());

        SashForm sash = new SashForm(mainArea, SWT.VERTICAL);
        // The gray background shows through as the divider line between the two sash panels.
        sash.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        sash.setLayoutData(GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());

        createRequiredDocumentsPanel(sash);

        // mainPanel must be assigned before createUploadedDocumentPanel runs, because that method
        // calls reloadStoreIndex, which lays out mainPanel; swapping these two lines would throw a
        // NullPointerException while the dialog is built.
        mainPanel = mainArea;
        // mainArea is passed separately so the size label and the save notice are placed below the
        // sash instead of inside it.
        createUploadedDocumentPanel(mainArea, sash);

        return mainArea;
    }

    /**
     * Builds the lower half: the stored-document table, the add, edit, preview and delete buttons,
     * the total size and save notice labels, and a file drop target on the table. The table input
     * comes straight from the store container, and each action handler ends with reloadStoreIndex
     * so the view matches the store again.
     */
    private void createUploadedDocumentPanel(Composite mainArea, SashForm sash) {
        Composite docsPanel = new Composite(sash, SWT.NONE);
        docsPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());
        docsPanel.setLayoutData(GridDataFactory.fillDefaults().create());

        //Header Label displaying document titles and instructions
        Composite docsLblPanel = new Composite(docsPanel, SWT.NONE);
        docsLblPanel.setLayout(new GridLayout(2, false));

        Label docsLbl = new Label(docsLblPanel, SWT.LEFT);
        GridDataFactory docsLblGdFty = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER);
        docsLbl.setText(Messages.translate("attachments.dialog.attached"));
        docsLbl.setFont(new Font(getShell().getDisplay(), "Arial", 12, SWT.BOLD));
        docsLbl.setLayoutData(docsLblGdFty.create());

        Label docsInfoLbl = new Label(docsLblPanel, SWT.LEFT);
        docsInfoLbl.setText(Messages.translate("attachments.dialog.attached.info"));
        docsInfoLbl.setLayoutData(docsLblGdFty.create());

        Composite docsTablePanel = new Composite(docsPanel, SWT.NONE);
        docsTablePanel.setLayout(new GridLayout(1, false));
        docsTablePanel.setLayoutData(GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, 200).grab(true, true)
            .indent(0, 0)
            .create());

        // Full-row selection with a vertical scroll bar and a border; there is no MULTI flag, so
        // at most one document is selected and the handlers read only the first element.
        int tableStyle = SWT.NONE;
        tableStyle |= SWT.FULL_SELECTION;
        tableStyle |= SWT.V_SCROLL;
        tableStyle |= SWT.BORDER;

        docsTableViewer = new TableViewer(docsTablePanel, tableStyle);
        docsTableViewer.getControl()
            .setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        TableViewerColumn catColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);
        TableColumn catColumn = catColumnViewer.getColumn();
        catColumn.setText(Messages.translate("attachments.dialog.attached.category"));
        catColumnViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The cast relies on the content provider feeding only AttachmentDocument objects
                // from the store container; the category key is shown through the translation
                // table.
                AttachmentDocument doc = (AttachmentDocument) element;
                return Messages.translate(doc.getCategory().getKey());
            }
        });

        TableViewerColumn filenameColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);
        TableColumn filenameColumn = filenameColumnViewer.getColumn();
        filenameColumn.setText(Messages.translate("attachments.dialog.attached.filename"));
        filenameColumnViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                AttachmentDocument doc = (AttachmentDocument) element;
                return doc.getOrigFilename();
            }
        });

        docsTableViewer.getTable().setHeaderVisible(true);
        docsTableViewer.getTable().setLinesVisible(true);

        docsTableViewer.setContentProvider(ArrayContentProvider.getInstance());

        // The comparator starts on the category column in ascending order and is applied again on
        // every refresh and setInput.
        DocViewerComparator comparator = new DocViewerComparator();
        docsTableViewer.setComparator(comparator);

        List<AttachmentDocument> docs = documentStore.getAttachmentsContainer().getDocs();
        docsTableViewer.setInput(docs);

        // The category column is fixed at 500 pixels, while the filename column can still be
        // resized by the user.
        catColumn.setWidth(500);
        catColumn.setResizable(false);

        filenameColumn.setWidth(200);

        Composite docsTableBtnPanel = new Composite(docsTablePanel, SWT.NONE);
        docsTableBtnPanel.setLayout(new RowLayout(SWT.HORIZONTAL));

        Button addBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        addBtn.setImage(VdResources.Icon.DOC_ADD.get());
        addBtn.setToolTipText(Messages.translate("attachments.dialog.attached.add"));
        addBtn.setLayoutData(new RowData(56, 40));
        addBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // The store is capped at 20 documents here, before the editor opens; the same 20
                // is passed as the message argument so the error text shows the limit.
                if (documentStore.getAttachmentsContainer().getDocs().size() >= 20) {
                    DialogUtil.showErrorDialog("attachments.dialog.error.maxFileCount", 20);
                } else {
                    // A null document puts the editor in add mode; open blocks until the editor
                    // closes, so the reload below always sees the store as it is after the add
                    // attempt.
                    new EditDocumentDialog(getShell(), null).open();
                    reloadStoreIndex();
                }
            }
        });

        editBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        editBtn.setImage(VdResources.Icon.DOC_EDIT.get());
        editBtn.setToolTipText(Messages.translate("attachments.dialog.attached.edit"));
        editBtn.setLayoutData(new RowData(56, 40));
        editBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // The button is only enabled while a row is selected, so the selection is expected
                // to be non-empty; the assert checks this only when assertions are enabled.
                IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
                assert !selected.isEmpty();

                AttachmentDocument doc = (AttachmentDocument) selected.getFirstElement();
                // The editor only lets the category of an existing document change; the reload
                // afterwards picks up the new category and sorts the table again.
                new EditDocumentDialog(getShell(), doc).open();
                reloadStoreIndex();
            }
        });

        previewBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        previewBtn.setImage(VdResources.Icon.DOC_PREVIEW.get());
        previewBtn.setToolTipText(Messages.translate("attachments.dialog.attached.preview"));
        previewBtn.setLayoutData(new RowData(56, 40));
        previewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                previewFile((IStructuredSelection) docsTableViewer.getSelection());
            }
        });

        delBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        delBtn.setImage(VdResources.Icon.DOC_DELETE.get());
        delBtn.setToolTipText(Messages.translate("attachments.dialog.attached.delete"));
        delBtn.setLayoutData(new RowData(56, 40));
        delBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
                assert !selected.isEmpty();

                AttachmentDocument doc = (AttachmentDocument) selected.getFirstElement();
                // The confirmation shows the original filename; answering no skips the removal,
                // but the table is still reloaded below.
                if (DialogUtil.showConfirmDialog(
                    getShell(),
                    "attachments.dialog.attached.delete.confirm", doc.getOrigFilename())) {
                    try {
                        LOG.debug("Deleting: {}", doc);
                        // An IOException from the store is logged and reported, and the dialog
                        // stays open; the reload afterwards shows whatever the store now contains.
                        documentStore.remove(doc);
                    } catch (IOException e) {
                        LOG.error("Cannot delete attachment.", e);
                        DialogUtil.showErrorDialog(getShell(), "attachments.dialog.attached.delete.error");
                    }
                }
                reloadStoreIndex();
            }
        });
        docsTableBtnPanel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

        // Buttons enabling listener
        updateDocsButtons();
        // The same listener reacts to selection and focus changes so the enabled state stays
        // current.
        Listener docsSelListener = event -> updateDocsButtons();
        Control ctrl = docsTableViewer.getControl();
        ctrl.addListener(SWT.Selection, docsSelListener);
        ctrl.addListener(SWT.FocusIn, docsSelListener);
        ctrl.addListener(SWT.FocusOut, docsSelListener);

        // Double-clicking a row acts as a shortcut for the preview button and uses the event's own
        // selection.
        docsTableViewer.addDoubleClickListener(event -> previewFile((IStructuredSelection) event.getSelection()));

        // Created on mainArea below the sash; its text is filled by reloadStoreIndex, which must
        // only run after this label exists.
        docsTotalSizeLbl = new Label(mainArea, SWT.WRAP);

        Label saveNoticeLbl = new Label(mainArea, SWT.WRAP);
        VdResources.setItalicFont(saveNoticeLbl);
        saveNoticeLbl.setText(Messages.translate("attachments.dialog.saveNotice"));
        saveNoticeLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // This first full refresh sets the total size label and the initial button states now that
        // every widget it touches exists.
        reloadStoreIndex();

        // Files dragged onto the table open the editor with the dropped path already filled in.
        DropTarget dropTarget = new DropTarget(docsTableViewer.getTable(), DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent dropTargetEvent) {
                FileTransfer ft = FileTransfer.getInstance();
                // Only file-list drops are handled; for them, data is an array of path strings.
                if (ft.isSupportedType(dropTargetEvent.currentDataType)) {
                    String[] fileList = (String[]) dropTargetEvent.data;
                    if (fileList != null && fileList.length > 0) {
                        try {
                            // Only the first dropped file is used and the others are ignored. A
                            // path that cannot be parsed throws InvalidPathException, which is
                            // logged and falls through to refusing the drop.
                            Path filePath = Paths.get(fileList[0]);
                            new EditDocumentDialog(getShell(), null, filePath).open();
                            reloadStoreIndex();
                            // Returning here leaves the drop operation as it was; every other path
                            // ends by setting DROP_NONE.
                            return;
                        } catch (InvalidPathException e) {
                            LOG.error("Ignoring invalid file path.", e);
                        }
                    }
                }

                // Marks the drop as refused towards the drag source.
                dropTargetEvent.detail = DND.DROP_NONE;
            }

            @Override
            public void dragEnter(DropTargetEvent dropTargetEvent) {
                // A default drop operation is turned into a copy rather than a move.
                if (dropTargetEvent.detail == DND.DROP_DEFAULT) {
                    dropTargetEvent.detail = DND.DROP_COPY;
                }
            }
        });
        mainArea.pack();
    }

    /**
     * Builds the upper half: a bold title and a vertically scrolling list in which each category
     * group gets a header row followed by a gray panel holding its document lines. When the
     * category list is empty, a centred placeholder label takes the place of the rows.
     */
    private void createRequiredDocumentsPanel(SashForm sash) {
        //Panel containing Required Documents
        Composite resolvedCatPanel = new Composite(sash, SWT.NONE);
        resolvedCatPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());
        resolvedCatPanel.setLayoutData(GridDataFactory.fillDefaults().create());

        //Header Label displaying document titles and instructions
        Label resolvedCatLabel = new Label(resolvedCatPanel, SWT.NONE);
        resolvedCatLabel.setText(Messages.translate("attachments.dialog.category"));
        resolvedCatLabel.setFont(new Font(getShell().getDisplay(), "Arial", 12, SWT.BOLD));

        //Scroll panel will contain the list of Required documents
        ScrolledComposite scrollPanel = new ScrolledComposite(resolvedCatPanel, SWT.BORDER | SWT.V_SCROLL);
        scrollPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).indent(0, 5).create());
        // Whenever the scroll panel is activated, it takes the focus itself.
        scrollPanel.addListener(SWT.Activate, e -> scrollPanel.setFocus());

        //Content of the scrollPanel, will contain all required documents
        Composite resolvedCatTablePanel = new Composite(scrollPanel, SWT.NONE);
        scrollPanel.setContent(resolvedCatTablePanel);
        resolvedCatTablePanel.setLayout(
            GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 0).equalWidth(false).margins(0, 0).create());
        resolvedCatTablePanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // Header rows fill horizontally and sit at the bottom of their cell; cell rows fill
        // horizontally but do not grab extra height.
        GridDataFactory categoryHeaderGdFty = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BOTTOM).grab(true, true);
        GridDataFactory   cellGdFty = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false);


        //Adding each required document category the the content panel of the scrollPanel
        for (AttachmentCategoryGroup category: categories) {
            Composite catRowCell = new Composite(resolvedCatTablePanel, SWT.NONE);
            // Top-level groups (level 0) keep the default background while deeper groups get white
            // rows, which sets the two levels apart.
            Color categoryRowColor = category.getLevel() == 0 ? catRowCell.getBackground() : VdResources.Color.WHITE.get();

            catRowCell.setLayout(new GridLayout());
            catRowCell.setLayoutData(cellGdFty.create());
            catRowCell.setBackground(categoryRowColor);

            Label catLbl = new Label(catRowCell, SWT.NONE);
            catLbl.setText(category.getLabel());
            catLbl.setFont(new Font(getShell().getDisplay(), "Arial", 11, SWT.BOLD));
            catLbl.setLayoutData(categoryHeaderGdFty.create());
            catLbl.setBackground(categoryRowColor);
            // This changes the shared factory after the first header is created, so the first
            // header has no vertical indent and every later header is indented by 1 pixel.
            categoryHeaderGdFty.indent(0, 1);

            // The 1-pixel spacing on this gray panel lets the gray background show between
            // document lines as thin separators.
            Composite docsPanel = new Composite(resolvedCatTablePanel, SWT.NONE);
            docsPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).equalWidth(false).extendedMargins(0, 0, 0, 0).spacing(1, 1).create());
            docsPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            docsPanel.setBackground(VdResources.Color.GRAY_BORDER.get());

            printRequiredAttachmentsLabels(cellGdFty, category, docsPanel);
        }

        // Only added when there are no groups, in which case the loop above created nothing and
        // this label is the only child.
        if (categories.isEmpty()) {
            Label noResolvedDocsLbl = new Label(resolvedCatTablePanel, SWT.NONE);
            noResolvedDocsLbl.setText(Messages.translate("attachments.dialog.category.none"));
            noResolvedDocsLbl.setFont(VdResources.Font.EMPTY_TABLE_LABEL.get());
            noResolvedDocsLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create());
        }

        //Scroll panel properties
        scrollPanel.setExpandVertical(true);
        scrollPanel.setExpandHorizontal(true);
        // Until the first resize, the content keeps a minimum height of 200 pixels, and the
        // vertical scroll bar appears when the client area is shorter than that.
        scrollPanel.setMinSize(SWT.DEFAULT, 200);

        //Scroll panel content adapts to the width of the client area
        scrollPanel.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // On every resize the content is measured at the current client width, so the
                // labels wrap to that width and the vertical scroll range matches the wrapped
                // height.
                Rectangle r = scrollPanel.getClientArea();
                scrollPanel.setMinSize(resolvedCatTablePanel.computeSize(r.width, SWT.DEFAULT));
            }
        });
    }

    //Prints the lines of the required documents of a category
    //Table-based document types get one line per row of their data model table
    private void printRequiredAttachmentsLabels(GridDataFactory cellGdFty, AttachmentCategoryGroup category, Composite docsPanel) {
        // Copies the factory so that the grab setting here does not change the caller's cellGdFty.
        GridDataFactory docGdfFty = cellGdFty.copy().grab(true, false);

        // odd flips once per AttachmentEntry, not once per table row, so all lines made from one
        // table-based entry share one colour and the next entry switches colour.
        boolean odd = true;
        for (AttachmentEntry doc : category.getDocs()) {
            // Four document types are expanded from data model tables: one line per row, built
            // from that row's fields, and no line at all if the table has no rows. Any other type
            // gives exactly one line with its own label.
            if (doc.getDocType().equals(RequiredAttachmentType.TITRES_LOTTERY)) {
                // The loop runs while next reports another row, and append turns a field name into
                // the key passed to dmUtil for the current row.
                TableIterator itr = dmUtil.getTableIterator("Titre.GainLoterie.GainLoterie");

                while (itr.next()) {
                    Label docLbl = createRequiredDocumentLine(docsPanel, docGdfFty, odd);
                    String description = dmUtil.getString(itr.append("Description"), "");
                    // A missing description becomes an empty string, and a null date is shown as
                    // empty text; other dates use the dd.MM.yyyy pattern, with a two-digit day and
                    // month and a four-digit year.
                    Date date = dmUtil.getDate(itr.append("Date"));

                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                    String text = Messages.translate("attachment.text.titres.loterie",
                        description,
                        (date != null ? formatter.format(date) : ""));

                    docLbl.setText(text);
                }
            }
            else if (doc.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_BANCAIRES)) {
                // Bank statements and the two supplementary-sheet variants below share one message
                // key and differ only in the data model table they read.
                TableIterator itr = dmUtil.getTableIterator("Titre.ReleveBancaire.ReleveBancaire");

                while (itr.next()) {
                    Label docLbl = createRequiredDocumentLine(docsPanel, docGdfFty, odd);
                    String bankName = dmUtil.getString(itr.append("Banque"), "");

                    String text = Messages.translate("attachment.text.titres.releve", bankName);
                    docLbl.setText(text);
                }
            }
            else if (doc.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_RUS164)) {
                TableIterator itr = dmUtil.getTableIterator("Titre.FeuilleComplementaire.Rus164.ReleveFiscal.ReleveBancaire");

                while (itr.next()) {
                    Label docLbl = createRequiredDocumentLine(docsPanel, docGdfFty, odd);
                    String bankName = dmUtil.getString(itr.append("Banque"), "");

                    String text = Messages.translate("attachment.text.titres.releve", bankName);
                    docLbl.setText(text);
                }
            }
            else if (doc.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_DA1)) {
                TableIterator itr = dmUtil.getTableIterator("Titre.FeuilleComplementaire.Da1.ReleveFiscal.ReleveBancaire");

                while (itr.next()) {
                    Label docLbl = createRequiredDocumentLine(docsPanel, docGdfFty, odd);
                    String bankName = dmUtil.getString(itr.append("Banque"), "");

                    String text = Messages.translate("attachment.text.titres.releve", bankName);
                    docLbl.setText(text);
                }
            }
            else {
                Label docLbl = createRequiredDocumentLine(docsPanel, docGdfFty, odd);
                docLbl.setText(doc.getLabel());
            }
            odd = !odd;
        }
    }

    //Function will create a line in the documents list
    //odd is used to define the line colour so that the entries alternate colours
    private Label createRequiredDocumentLine(Composite docsPanel, GridDataFactory docGdfFty, boolean odd) {
        // Each line is its own composite so the row colour covers the full width; the label gets
        // the same colour so no differently coloured gap shows around the text.
        Composite docRowCell = new Composite(docsPanel, SWT.NONE);
        docRowCell.setLayout(new GridLayout());
        docRowCell.setLayoutData(docGdfFty.create());
        docRowCell.setBackground(odd ? VdResources.Color.ODD_ROW.get() : VdResources.Color.EVEN_ROW.get());

        // SWT.WRAP, together with the width-based minimum size set by the resize listener, lets
        // long descriptions wrap instead of widening the list.
        Label docLbl = new Label(docRowCell, SWT.WRAP);
        docLbl.setBackground(odd ? VdResources.Color.ODD_ROW.get() : VdResources.Color.EVEN_ROW.get());
        docLbl.setLayoutData(GridDataFactory.swtDefaults().indent(5, 0).align(SWT.FILL, SWT.TOP)
            .grab(true, true).create());
        docLbl.setFont(VdResources.Font.DOCUMENT_LABEL.get());

        return docLbl;
    }

    /**
     * Copies the stored document to a new temporary file and hands that copy to the external PDF
     * reader, so the reader is given the temporary copy and not the store's own path. An empty
     * selection does nothing.
     */
    private void previewFile(IStructuredSelection selection) {
        assert selection != null;
        if (selection.isEmpty()) {
            return;
        }

        AttachmentDocument doc = (AttachmentDocument) selection.getFirstElement();
        LOG.debug("Previewing: {}", doc);

        try {
            // createTempFile gives each preview a unique name; deleteOnExit removes the copy when
            // the JVM ends, not when the reader closes, so the copy stays readable while the
            // application runs.
            Path tmpFile = Files.createTempFile("vautax_pj_preview_", ".pdf" );
            tmpFile.toFile().deleteOnExit();
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // target file; without it, the copy would fail with FileAlreadyExistsException.
            Files.copy(doc.getPath(), tmpFile, StandardCopyOption.REPLACE_EXISTING);

            // A false return means the reader could not be launched; this is reported with its own
            // message, apart from the IOException case below.
            if (!LaunchUtil.launchPdfReader(tmpFile.toString())) {
                DialogUtil.showErrorDialog(getShell(), "message.acroread.failed");
            }
        } catch (IOException e) {
            LOG.error("Failed to create temporary preview file.", e);
            DialogUtil.showErrorDialog(getShell(), "attachments.dialog.attached.preview.error");
        }
    }

    /**
     * In SUBMISSION mode the dialog offers Cancel and a default Continue button; in every other
     * mode, null included, there is only an OK button, which is the default and takes the focus.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (attachmentsModes == AttachmentsModes.SUBMISSION) {
            createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.translate("label.button.cancel"),
                false);
            createButton(
                parent,
                IDialogConstants.OK_ID,
                Messages.translate("attachments.dialog.continue"),
                true).setFocus();
        } else {
            createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), true).setFocus();
        }
    }
    @Override
    protected void okPressed() {
        // The attachments check only applies to SUBMISSION; in the other modes, OK always closes
        // the dialog.
        if(attachmentsModes == AttachmentsModes.SUBMISSION){
            try {
                // When nothing is attached, the user gets a 600 by 350 confirmation. Declining
                // keeps the dialog open so files can be added, while accepting falls through and
                // closes the dialog.
                if(!checkAttachmentsPresent()){
                    Rectangle bounds = new Rectangle(0,0,600,350);
                    boolean result = VdDialogUtil.showConfirmDialog(getShell(),bounds,"attachments.dialog.warning.nofile");
                    if(!result){
                        return;
                    }
                }
            } catch (EnvoiElectroniqueException e) {
                DialogUtil.showErrorDialog(getShell(), "attachments.dialog.resolvedCat.confirm.error");
                return;
            }
        }

        // Set before super.okPressed closes the dialog, so callers reading isUploadEnabled after
        // open returns see true.
        uploadEnabled = true;
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        uploadEnabled = false;
        super.cancelPressed();
    }

    /**
     * Returns true when attachments are not enabled in the data model, or when a newly opened
     * store reports a total size above zero. Returns false for a null store or an empty one. An
     * IOException while opening is rethrown as EnvoiElectroniqueException with the same message,
     * which okPressed turns into an error dialog.
     */
    private boolean checkAttachmentsPresent() throws EnvoiElectroniqueException {
        Map<String, ModelItemDTO> model = session.getDataModel();
        Boolean enableAttachments = (Boolean) model.get("Einkommen.Selection.EnableAttachments").getValue();
        // A false flag means nothing has to be attached, so the check passes without opening a
        // store.
        if(!enableAttachments){
            return true;
        }
        AttachmentsDocumentStore store = null;
        try {
            // The store is opened through the session rather than read from the documentStore
            // field.
            store = session.openDocumentStore();
        } catch (IOException e) {
            throw new EnvoiElectroniqueException(e.getMessage());
        }
        if(store == null){
            return false;
        }
        if(store.getAttachmentsContainer().getTotalSize() > 0L){
            return true;
        }
        return false;
    }

    /**
     * Brings the lower panel back in line with the store: table rows, total size text, layout and
     * button states. Each handler that may change the store calls it afterwards, and it needs
     * docsTableViewer, docsTotalSizeLbl, mainPanel and the three buttons to exist already.
     */
    private void reloadStoreIndex() {
        AttachmentsDocumentStore.AttachmentsContainer attachmentsContainer = documentStore.getAttachmentsContainer();
        docsTableViewer.setInput(attachmentsContainer.getDocs());

        final String unit;
        // The byte total is scaled to "Mo." from 1048576 bytes up and to "Ko." below. For example,
        // 3145728 bytes gives 3.0 "Mo.", 512000 bytes gives 500.0 "Ko.", and an empty store shows
        // 0.0 "Ko.".
        double sizeToDisplay = attachmentsContainer.getTotalSize();
        if(sizeToDisplay >= 1048576.0d) {
            sizeToDisplay /= 1048576.0d;
            unit = "Mo.";
        } else {
            sizeToDisplay /= 1024.0d;
            unit = "Ko.";
        }

        // The third argument is the store limit divided by 1024 * 1024, the same expression used
        // for the store-size error in the editor.
        docsTotalSizeLbl.setText(Messages.translate(
            "attachments.dialog.attached.totalSize",
            sizeToDisplay, unit, AttachmentsDocumentStore.MAX_STORE_SIZE / (1024 * 1024)));

        // A layout pass is needed because the new label text can change the label's wrapped
        // height.
        mainPanel.layout();
        updateDocsButtons();
    }

    /**
     * It reads the viewer's current selection, so any handler can call it without passing an
     * event.
     */
    private void updateDocsButtons() {
        // Buttons are enabled only while a row is selected; focus in and focus out events also
        // trigger this update.
        boolean someDocSelected =
            !docsTableViewer.getSelection().isEmpty();
        editBtn.setEnabled(someDocSelected);
        delBtn.setEnabled(someDocSelected);
        previewBtn.setEnabled(someDocSelected);
    }

    /**
     * Header click handler for the document table. It asks the comparator to switch to its column,
     * which reverses the direction when the same column is chosen again, then shows the new column
     * and direction in the table header and sorts again. The cast expects the event item to be the
     * TableColumn the listener was added to.
     */
    private class SortListener extends SelectionAdapter {
        @Nonnull
        private final DocViewerComparator.Column sortColumn;

        SortListener(@Nonnull DocViewerComparator.Column sortColumn) {
            assert sortColumn != null;
            this.sortColumn = sortColumn;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            DocViewerComparator cmp = (DocViewerComparator) docsTableViewer.getComparator();
            cmp.setSortColumn(sortColumn);

            Table table = docsTableViewer.getTable();
            // Reads ascending after setSortColumn so the header arrow shows the direction just
            // chosen.
            table.setSortDirection(cmp.ascending ? SWT.UP : SWT.DOWN);
            table.setSortColumn((TableColumn) selectionEvent.item);
            docsTableViewer.refresh();
        }
    }

    /**
     * Editor for one attachment. Without a document it adds a new file, taking the path from the
     * browse button or from a dropped defaultFile; with a document it only lets the category
     * change. The store work runs on a worker thread while a modal splash is shown, and the editor
     * closes only when that work succeeds.
     */
    private class EditDocumentDialog extends Dialog {
        public static final int EDIT_DIALOG_WIDTH = 550;

        public static final int EDIT_DIALOG_HEIGHT = 320;

        /**
         * If <code>null</code>, a new entry will be created, otherwise, this doc will be updated.
         */
        @Nullable
        private final AttachmentDocument doc;

        /**
         * Provided when a file is imported by drag&drop.
         */
        @Nullable
        private final Path defaultFile;

        /**
         * Present only in add mode; its text is the chosen file path, which isReady checks and
         * okPressed reads.
         */
        private CLabel addfileLabel = null;

        /**
         * Present only in edit mode; isReady treats a non-null value as meaning no file has to be
         * chosen.
         */
        private Label filenameLabel = null;

        private ComboViewer catViewer = null;

        /**
         * Modal wait window opened in okPressed and closed on the UI thread once the store work
         * finishes.
         */
        private Shell waitSplash = null;

        /**
         * Two-argument form used by the add and edit buttons; only the drop handler passes a file.
         */
        EditDocumentDialog(@Nonnull Shell parentShell, @Nullable AttachmentDocument doc) {
            this(parentShell, doc, null);
        }

        EditDocumentDialog(@Nonnull Shell parentShell, @Nullable AttachmentDocument doc, @Nullable Path defaultFile) {
            super(parentShell);
            this.doc = doc;
            this.defaultFile = defaultFile;
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(Messages.translate("attachments.dialog.title"));

            getParentShell().getSize();

            // Allows shrinking down to 350 by 250, while the editor starts at 550 by 320 at a
            // fixed screen position that the centring below replaces when it is enabled.
            newShell.setMinimumSize(350, 250);

            newShell.setBounds(
                85,
                200,
                EDIT_DIALOG_WIDTH,
                EDIT_DIALOG_HEIGHT);

            if (TaxmeConfig.getBoolean("centerPopups")) {
                DialogUtil.centerInCurrentMonitor(newShell);
            }
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // Neither button is the default one; OK takes the initial focus, and updateOKBtn
            // decides whether it is enabled.
            createButton(parent,
                IDialogConstants.CANCEL_ID,
                "Annuler",
                false);

            createButton(parent,
                IDialogConstants.OK_ID,
                "OK",
                false).setFocus();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            // Builds a three-column grid with two full-width groups, one for the file and one for
            // the category, followed by a notice line. Add mode shows an empty read-only path
            // field with a Browse button, while edit mode shows the stored original filename.
            Composite mainArea = new Composite(parent, SWT.NONE);
            mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            mainArea.setLayout(new GridLayout(3, false));

            Group fileGrp = new Group(mainArea, SWT.NONE);
            fileGrp.setLayout(new GridLayout(2, false));
            VdResources.setBoldFont(fileGrp);

            if (doc == null) {
                fileGrp.setText(Messages.translate("attachments.dialog.attached.editor.add"));

                addfileLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
                addfileLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
                // The path field is disabled and cannot be typed into; it only receives text from
                // the file chooser or from a dropped file.
                addfileLabel.setEnabled(false);

                Button browseBtn = new Button(fileGrp, SWT.PUSH);
                browseBtn.setText(Messages.translate("label.button.browse"));
                browseBtn.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {
                        FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
                        // One combined filter lists PDF files and the three image extensions
                        // together.
                        fileDlg.setFilterExtensions(new String[]{ "*.pdf;*.png;*.jpg;*.jpeg" });
                        fileDlg.setFilterNames(new String[]{ ".pdf, .png, .jpg, .jpeg" });

                        String filePath = fileDlg.open();
                        // A cancelled chooser returns null and leaves the current path unchanged.
                        if (filePath == null) {
                            return;
                        }
                        // updateOKBtn is called directly after setting the text, so the OK state
                        // does not depend on the label raising any event.
                        addfileLabel.setText(filePath);
                        updateOKBtn();
                    }
                });

                Label pdfLbl = new Label(fileGrp, SWT.NONE);
                pdfLbl.setText(Messages.translate("attachments.dialog.attached.editor.add.notice"));
                pdfLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
            } else {
                fileGrp.setText(Messages.translate("attachments.dialog.attached.editor.edit"));
                fileGrp.setLayout(new GridLayout(2, false));

                filenameLabel = new Label(fileGrp, SWT.NONE);
                filenameLabel.setText(Messages.translate("attachments.dialog.attached.editor.edit.filename"));

                CLabel filenameLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
                filenameLabel.setText(doc.getOrigFilename());
                filenameLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            }

            fileGrp.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

            Group catGrp = new Group(mainArea, SWT.NONE);
            catGrp.setLayout(new GridLayout(2, false));
            VdResources.setBoldFont(catGrp);
            catGrp.setText(Messages.translate("attachments.dialog.attached.editor.category"));

            catViewer = new ComboViewer(catGrp, SWT.READ_ONLY);
            catViewer.getControl().setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

            // LinkedHashSet keeps insertion order and drops repeats, so several required types
            // that map to one upload category give a single combo entry, with the placeholder
            // first.
            Set<Object> uploadCatogories = new LinkedHashSet<>();
            Object emptyChoice = new Object(); //Placeholder entry asking to choose a category
            // The placeholder is only offered when adding; an edit starts from the document's
            // current category.
            if (doc == null) {
                uploadCatogories.add(emptyChoice);
            }
            addCategoriesToDisplay(uploadCatogories);

            catViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    if (emptyChoice.equals(element)) {
                        return Messages.translate("attachments.dialog.attached.editor.category.choose");
                    }

                    // Every entry other than the placeholder comes from addCategoriesToDisplay and
                    // is an UploadedAttachmentCategory, so this cast holds for all inputs built
                    // here.
                    return Messages.translate(((UploadedAttachmentCategory)element).getKey());
                }
            });
            catViewer.setContentProvider(ArrayContentProvider.getInstance());
            catViewer.setInput(uploadCatogories);
            // In add mode the combo starts on the placeholder, so OK stays disabled until a real
            // category is picked.
            catViewer.setSelection(new StructuredSelection(doc != null ? doc.getCategory() : emptyChoice));

            catGrp.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

            CLabel noticeLbl = new CLabel(mainArea, SWT.NONE);
            noticeLbl.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
            // The 10 passed here is the same per-file limit given to the file size error in
            // okPressed, so the two values must change together.
            noticeLbl.setText(Messages.translate(
                "attachments.dialog.attached.editor.notice", 10L));

            // A single listener checks the OK state again whenever the path text or the combo text
            // changes.
            Listener changeListener = event -> updateOKBtn();
            if (addfileLabel != null) {
                addfileLabel.addListener(SWT.Modify, changeListener);
                // A dropped file fills in the path here; the OK state is settled later by
                // createContents.
                if (defaultFile != null) {
                    addfileLabel.setText(defaultFile.toString());
                }
            }
            catViewer.getCombo().addListener(SWT.Modify, changeListener);

            return mainArea;
        }

        /**
         * Maps the required document types of all groups to upload categories: the four "_1"
         * independent types to REVENU_INDEPENDENT_CTB1, the four "_2" ones to
         * REVENU_INDEPENDENT_CTB2, the three statement types to ETAT_TITRES and the lottery type
         * to LOTERIE. Any other type adds nothing, so when no type matches, the combo holds only
         * the placeholder, or nothing at all in edit mode.
         */
        private void addCategoriesToDisplay(Set<Object> uploadCatogories) {
            for (AttachmentCategoryGroup requiredCategory: categories) {
                for (AttachmentEntry requiredAttachment: requiredCategory.getDocs()) {
                    if (requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CTR_1) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CJT_1) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CTR_1) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CJT_1)) {
                            uploadCatogories.add(UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB1);
                    }
                    else if (requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CTR_2) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CJT_2) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CTR_2) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CJT_2)) {
                            uploadCatogories.add(UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB2);
                    }
                    else if (requiredAttachment.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_BANCAIRES) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_RUS164) ||
                        requiredAttachment.getDocType().equals(RequiredAttachmentType.TITRES_RELEVE_DA1)) {
                            uploadCatogories.add(UploadedAttachmentCategory.ETAT_TITRES);
                    }
                    else if (requiredAttachment.getDocType().equals(RequiredAttachmentType.TITRES_LOTTERY)) {
                        uploadCatogories.add(UploadedAttachmentCategory.LOTERIE);
                    }
                }
            }
        }

        @Override
        protected void okPressed() {
            // Checks again the same conditions that enable the button, so nothing is stored
            // without a category and, in add mode, without a path.
            if (!isReady()) {
                return;
            }

            IStructuredSelection selected = (IStructuredSelection)catViewer.getSelection();
            assert !selected.isEmpty();
            UploadedAttachmentCategory category = (UploadedAttachmentCategory) selected.getFirstElement();
            // Widget values are read here on the UI thread, because the worker thread below must
            // not touch SWT widgets.
            final String newFilePath = (doc == null) ? addfileLabel.getText() : null;

            // APPLICATION_MODAL blocks input to the other windows while the store call runs.
            waitSplash = new Shell(getShell(), SWT.APPLICATION_MODAL);
            Rectangle dialogBounds = getShell().getBounds();

            waitSplash.setLayout(new GridLayout(1, true));
            Label waitLbl = new Label(waitSplash, SWT.NONE);
            waitLbl.setText(Messages.translate("attachments.dialog.attached.editor.wait"));
            waitLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER)
                .grab(true, true).create());
            waitSplash.pack();

            Rectangle splashRect = waitSplash.getBounds();
            // Centres the splash over the editor. For example, with the editor at x 100 and width
            // 550 and a splash 150 wide, x = 100 + (550 - 150) / 2 = 300.
            int x = dialogBounds.x + (dialogBounds.width - splashRect.width) / 2;
            int y = dialogBounds.y + (dialogBounds.height - splashRect.height) / 2;
            waitSplash.setLocation(x, y);

            waitSplash.open();

            // Each press gets its own single-thread executor for the store call; the shutdown
            // below lets that one task finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Callable<Void>() {
                // These are fields rather than locals so the asyncExec lambda can read values
                // assigned after it was built; only this task's thread writes them before posting
                // the lambda.
                private String error = null;

                private Object[] errorArgs = null;

                @Nullable
                @Override
                public Void call() throws Exception {
                    final boolean newFile = (doc == null);
                    try {
                        if (newFile) {
                            assert newFilePath != null
                                && !newFilePath.isEmpty();

                            // Uses the widget text read on the UI thread before the dialog
                            // handed off to the executor.
                            Path newDocumentPath = Paths.get(newFilePath);
                            LOG.debug("Creating new entry:\n\tPath: {}\n\tCategory: {}", newDocumentPath, category);

                            try {
                                // Both add and update pass an empty description.
                                documentStore.addFile(newDocumentPath, category, "");
                            } catch (DocSizeLimitExceededException ignored) {
                                error = "attachments.dialog.attached.editor.add.error.fileSize";
                                errorArgs = new Object[] { 10L };
                            } catch (StoreSizeLimitExceededException ignored) {
                                error = "attachments.dialog.attached.editor.add.error.storeSize";
                                // The store limit is shown divided by 1024 * 1024, in the same way
                                // as in the total size label.
                                errorArgs = new Object[] { AttachmentsDocumentStore.MAX_STORE_SIZE / (1024 * 1024) };
                            } catch (UnsupportedDocFormatException e) {
                                LOG.error("Failed to interpret provided document (worng format).", e);
                                error = "attachments.dialog.attached.editor.add.error.format";
                            } catch (DocAlreadyStoredException ignored) {
                                error = "attachments.dialog.attached.editor.add.error.duplicate";
                            }
                        } else {
                            LOG.debug("Updating existing entry: {}\n\tNew category: {}", doc, category, doc);
                            // Only the document, the new category and an empty description are
                            // passed; no new file path is given.
                            documentStore.update(doc, category, "");
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to store provided document.", e);
                        error = "attachments.dialog.attached.editor.add.error.io";
                    }

                    // Back on the UI thread, the splash is closed in every case. Then either an
                    // error is shown and the editor stays open for another try, or the editor
                    // closes through the inherited okPressed.
                    Display.getDefault().asyncExec(() -> {
                        waitSplash.close();
                        if (error != null) {
                            DialogUtil.showErrorDialog(getShell(), error, errorArgs);
                        } else {
                            // The qualified super call reaches Dialog.okPressed, because a plain
                            // okPressed here would run this override again and start the store
                            // work a second time.
                            EditDocumentDialog.super.okPressed();
                        }
                    });
                    return null;
                }
            });
            // This does not wait for the task: okPressed returns at once and the UI keeps running
            // while the task works.
            executor.shutdown();
        }

        @Override
        protected Control createContents(Composite parent) {
            // updateOKBtn must run after super.createContents, because the OK button only exists
            // once the button bar is built; calling it from createDialogArea would find no button.
            Control ctrl = super.createContents(parent);
            updateOKBtn();

            return ctrl;
        }

        /**
         * Ready when a real category, not the placeholder, is selected and, in add mode, the path
         * text is non-empty; edit mode only needs the category.
         */
        boolean isReady() {
            IStructuredSelection selected = (IStructuredSelection)catViewer.getSelection();
            if (selected.isEmpty()) {
                return false;
            }

            Object value = selected.getFirstElement();
            if (!(value instanceof UploadedAttachmentCategory)) {
                return false;
            }

            if (filenameLabel != null) {
                return true;
            }

            boolean ready = false;
            if (addfileLabel != null) {
                String path = addfileLabel.getText();
                ready = (path != null) && !path.isEmpty();
            }

            return ready;
        }

        void updateOKBtn() {
            getButton(IDialogConstants.OK_ID).setEnabled(isReady());
        }
    }

    /**
     * Orders AttachmentDocument rows by one of three columns through a locale collator, and flips
     * the sign of the result for descending order. It starts on the category column in ascending
     * order.
     */
    private static class DocViewerComparator extends ViewerComparator {
        private final Collator collator;

        private boolean ascending;

        @Nonnull
        private Column sortColumn;

        DocViewerComparator() {
            super();
            collator = Collator.getInstance(VdConstants.DEFAULT_LOCALE);
            ascending = true;
            sortColumn = Column.CATEGORY;
        }

        /**
         * Choosing the current column again flips the direction, while choosing a different column
         * keeps the current direction. For example, from CATEGORY ascending, CATEGORY again gives
         * descending, and ORIGFILENAME after that stays descending.
         */
        void setSortColumn(@Nonnull Column sortColumn) {
            if (this.sortColumn == sortColumn) {
                ascending  = !ascending;
            }
            this.sortColumn = sortColumn;
        }

        @Nonnull
        public Column getSortColumn() {
            return sortColumn;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            AttachmentDocument doc1 = (AttachmentDocument) e1;
            AttachmentDocument doc2 = (AttachmentDocument) e2;

            int res;
            switch (sortColumn) {
                case CATEGORY:
                    // The category order compares the text of each category's sort order value
                    // through the collator, not the translated names shown in the column.
                    res = collator.compare(
                        String.valueOf(doc1.getCategory().getSortOrder()),
                        String.valueOf(doc2.getCategory().getSortOrder()));
                    break;
                case DESCRIPTION:
                    res = collator.compare(doc1.getDescription(), doc2.getDescription());
                    break;
                case ORIGFILENAME:
                    res = collator.compare(doc1.getOrigFilename(), doc2.getOrigFilename());
                    break;
                default:
                    // Only reached if Column gets a value that has no case here.
                    throw new AssertionError("Unknown enum member: " + sortColumn);
            }

            // Negating the result reverses the order for descending; a tie of 0 stays 0.
            return ascending ? res : -res;
        }

        enum Column {
            CATEGORY,
            DESCRIPTION,
            ORIGFILENAME
        }
    }

    /**
     * Meaningful once open has returned: true only when the OK path completed.
     */
    public boolean isUploadEnabled() {
        return uploadEnabled;
    }
}
