/*
 * Shows the supporting documents a tax filing needs, grouped by category, and lets the user manage
 * the PDF attachments held in an FSDocumentStore. The dialog stacks two panes in a vertical sash:
 * the required-documents list with an optional confirmation checkbox and a print button, then
 * (unless releaseMode is PRINT) a sortable table of stored attachments with add, edit, preview and
 * delete buttons and a file drop target. Each change goes through the store and then
 * reloadStoreIndex, which re-reads the index into the table, button states and total-size label.
 * EditDocumentDialog writes to the store on a worker thread behind a modal splash and reports back
 * on the UI thread. okPressed blocks closing until the release-mode rules are met.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocument;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocumentsByCategory;
import ch.fendenix.tax.ge.pm.justificatifs.UploadedDocumentType;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pm.utils.GeConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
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
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The releaseMode passed in decides which parts are built and which checks okPressed enforces;
 * null means the dialog is only for viewing and editing, with a single OK button and no checks.
 */
public class UserDocumentsDialog extends Dialog {

    private static final Logger LOG = LoggerFactory.getLogger(UserDocumentsDialog.class);

    /**
     * Passed to Text.setTextLimit in EditDocumentDialog, so a description typed there can have at
     * most 50 characters.
     */
    private static final int DESCRIPTION_MAX_LENGTH = 50;

    /**
     * All reads and writes of attachments go through this store; the table is refilled from
     * getIndex() after every change instead of being edited in place.
     */
    private final FSDocumentStore documentStore;
    /**
     * May be empty; then a placeholder label is shown, the print button is disabled, no
     * confirmation checkbox is built and checkOneAttachmentPresent always passes.
     */
    private final List<RequiredDocumentsByCategory> requiredDocumentsByCategory;
    /**
     * Null for plain viewing; PRINT hides the attachments pane; DEPOT also requires at least one
     * attachment before OK is accepted.
     */
    private final ReleaseMode releaseMode;

    // controls
    private Composite mainPanel = null;
    /**
     * Built only when categories exist and releaseMode is non-null, so okPressed must check
     * confirmUploadBtn for null before using either field.
     */
    private Composite confirmUploadPanel = null;
    private Button confirmUploadBtn = null;
    /**
     * Stays null when releaseMode is PRINT, as do the three buttons and docsTotalSizeLbl, because
     * createDialogArea returns before building the lower pane.
     */
    private TableViewer docsTableViewer = null;
    private Button editBtn = null;
    private Button delBtn = null;
    private Button previewBtn = null;
    private Label docsTotalSizeLbl = null;

    /**
     * parentShell and releaseMode may be null; a null store or category list fails at once with
     * NullPointerException instead of later during widget construction.
     */
    public UserDocumentsDialog(
            @Nullable Shell parentShell,
            @Nonnull FSDocumentStore documentStore,
            @Nonnull List<RequiredDocumentsByCategory> categories,
            @Nullable ReleaseMode releaseMode) {

        super(parentShell);

        Objects.requireNonNull(documentStore, "Document store cannot be null.");
        Objects.requireNonNull(categories, "Resolved categories list cannot be null.");
        this.documentStore = documentStore;
        this.requiredDocumentsByCategory = categories;
        this.releaseMode = releaseMode;
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);

        newShell.setText(Messages.translate("documents.dialog.title"));

        // The same value is used as both minimum and initial size, so the window opens at 800 by
        // 800 and can only be enlarged.
        int windowsWidth = 800;
        int windowsHeight = 800;
        newShell.setMinimumSize(windowsWidth, windowsHeight);
        newShell.setSize(windowsWidth, windowsHeight);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        mainArea.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(1)
                        .equalWidth(true)
                        .create());

        SashForm sash = new SashForm(mainArea, SWT.VERTICAL);
        // The gray background is what shows between the two sash panes.
        sash.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        sash.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // ----

        Composite resolvedCatPanel = new Composite(sash, SWT.NONE);
        resolvedCatPanel.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(1)
                        .equalWidth(true)
                        .create());
        resolvedCatPanel.setLayoutData(
                GridDataFactory.fillDefaults()
                        .create());

        ScrolledComposite scrollPanel = new ScrolledComposite(resolvedCatPanel, SWT.V_SCROLL | SWT.BORDER);
        // minSize(-1, 100) keeps the scrolled list at least 100 pixels tall while leaving the
        // width to the layout; the Activate listener gives it focus so mouse-wheel scrolling
        // reaches it.
        scrollPanel.setLayoutData(GridDataFactory.fillDefaults().minSize(-1, 100).grab(true, true).indent(0, 5).create());
        scrollPanel.addListener(SWT.Activate, e -> scrollPanel.setFocus());

        Composite resolvedCatTablePanel = new Composite(scrollPanel, SWT.NONE);
        // The content composite must be set as the ScrolledComposite's content; its size is
        // recomputed in the resize listener below.
        scrollPanel.setContent(resolvedCatTablePanel);

        resolvedCatTablePanel.setLayout(
                GridLayoutFactory.swtDefaults()
                        .numColumns(1)
                        .spacing(0, 0)
                        .equalWidth(false)
                        .margins(0, 0)
                        .create());
        resolvedCatTablePanel.setLayoutData(
                GridDataFactory.fillDefaults()
                        .grab(true, true)
                        .create());

        // This factory is mutated in the loop (indent), so headers after the first are created
        // with a different vertical indent than the first.
        GridDataFactory categoryHeaderGdFty = GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.BOTTOM)
                .grab(true, true);
        GridDataFactory cellGdFty = GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false);

        // Each category adds two rows to the single-column panel: a header cell with its label,
        // then a gray-bordered panel holding one striped row per document.
        for (RequiredDocumentsByCategory category : requiredDocumentsByCategory) {

            Composite catRowCell = new Composite(resolvedCatTablePanel, SWT.NONE);

            // ROOT_LEVEL categories keep the panel background; deeper levels are drawn on white.
            Color categoryRowColor = category.getLevel() == RequiredDocumentsByCategory.ROOT_LEVEL ?
                    catRowCell.getBackground() :
                    GeResources.Color.WHITE.get();

            catRowCell.setLayout(new GridLayout());
            catRowCell.setLayoutData(cellGdFty.create());
            catRowCell.setBackground(categoryRowColor);

            Label catLbl = new Label(catRowCell, SWT.NONE);
            catLbl.setText(category.getLabel());

            catLbl.setFont(GeResources.Font.CATEGORY_HEADER.get());
            catLbl.setLayoutData(categoryHeaderGdFty.create());
            catLbl.setBackground(categoryRowColor);

            // GridDataFactory.indent changes the shared factory, so the first header has no
            // vertical indent and every later one gets a 1-pixel indent.
            categoryHeaderGdFty.indent(0, 1);

            Composite docsPanel = new Composite(resolvedCatTablePanel, SWT.NONE);
            docsPanel.setLayout(
                    GridLayoutFactory.swtDefaults()
                            .numColumns(1)
                            .margins(0, 0)
                            .equalWidth(false)
                            .extendedMargins(0, 0, 0, 0)
                            .spacing(1, 1)
                            .create());
            docsPanel.setLayoutData(
                    GridDataFactory.fillDefaults()
                            .grab(true, false)
                            .create());
            // With 1-pixel spacing between rows, this gray background shows through as thin
            // separator lines between document rows.
            docsPanel.setBackground(GeResources.Color.GRAY_BORDER.get());

            // copy() is needed so that tweaks to this factory cannot leak into cellGdFty, which
            // the category header cells also use.
            GridDataFactory docGdfFty = cellGdFty.copy().grab(true, false);

            // Reset per category, so each category's first document row always uses the ODD_ROW
            // color; with three documents the rows go odd, even, odd.
            boolean odd = true;
            for (RequiredDocument doc : category.getDocs()) {

                Composite docRowCell = new Composite(docsPanel, SWT.NONE);
                docRowCell.setLayout(new GridLayout());
                docRowCell.setLayoutData(docGdfFty.create());
                docRowCell.setBackground(odd ? GeResources.Color.ODD_ROW.get() : GeResources.Color.EVEN_ROW.get());

                // SWT.WRAP together with fill alignment and the width-based size recomputation
                // below lets long document labels wrap instead of widening the dialog.
                Label docLbl = new Label(docRowCell, SWT.WRAP);
                docLbl.setBackground(odd ? GeResources.Color.ODD_ROW.get() : GeResources.Color.EVEN_ROW.get());
                docLbl.setLayoutData(
                        GridDataFactory.swtDefaults()
                                .indent(5, 0)
                                .align(SWT.FILL, SWT.TOP)
                                .grab(true, true)
                                .create());
                docLbl.setText(doc.getLabel());
                docLbl.setFont(GeResources.Font.DOCUMENT_LABEL.get());

                odd = !odd;
            }
        }

        if (requiredDocumentsByCategory.isEmpty()) {
            Label noResolvedDocsLbl = new Label(resolvedCatTablePanel, SWT.NONE);
            noResolvedDocsLbl.setText(Messages.translate("documents.dialog.resolvedCat.none"));
            noResolvedDocsLbl.setFont(GeResources.Font.EMPTY_TABLE_LABEL.get());
            noResolvedDocsLbl.setLayoutData(
                    GridDataFactory.swtDefaults()
                            .align(SWT.CENTER, SWT.CENTER)
                            .grab(true, true)
                            .create());
        }

        // Expanding both ways stretches the content to the viewport; the minimum size then decides
        // when the vertical scrollbar appears.
        scrollPanel.setExpandVertical(true);
        scrollPanel.setExpandHorizontal(true);
        scrollPanel.setMinSize(-1, 200);
        scrollPanel.addControlListener(
                new ControlAdapter() {
                    @Override
                    public void controlResized(ControlEvent e) {
                        // Recomputing the content height for the current client width makes
                        // wrapped labels report their real height; without it, a narrowed window
                        // would cut off rows instead of scrolling.
                        Rectangle r = scrollPanel.getClientArea();
                        scrollPanel.setMinSize(resolvedCatTablePanel.computeSize(r.width, SWT.DEFAULT));
                    }
                }
        );

        // The confirmation panel exists only when there is something to confirm and the dialog is
        // used for a release, PRINT included.
        if (!requiredDocumentsByCategory.isEmpty() && releaseMode != null) {

            confirmUploadPanel = new Group(resolvedCatPanel, SWT.NONE);
            confirmUploadPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            confirmUploadPanel.setLayout(new GridLayout(3, false));

            // Saved so the checkbox listener can undo the REQUIRED_FIELD highlight that okPressed
            // paints on this panel and its children.
            Color initialBackground = confirmUploadPanel.getBackground();

            Image warnIcon = Display.getCurrent().getSystemImage(SWT.ICON_WARNING);
            // The system warning icon is owned by the display and must not be disposed, so a
            // scaled 32x32 copy is made; that copy is a new Image and is disposed with the dialog
            // shell below.
            Image img = new Image(Display.getCurrent(), warnIcon.getImageData().scaledTo(32, 32));
            getShell().addDisposeListener(
                    disposeEvent -> img.dispose()
            );

            Label confirmUploadIconLbl = new Label(confirmUploadPanel, SWT.WRAP);
            confirmUploadIconLbl.setImage(img);

            confirmUploadBtn = new Button(confirmUploadPanel, SWT.CHECK | SWT.WRAP);
            confirmUploadBtn.setText(Messages.translate("documents.dialog.resolvedCat.confirm"));
            confirmUploadBtn.addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent selectionEvent) {
                            // Any click on the checkbox, checking or unchecking, clears the
                            // highlight; okPressed paints it again if OK is pressed while
                            // unchecked.
                            confirmUploadPanel.setBackground(initialBackground);
                            for (Control ctrl : confirmUploadPanel.getChildren()) {
                                ctrl.setBackground(initialBackground);
                            }
                        }
                    }
            );

            // minimumHeight 200 reserves space for the wrapped confirmation text.
            GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
            layoutData.minimumHeight = 200;
            confirmUploadBtn.setLayoutData(layoutData);
        }

        Button resolvedCatPrintBtn = new Button(resolvedCatPanel, SWT.PUSH);
        resolvedCatPrintBtn.setLayoutData(
                GridDataFactory.swtDefaults()
                        .align(SWT.RIGHT, SWT.CENTER)
                        .indent(0, 5)
                        .create());
        resolvedCatPrintBtn.setText(Messages.translate("documents.dialog.resolvedCat.print"));
        resolvedCatPrintBtn.setToolTipText(Messages.translate("documents.dialog.resolvedCat.print.tooltip"));
        resolvedCatPrintBtn.setImage(GeResources.Icon.DOC_PRINT.get());
        resolvedCatPrintBtn.addSelectionListener(
                new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {

                        // We print only "Justificatifs#" form.
                        PrintRequest request = PrintUtilCD.newPrintRequest()
                                .withConfiguration(GeConstants.newPrintConfiguration())
                                .withExpertKeys(new String[]{"Justificatifs#"});
                        // PrintUtilCD builds and prints the selected form independently of this
                        // dialog's state.
                        PrintUtilCD.printForms(request);
                    }
                });
        // Printing is disabled when no required documents were resolved, since there is nothing to
        // list.
        resolvedCatPrintBtn.setEnabled(!requiredDocumentsByCategory.isEmpty());

        // Kept so reloadStoreIndex can relayout the whole area after the total-size label text
        // changes.
        mainPanel = mainArea;

        // ----

        if (releaseMode == ReleaseMode.PRINT) {
            // In PRINT mode the sash holds only the upper pane, and the table, buttons and size
            // label are never created, so nothing below may run.
            return mainArea;
        }

        Composite docsPanel = new Composite(sash, SWT.NONE);
        docsPanel.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(1)
                        .equalWidth(true)
                        .create());
        docsPanel.setLayoutData(
                GridDataFactory.fillDefaults()
                        .create());

        Composite docsLblPanel = new Composite(docsPanel, SWT.NONE);
        docsLblPanel.setLayout(new GridLayout(2, false));

        Label docsLbl = new Label(docsLblPanel, SWT.LEFT);
        GridDataFactory docsLblGdFty = GridDataFactory
                .swtDefaults()
                .align(SWT.CENTER, SWT.CENTER);
        docsLbl.setText(Messages.translate("documents.dialog.attached"));
        docsLbl.setFont(GeResources.Font.DIALOG_TITLE.get());
        docsLbl.setLayoutData(docsLblGdFty.create());

        Label docsInfoLbl = new Label(docsLblPanel, SWT.LEFT);
        docsInfoLbl.setText(Messages.translate("documents.dialog.attached.info"));
        docsInfoLbl.setLayoutData(docsLblGdFty.create());

        Composite docsTablePanel = new Composite(docsPanel, SWT.NONE);
        docsTablePanel.setLayout(
                new GridLayout(1, true));
        docsTablePanel.setLayoutData(
                GridDataFactory.fillDefaults()
                        .minSize(-1, 200)
                        .grab(true, true)
                        .indent(0, 0)
                        .create());

        // Rows are UploadedDocument objects from the store index; each column's label provider
        // casts its element back to that type.
        docsTableViewer = new TableViewer(docsTablePanel,
                SWT.BORDER |
                        SWT.FULL_SELECTION |
                        SWT.V_SCROLL);
        docsTableViewer.getControl()
                .setLayoutData(
                        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        TableViewerColumn catColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);
        TableColumn catColumn = catColumnViewer.getColumn();
        catColumn.setText(Messages.translate("documents.dialog.attached.category"));
        catColumnViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                UploadedDocument doc = (UploadedDocument) element;
                // The category column shows the translated key, the same text DocViewerComparator
                // sorts by, so the displayed order matches the sort.
                return Messages.translate(doc.getCategory().getKey());
            }
        });

        TableViewerColumn descColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);
        TableColumn descColumn = descColumnViewer.getColumn();
        descColumn.setText(Messages.translate("documents.dialog.attached.description"));
        descColumnViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                UploadedDocument doc = (UploadedDocument) element;
                return doc.getDescription();
            }
        });

        TableViewerColumn filenameColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);
        TableColumn filenameColumn = filenameColumnViewer.getColumn();
        filenameColumn.setText(Messages.translate("documents.dialog.attached.filename"));
        filenameColumnViewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                UploadedDocument doc = (UploadedDocument) element;
                return doc.getOrigFilename();
            }
        });

        docsTableViewer.getTable().setHeaderVisible(true);
        docsTableViewer.getTable().setLinesVisible(true);

        docsTableViewer.setContentProvider(ArrayContentProvider.getInstance());

        // Only one comparator instance exists; SortListener reads it back from the viewer and
        // changes its column and direction in place.
        DocViewerComparator comparator = new DocViewerComparator();
        docsTableViewer.setComparator(comparator);

        // This initial input is replaced again by reloadStoreIndex at the end of this method.
        List<UploadedDocument> docs = documentStore.getIndex().getDocs();
        docsTableViewer.setInput(docs);

        // Clicking a header sorts by that column; clicking the same header again reverses the
        // direction.
        catColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.CATEGORY));
        catColumn.setWidth(170);

        descColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.DESCRIPTION));
        descColumn.setWidth(250);

        filenameColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.ORIGFILENAME));
        filenameColumn.setWidth(200);

        Composite docsTableBtnPanel = new Composite(docsTablePanel, SWT.NONE);
        docsTableBtnPanel.setLayout(new RowLayout(SWT.HORIZONTAL));

        Button addBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        addBtn.setImage(GeResources.Icon.DOC_ADD.get());
        addBtn.setToolTipText(Messages.translate("documents.dialog.attached.add"));
        // RowData fixes each icon button at 56 by 32 pixels so the four buttons line up with the
        // same size.
        addBtn.setLayoutData(new RowData(56, 32));
        addBtn.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {

                        // Counts the documents stored now, so with ten attachments the add dialog
                        // is not opened and the error message is shown with 10 as its argument.
                        if (documentStore.getIndex().getDocs().size() >= 10) {
                            DialogUtil.showErrorDialog("documents.dialog.error.maxFileCount", 10);
                            return;
                        }
                        // Dialog.open blocks until the edit dialog closes, so reloadStoreIndex
                        // sees whatever the dialog stored; it also runs after a cancel, which
                        // simply reloads the same index.
                        new EditDocumentDialog(getShell(), null).open();
                        reloadStoreIndex();
                    }
                });

        editBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        editBtn.setImage(GeResources.Icon.DOC_EDIT.get());
        editBtn.setToolTipText(Messages.translate("documents.dialog.attached.edit"));
        editBtn.setLayoutData(new RowData(56, 32));
        editBtn.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {

                        // The button is enabled only while a row is selected (updateDocsButtons),
                        // which the assert relies on; assertions are only checked when enabled on
                        // the JVM.
                        IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
                        assert !selected.isEmpty();

                        UploadedDocument doc = (UploadedDocument) selected.getFirstElement();
                        // Passing the selected document puts EditDocumentDialog in edit mode: the
                        // file stays the same and only category and description can change.
                        new EditDocumentDialog(getShell(), doc).open();
                        reloadStoreIndex();
                    }
                });

        previewBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        previewBtn.setImage(GeResources.Icon.DOC_PREVIEW.get());
        previewBtn.setToolTipText(Messages.translate("documents.dialog.attached.preview"));
        previewBtn.setLayoutData(new RowData(56, 32));
        previewBtn.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {
                        previewFile((IStructuredSelection) docsTableViewer.getSelection());
                    }
                });

        delBtn = new Button(docsTableBtnPanel, SWT.PUSH);
        delBtn.setImage(GeResources.Icon.DOC_DELETE.get());
        delBtn.setToolTipText(Messages.translate("documents.dialog.attached.delete"));
        delBtn.setLayoutData(new RowData(56, 32));
        delBtn.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent selectionEvent) {

                        IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
                        assert !selected.isEmpty();

                        final UploadedDocument doc = (UploadedDocument) selected.getFirstElement();
                        // The confirmation text is filled with the document's description; a No
                        // answer skips the removal but the index is still reloaded below.
                        if (DialogUtil.showConfirmDialog(
                                getShell(), "documents.dialog.attached.delete.confirm", doc.getDescription())) {

                            try {
                                LOG.debug("Deleting: {}", doc);
                                documentStore.remove(doc);

                            } catch (IOException e) {
                                LOG.error("Cannot delete attachment.", e);
                                DialogUtil.showErrorDialog(
                                        getShell(), "documents.dialog.attached.delete.error");
                            }
                        }
                        reloadStoreIndex();
                    }
                });

        docsTableBtnPanel.setLayoutData(
                GridDataFactory.swtDefaults()
                        .align(SWT.CENTER, SWT.CENTER)
                        .create());

        // Called once before any selection exists, so edit, delete and preview start disabled.
        updateDocsButtons();

        Listener docsSelListener = event -> updateDocsButtons();
        Control ctrl = docsTableViewer.getControl();
        ctrl.addListener(SWT.Selection, docsSelListener);
        ctrl.addListener(SWT.FocusIn, docsSelListener);
        ctrl.addListener(SWT.FocusOut, docsSelListener);

        // Double-clicking a row previews it, the same as the preview button.
        docsTableViewer.addDoubleClickListener(event -> previewFile((IStructuredSelection) event.getSelection()));

        // Added to mainArea, below the sash, so the size stays visible whatever the sash position;
        // it must exist before reloadStoreIndex sets its text.
        docsTotalSizeLbl = new Label(mainArea, SWT.NONE);

        // Fills the table and the size label from the store for the first time.
        reloadStoreIndex();

        // ----

        DropTarget dropTarget =
                new DropTarget(docsTableViewer.getTable(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        // Only file lists are accepted as drop data, so text or other transfer types dropped on
        // the table are not delivered to this listener.
        dropTarget.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dropTarget.addDropListener(
                new DropTargetAdapter() {
                    @Override
                    public void drop(DropTargetEvent dropTargetEvent) {

                        FileTransfer ft = FileTransfer.getInstance();
                        if (ft.isSupportedType(dropTargetEvent.currentDataType)) {

                            // Only the first dropped file is used; the others in a multi-file drop
                            // are ignored.
                            final String[] fileList = (String[]) dropTargetEvent.data;
                            if (fileList != null && fileList.length > 0) {
                                try {

                                    Path filePath = Paths.get(fileList[0]);
                                    // The dropped path is passed as defaultFile, so the add dialog
                                    // opens with the file field filled in and the user still
                                    // chooses category and description.
                                    new EditDocumentDialog(getShell(), null, filePath).open();
                                    reloadStoreIndex();
                                    // Returning here keeps the drop detail as set by the platform;
                                    // every failing branch falls through to DROP_NONE instead.
                                    return;
                                } catch (InvalidPathException e) {
                                    LOG.error("Ignoring invalid file path.", e);
                                }
                            }
                        }
                        // DROP_NONE tells the drag source that nothing was accepted, for an
                        // unsupported type, an empty list or an invalid path.
                        dropTargetEvent.detail = DND.DROP_NONE;
                    }

                    @Override
                    public void dragEnter(DropTargetEvent dropTargetEvent) {

                        // Turning the platform default operation into COPY means a plain drag
                        // without modifier keys is accepted as a copy.
                        if (dropTargetEvent.detail == DND.DROP_DEFAULT) {
                            dropTargetEvent.detail = DND.DROP_COPY;
                        }
                    }
                });

        // Gives the required-documents pane 3/5 and the attachments pane 2/5 of the sash height.
        sash.setWeights(new int[]{3, 2});
        mainArea.pack();

        return mainArea;
    }

    /**
     * An empty selection is ignored, which happens with a double-click on empty space; a null
     * selection is a caller error caught only by the assert.
     */
    private void previewFile(IStructuredSelection selection) {

        assert selection != null;
        if (selection.isEmpty()) {
            return;
        }

        UploadedDocument doc = (UploadedDocument) selection.getFirstElement();
        LOG.debug("Previewing: {}", doc);

        try {
            // The reader opens a temporary copy, not the stored file at doc.getPath();
            // deleteOnExit removes each copy when the JVM exits, so repeated previews leave files
            // until then.
            Path tmpFile = Files.createTempFile("getax_pj_preview_", ".pdf");
            tmpFile.toFile().deleteOnExit();

            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // target file, and Files.copy would otherwise fail.
            Files.copy(doc.getPath(), tmpFile, StandardCopyOption.REPLACE_EXISTING);

            // A false return from the launcher is reported in its own message, separate from an IO
            // failure while making the copy.
            if (!LaunchUtil.launchPdfReader(tmpFile.toString())) {
                DialogUtil.showErrorDialog(getShell(), "message.acroread.failed");
            }
        } catch (IOException e) {
            LOG.error("Failed to create temporary preview file.", e);
            DialogUtil.showErrorDialog(getShell(), "documents.dialog.attached.preview.error");
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // In release mode there is no default button and focus starts on Cancel, so pressing Enter
        // does not start the release checks; in view mode the single OK is the default.
        if (releaseMode != null) {
            createButton(parent, IDialogConstants.OK_ID, Messages.translate("documents.dialog.continue"), false);
            createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false)
                    .setFocus();
        } else {
            createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), true)
                    .setFocus();
        }
    }

    @Override
    protected void okPressed() {

        if (releaseMode != null) {
            // Missing attachments block only DEPOT; other release modes skip to the confirmation
            // check.
            boolean oneAttachmentPresent = checkOneAttachmentPresent();
            if (!oneAttachmentPresent && releaseMode == ReleaseMode.DEPOT) {
                DialogUtil.showErrorDialog(getShell(), "documents.dialog.attachments.missing.error");
                return;
            }

            // A null checkbox means none was built, so only a dialog that shows it requires it to
            // be checked; an unchecked box is highlighted with the required-field color until
            // clicked.
            if (confirmUploadBtn != null && !confirmUploadBtn.getSelection()) {
                DialogUtil.showErrorDialog(getShell(), "documents.dialog.resolvedCat.confirm.error");
                confirmUploadPanel.setBackground(GeResources.Color.REQUIRED_FIELD.get());
                for (Control ctrl : confirmUploadPanel.getChildren()) {
                    ctrl.setBackground(GeResources.Color.REQUIRED_FIELD.get());
                }
                return;
            }
        }

        // Reached only when every check passed or releaseMode is null; this closes the dialog with
        // OK_ID.
        super.okPressed();
    }

    // ---

    private void reloadStoreIndex() {

        // Reads a fresh index from the store each time, so table rows, buttons and total size all
        // reflect the same snapshot.
        FSDocumentStore.Index index = documentStore.getIndex();
        docsTableViewer.setInput(index.getDocs());
        updateDocsButtons();

        // Bytes are shown in Mo from 1,048,576 upward and in Ko below: 2,621,440 bytes becomes 2.5
        // Mo and 512,000 bytes becomes 500 Ko.
        double sizeToDisplay = index.getTotalSize();
        String unit;

        if (sizeToDisplay >= 1_048_576) {
            sizeToDisplay = sizeToDisplay / 1_048_576;
            unit = "Mo";
        } else {
            sizeToDisplay = sizeToDisplay / 1024;
            unit = "Ko";
        }
        // The message also receives 100 and 10, the same values used with the store-size error and
        // the file-count check in this class.
        docsTotalSizeLbl.setText(Messages.translate("documents.dialog.attached.totalSize", sizeToDisplay, unit,
                100L, 10));
        // The new label text can change its width, so the layout is redone to fit it.
        mainPanel.layout();
    }

    /**
     * Edit, delete and preview all act on the first selected row, so they are enabled and disabled
     * together.
     */
    private void updateDocsButtons() {

        // The buttons require a selected document. FocusIn and FocusOut are listened to as well as
        // selection, and only refresh this state.
        boolean someDocSelected = !docsTableViewer.getSelection().isEmpty();
        editBtn.setEnabled(someDocSelected);
        delBtn.setEnabled(someDocSelected);
        previewBtn.setEnabled(someDocSelected);
    }

    /**
     * Returns true when no required documents were resolved, and otherwise true only if the store
     * holds at least one attachment of any category; document categories are not matched against
     * requirements.
     */
    private boolean checkOneAttachmentPresent() {
        final List<UploadedDocument> uploadedDocs = documentStore.getIndex().getDocs();
        if (requiredDocumentsByCategory.size() > 0) {
            return uploadedDocs.size() != 0;
        }

        // no required documents, so nothing to check
        return true;
    }


    // ---

    private static class DocViewerComparator extends ViewerComparator {

        /**
         * Orders table rows by one of three text columns; the collator follows the default locale,
         * so accented names sort by language rules instead of raw character codes.
         */
        private final Collator collator = Collator.getInstance(GeConstants.DEFAULT_LOCALE);
        private boolean ascending = true;
        @Nonnull
        private Column sortColumn = Column.CATEGORY;

        /**
         * Choosing the column already sorted on flips the direction; choosing another column keeps
         * the current direction, so after a descending category sort, clicking description also
         * sorts descending.
         */
        void setSortColumn(@Nonnull Column sortColumn) {
            if (this.sortColumn == sortColumn) {
                ascending = !ascending;
            }
            this.sortColumn = sortColumn;
        }

        @Nonnull
        public Column getSortColumn() {
            return sortColumn;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {

            UploadedDocument doc1 = (UploadedDocument) e1;
            UploadedDocument doc2 = (UploadedDocument) e2;

            int res;
            // Each case compares the same text the matching column displays; the default throws
            // only if a new Column member is added without a case here.
            switch (sortColumn) {
                case CATEGORY:
                    res = collator.compare(
                            Messages.translate(doc1.getCategory().getKey()),
                            Messages.translate(doc2.getCategory().getKey()));
                    break;
                case DESCRIPTION:
                    res = collator.compare(doc1.getDescription(), doc2.getDescription());
                    break;
                case ORIGFILENAME:
                    res = collator.compare(doc1.getOrigFilename(), doc2.getOrigFilename());
                    break;
                default:
                    throw new AssertionError("Unknown enum member: " + sortColumn);
            }

            // Negating the result reverses the order for a descending sort without a second
            // comparison.
            return ascending ? res : -res;
        }

        enum Column {
            CATEGORY,
            DESCRIPTION,
            ORIGFILENAME
        }
    }

    // ---

    private class SortListener extends SelectionAdapter {

        /**
         * Each table column gets its own listener bound to one Column value; the listener changes
         * the viewer's shared comparator, updates the header arrow and re-sorts.
         */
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
            // The arrow direction is read after setSortColumn, so it shows the direction just
            // chosen.
            table.setSortDirection(cmp.ascending ? SWT.UP : SWT.DOWN);
            table.setSortColumn((TableColumn) selectionEvent.item);

            // refresh re-sorts the rows through the updated comparator; nothing else would trigger
            // a new sort.
            docsTableViewer.refresh();
        }
    }

    // ---

    private class EditDocumentDialog extends Dialog {

        /**
         * Null doc means add mode, with a file chooser, an empty category choice and no
         * description; a non-null doc means edit mode, where the file is fixed and the category
         * and description are prefilled.
         */
        @Nullable
        private final UploadedDocument doc;
        @Nullable
        private final Path defaultFile;

        private CLabel pathLbl = null;
        private Text descTxt = null;
        private ComboViewer catViewer = null;
        /**
         * The splash is opened in okPressed and closed from the UI-thread callback once the store
         * operation ends.
         */
        private Shell waitSplash = null;

        EditDocumentDialog(@Nonnull Shell parentShell, @Nullable UploadedDocument doc) {
            this(parentShell, doc, null);
        }

        EditDocumentDialog(@Nonnull Shell parentShell, @Nullable UploadedDocument doc, @Nullable Path defaultFile) {
            super(parentShell);
            this.doc = doc;
            this.defaultFile = defaultFile;
        }

        @Override
        protected Control createDialogArea(Composite parent) {

            Composite mainArea = new Composite(parent, SWT.NONE);
            mainArea.setLayout(new GridLayout(3, false));

            Group fileGrp = new Group(mainArea, SWT.NONE);
            fileGrp.setLayout(new GridLayout(2, false));
            GeResources.setBoldFont(fileGrp);

            // In add mode the path label is disabled and is filled only by the Browse button or
            // defaultFile, so a path cannot be typed in.
            if (doc == null) {

                fileGrp.setText(Messages.translate("documents.dialog.attached.editor.add"));

                pathLbl = new CLabel(fileGrp, SWT.BORDER | SWT.SINGLE);
                pathLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
                pathLbl.setEnabled(false);

                Button browseBtn = new Button(fileGrp, SWT.PUSH);
                browseBtn.setText(Messages.translate("documents.dialog.attached.editor.add.browse"));
                browseBtn.addSelectionListener(
                        new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent selectionEvent) {
                                FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
                                // Filter names are matched to extensions by position, so the first
                                // entry labels "*.pdf" and the second "*.*".
                                fileDlg.setFilterExtensions(new String[]{"*.pdf", "*.*"});
                                fileDlg.setFilterNames(new String[]{
                                        Messages.translate("documents.dialog.attached.editor.ext.pdf"),
                                        Messages.translate("documents.dialog.attached.editor.ext.all")
                                });
                                String filePath = fileDlg.open();
                                // A cancelled file chooser returns null and leaves any previously
                                // chosen path unchanged.
                                if (filePath == null) {
                                    return;
                                }
                                pathLbl.setText(filePath);
                                // Called directly because setting text on the label does not go
                                // through the text-modify listeners attached to the other fields.
                                updateOKBtn();
                            }
                        });

                Label pdfLbl = new Label(fileGrp, SWT.NONE);
                pdfLbl.setText(Messages.translate("documents.dialog.attached.editor.add.notice"));
                pdfLbl.setLayoutData(
                        GridDataFactory.swtDefaults().span(2, 1).create());
            } else {

                fileGrp.setText(Messages.translate("documents.dialog.attached.editor.edit"));

                fileGrp.setLayout(new GridLayout(2, false));

                Label nameLbl = new Label(fileGrp, SWT.NONE);
                nameLbl.setText(Messages.translate("documents.dialog.attached.editor.edit.filename"));

                CLabel filenameLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SINGLE);
                filenameLabel.setText(doc.getOrigFilename());
                filenameLabel.setLayoutData(
                        GridDataFactory.fillDefaults().grab(true, false).create());
            }
            fileGrp.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

            Group catGrp = new Group(mainArea, SWT.NONE);
            catGrp.setLayout(new GridLayout(2, false));
            GeResources.setBoldFont(catGrp);
            catGrp.setText(Messages.translate("documents.dialog.attached.editor.category"));

            catViewer = new ComboViewer(catGrp, SWT.READ_ONLY);
            catViewer.getControl().setLayoutData(
                    GridDataFactory.swtDefaults().span(2, 1).create());
            // The combo lists every UploadedDocumentType; the list is copied into an ArrayList
            // because Arrays.asList returns a fixed-size list that cannot take the placeholder
            // insert.
            List<Object> inputs = new ArrayList<>(Arrays.asList(UploadedDocumentType.values()));
            // A fresh Object serves as the "choose a category" placeholder; isReady rejects it
            // because it is not an UploadedDocumentType, so OK stays disabled until a real
            // category is picked.
            Object emptyChoice = new Object();
            if (doc == null) {
                inputs.add(0, emptyChoice);
            }
            catViewer.setLabelProvider(
                    new LabelProvider() {
                        @Override
                        public String getText(Object element) {
                            if (emptyChoice.equals(element)) {
                                // marker for empty category
                                return Messages.translate("documents.dialog.attached.editor.category.choose");
                            }
                            return Messages.translate(((UploadedDocumentType) element).getKey());
                        }
                    });
            catViewer.setContentProvider(ArrayContentProvider.getInstance());
            catViewer.setInput(inputs);
            // Edit mode preselects the document's current category; add mode starts on the
            // placeholder.
            catViewer.setSelection(new StructuredSelection(doc != null ? doc.getCategory() : emptyChoice));

            catGrp.setLayoutData(
                    GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

            // ---

            Group descGrp = new Group(mainArea, SWT.NONE);
            descGrp.setLayout(new GridLayout(2, false));
            GeResources.setBoldFont(descGrp);
            descGrp.setText(Messages.translate("documents.dialog.attached.editor.description"));

            descTxt = new Text(descGrp, SWT.NONE);
            descTxt.setTextLimit(DESCRIPTION_MAX_LENGTH);
            descTxt.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
            if (doc != null) {
                descTxt.setText(doc.getDescription());
            }

            descGrp.setLayoutData(
                    GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

            // The notice message is given 40, the same value the file-size error receives below.
            Label noticeLbl = new Label(mainArea, SWT.NONE);
            noticeLbl.setText(
                    Messages.translate("documents.dialog.attached.editor.notice", 40L));
            noticeLbl.setLayoutData(
                    GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).span(3, 1).create());

            if (doc == null) {
                Link docsHelpLnk = new Link(mainArea, SWT.NONE);
                docsHelpLnk.setText(Messages.translate("documents.dialog.attached.editor.add.help"));
                docsHelpLnk.setLayoutData(
                        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).span(3, 1).create());
                docsHelpLnk.addSelectionListener(
                        new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent event) {
                                // The link's event text carries the href from the translated link
                                // markup, which is handed to the help action as is.
                                HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
                                help.run();
                            }
                        });
            }

            // ----

            Listener changeListener = event -> updateOKBtn();
            // pathLbl is non-null only in add mode; the default file is set after the listener is
            // attached, and createContents later refreshes the OK button in any case.
            if (pathLbl != null) {
                pathLbl.addListener(SWT.Modify, changeListener);
                if (defaultFile != null) {
                    pathLbl.setText(defaultFile.toString());
                }
            }
            // These listeners are attached after the description and category get their initial
            // values, because updateOKBtn needs the OK button, which the button bar creates only
            // after createDialogArea returns.
            descTxt.addListener(SWT.Modify, changeListener);
            catViewer.getCombo().addListener(SWT.Modify, changeListener);

            return mainArea;
        }

        @Override
        protected void okPressed() {

            // Guards against OK being pressed while the fields are incomplete, repeating the test
            // that enables the OK button.
            if (!isReady()) {
                return;
            }

            assert (descTxt != null && descTxt.getText() != null && !descTxt.getText().isEmpty());
            // Description and category are taken before the task is submitted, so the worker uses
            // these values even if the fields change while it runs.
            final String desc = descTxt.getText();

            IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
            assert (!selected.isEmpty());
            final UploadedDocumentType category = (UploadedDocumentType) selected.getFirstElement();

            // modal splash without trim, shown while the document is being stored
            waitSplash = new Shell(getShell(), SWT.APPLICATION_MODAL);
            // The splash is centered on the dialog: with dialog x 100 and width 600 and a splash
            // 200 wide, x = 100 + (600 - 200) / 2 = 300, and likewise for y.
            final Rectangle dialogBounds = getShell().getBounds();

            waitSplash.setLayout(new GridLayout(1, true));

            Label waitLbl = new Label(waitSplash, SWT.NONE);
            waitLbl.setText(Messages.translate("documents.dialog.attached.editor.wait"));
            waitLbl.setLayoutData(
                    GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create());
            waitSplash.pack();

            final Rectangle splashRect = waitSplash.getBounds();
            final int x = dialogBounds.x + (dialogBounds.width - splashRect.width) / 2;
            final int y = dialogBounds.y + (dialogBounds.height - splashRect.height) / 2;
            waitSplash.setLocation(x, y);
            // The splash is application-modal, so the user cannot interact with the dialogs while
            // the store is being written.
            waitSplash.open();

            // A single-thread executor runs the store call off the UI thread so the splash stays
            // painted; shutdown after submit lets that thread end once the task finishes.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(
                    new Callable<Void>() {

                        // The task records at most one error key and its optional arguments, then
                        // reads them in the UI callback to decide between an error and closing.
                        private String error = null;
                        private Object[] errorArgs = null;

                        @Nullable
                        @Override
                        public Void call() throws Exception {

                            final boolean newFile = (doc == null);
                            try {
                                // Add mode reads the file from the chosen path; edit mode calls
                                // update with the new category and description only.
                                if (newFile) {
                                    assert (pathLbl != null && pathLbl.getText() != null && !pathLbl.getText().isEmpty());
                                    final Path newDocumentPath = Paths.get(pathLbl.getText());
                                    try {
                                        documentStore.addFile(newDocumentPath, category, desc);
                                    } catch (DocSizeLimitExceededException ignored) {
                                        error = "documents.dialog.attached.editor.add.error.fileSize";
                                        errorArgs = new Object[]{40L};
                                    } catch (StoreSizeLimitExceededException ignored) {
                                        error = "documents.dialog.attached.editor.add.error.storeSize";
                                        errorArgs = new Object[]{100L};
                                    } catch (UnsupportedDocFormatException e) {
                                        LOG.error("Failed to interpret provided document as PDF.", e);
                                        error = "documents.dialog.attached.editor.add.error.pdf";
                                    } catch (DocAlreadyStoredException ignored) {
                                        error = "documents.dialog.attached.editor.add.error.duplicate";
                                    }
                                } else {

                                    documentStore.update(doc, category, desc);
                                }

                            } catch (Exception e) {
                                LOG.error("Failed to store provided document.", e);
                                error = "documents.dialog.attached.editor.add.error.io";
                            }

                            // Widgets may only be touched on the UI thread, so closing the splash
                            // and showing the result are posted there with asyncExec.
                            Display.getDefault().asyncExec(() -> {

                                waitSplash.close();

                                // On error the message is shown and the edit dialog stays open
                                // with its input, so the user can correct it and press OK again.
                                if (error != null) {
                                    DialogUtil.showErrorDialog(getShell(), error, errorArgs);

                                } else {
                                    // Qualified super call to Dialog.okPressed, which closes the
                                    // edit dialog with OK; the caller's open() then returns and it
                                    // reloads the index.
                                    EditDocumentDialog.super.okPressed();
                                }
                            });
                            return null;
                        }
                    });
            executor.shutdown();
        }

        /**
         * The OK button exists only after super.createContents has built the button bar, so this
         * is the first point where its initial state can be set.
         */
        @Override
        protected Control createContents(Composite parent) {
            Control ctrl = super.createContents(parent);
            updateOKBtn();
            return ctrl;
        }

        /**
         * Ready means a real category (not the placeholder), a non-empty description and, in add
         * mode only, a non-empty file path.
         */
        boolean isReady() {
            IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
            if (selected.isEmpty()) {
                return false;
            }
            Object value = selected.getFirstElement();
            if (!(value instanceof UploadedDocumentType)) {
                return false;
            }
            String desc = descTxt.getText();
            boolean ready = (desc != null && !desc.isEmpty());
            if (ready && pathLbl != null) {
                String path = pathLbl.getText();
                ready = (path != null && !path.isEmpty());
            }
            return ready;
        }

        /**
         * Called from the modify listeners, the Browse button and createContents; calling it
         * before the button bar exists would fail because getButton returns null then.
         */
        void updateOKBtn() {
            getButton(IDialogConstants.OK_ID).setEnabled(isReady());
        }
    }
}
