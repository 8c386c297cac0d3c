/*
 * Manages a user's supporting documents in a JFace dialog with two stacked panels. The upper panel
 * lists the expected documents grouped by resolved category and can print them. Unless the release
 * mode is PRINT, the lower panel is a sortable table of the documents in an FSDocumentStore, with
 * add, edit, preview, delete and file drag-and-drop. Adding and editing go through the inner
 * EditDocumentDialog, which runs the store call on a background thread behind a modal wait shell
 * and reports back on the UI thread. After each nested dialog or delete, reloadStoreIndex re-reads
 * the store index to refresh the table, the total-size label and the button states.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.ge.pp.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ge.pp.justificatifs.ResolvedDocument;
import ch.fendenix.tax.ge.pp.justificatifs.UserDocumentCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.action.enums.PdfType;
import ch.fendenix.tax.ge.pp.presentation.cd.util.DisabledReleveColumnLabelProvider;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.text.DecimalFormat;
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
 * Widget fields stay null until createDialogArea runs. In PRINT mode the table-related widgets
 * stay null, and the confirmation widgets exist only when there are categories and a release mode.
 */
public class UserDocumentsDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(UserDocumentsDialog.class);

	/**
	 * Applied as the text limit of the description field in EditDocumentDialog, so no more than 50
	 * characters can be typed.
	 */
	private static final int DESCRIPTION_MAX_LENGTH = 50;

	/**
	 * Source of the attached-documents table and target of add, update and remove; its index is
	 * fetched again after every change rather than kept.
	 */
	private final FSDocumentStore documentStore;
	/**
	 * Drives the upper panel: an empty list shows the "none" label, disables printing and
	 * suppresses the upload confirmation group.
	 */
	private final List<ResolvedCategory> categories;
	/**
	 * Null means plain viewing with a single OK button; any non-null value adds Cancel/Continue
	 * and the confirmation check; PRINT also hides the attached-documents panel.
	 */
	private final ReleaseMode releaseMode;
	
	/**
	 * Decides, through containsBarcode, which categories a new document may take, and is passed on
	 * to the store when a file is added.
	 */
	private final PdfType pdfType;
	

	/**
	 * Passed to documentStore.addFile; when non-null and the pdf type contains a barcode, adding a
	 * RELEVE_FISCAL document disables the add button.
	 */
	private final String rowDmk;
	
	
	/**
	 * Laid out again by reloadStoreIndex so the size label's new text gets room.
	 */
	private Composite mainPanel = null;
	/**
	 * Both confirmation fields are created only when categories is non-empty and releaseMode is
	 * non-null; okPressed tests confirmUploadBtn for null to skip the check otherwise.
	 */
	private Composite confirmUploadPanel = null;
	private Button confirmUploadBtn = null;
	
	/**
	 * Remains null in PRINT mode, so reloadStoreIndex and updateDocsButtons are only reached when
	 * the table panel was built.
	 */
	private TableViewer docsTableViewer = null;
	private Button editBtn = null;
	private Button delBtn = null;
	private Button previewBtn = null;

	/**
	 * Not private to the inner edit dialog, which disables it after a barcode fiscal statement is
	 * added.
	 */
	private Button addBtn = null;

	private Label docsTotalSizeLbl = null;
	

	/**
	 * Shortcut for the generic pdf type with no row dmk.
	 */
	public UserDocumentsDialog(
		@Nullable Shell parentShell,
		@Nonnull FSDocumentStore documentStore,
		@Nonnull List<ResolvedCategory> categories,
		@Nullable ReleaseMode releaseMode) {

		this(parentShell, documentStore, categories, releaseMode, PdfType.GENERIC, null);

	}
	
	/**
	 * releaseMode and rowDmk may be null; the other three are checked with Objects.requireNonNull,
	 * which throws NullPointerException with the given message. No widgets exist until the dialog
	 * is opened.
	 */
	public UserDocumentsDialog(
			@Nullable Shell parentShell,
			@Nonnull FSDocumentStore documentStore,
			@Nonnull List<ResolvedCategory> categories,
			@Nullable ReleaseMode releaseMode,
			@Nonnull PdfType pdfType,
			@Nullable String rowDmk) {
		
		super(parentShell);

		Objects.requireNonNull(documentStore, "Document store cannot be null.");
		Objects.requireNonNull(categories, "Resolved categories list cannot be null.");
		Objects.requireNonNull(pdfType, "Barcode reading mode cannot be null.");

		this.documentStore = documentStore;
		this.categories = categories;
		this.releaseMode = releaseMode;
		this.pdfType = pdfType;
		this.rowDmk = rowDmk;

	}

	/**
	 * Uses 900x720 as both minimum and starting size, so the window can only grow from its initial
	 * size.
	 */
	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText(Messages.translate("documents.dialog.title"));

		final int windowsWidth = 900;
		final int windowsHeight = 720;
		newShell.setMinimumSize(windowsWidth, windowsHeight);
		newShell.setSize(windowsWidth, windowsHeight);

	}

	@Override
	protected boolean isResizable() {

		return true;
	}

	/**
	 * Builds the upper category panel first and returns early in PRINT mode; otherwise it builds
	 * the table panel, fills it through reloadStoreIndex and only then installs the drop target.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		mainArea.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());

		// The vertical sash lets the user trade height between the category panel and the
		// documents panel; its gray background is what shows as the divider.
		SashForm sash = new SashForm(mainArea, SWT.VERTICAL);
		sash.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		sash.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		Composite resolvedCatPanel = new Composite(sash, SWT.NONE);
		resolvedCatPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());
		resolvedCatPanel.setLayoutData(GridDataFactory.fillDefaults().create());

		Label resolvedCatLabel = new Label(resolvedCatPanel, SWT.NONE);
		resolvedCatLabel.setText(Messages.translate("documents.dialog.resolvedCat"));
		resolvedCatLabel.setFont(GeResources.Font.DIALOG_TITLE.get());

		ScrolledComposite scrollPanel = new ScrolledComposite(resolvedCatPanel,
			SWT.BORDER | SWT.V_SCROLL);

		scrollPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).indent(0, 5).create());
		// Moves focus to the scroll panel when it is activated, so scrolling input reaches it.
		scrollPanel.addListener(SWT.Activate, e -> scrollPanel.setFocus());

		// Content of the scroll panel; its needed height is recomputed from the current width in
		// the resize listener below.
		Composite resolvedCatTablePanel = new Composite(scrollPanel, SWT.NONE);

		scrollPanel.setContent(resolvedCatTablePanel);

		resolvedCatTablePanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 0).equalWidth(false).margins(0, 0)
			.create());

		resolvedCatTablePanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// This factory is reused across loop iterations, and the indent(0, 1) call below changes
		// it in place, so each category header after the first gets a one-pixel top indent.
		GridDataFactory categoryHeaderGdFty = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BOTTOM).grab(true,
			true);

		// Copied for document rows, so changes made to the copy do not affect category rows.
		GridDataFactory cellGdFty = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false);

		// Each category adds one header row, followed by a panel holding one row per document.
		for (ResolvedCategory category : categories) {

			Composite catRowCell = new Composite(resolvedCatTablePanel, SWT.NONE);

			// Top-level categories (level 0) keep the default background; deeper levels are drawn
			// white.
			Color categoryRowColor =
				category.getLevel() == 0 ? catRowCell.getBackground() : GeResources.Color.WHITE.get();

			catRowCell.setLayout(new GridLayout());

			catRowCell.setLayoutData(cellGdFty.create());

			catRowCell.setBackground(categoryRowColor);

			Label catLbl = new Label(catRowCell, SWT.NONE);
			catLbl.setText(category.getLabel());

			catLbl.setFont(GeResources.Font.CATEGORY_HEADER.get());

			catLbl.setLayoutData(categoryHeaderGdFty.create());

			catLbl.setBackground(categoryRowColor);

			categoryHeaderGdFty.indent(0, 1);

			// The gray background shows through the one-pixel spacing between rows and acts as
			// grid lines.
			Composite docsPanel = new Composite(resolvedCatTablePanel, SWT.NONE);
			docsPanel.setLayout(
				GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).equalWidth(false).extendedMargins(
					0,
					0,
					0,
					0).spacing(1, 1).create());

			docsPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			docsPanel.setBackground(GeResources.Color.GRAY_BORDER.get());

			GridDataFactory docGdfFty = cellGdFty.copy().grab(true, false);

			// Restarts for every category, so each category's first document gets the odd-row
			// color; three documents are colored odd, even, odd.
			boolean odd = true;

			for (ResolvedDocument doc : category.getDocs()) {

				Composite docRowCell = new Composite(docsPanel, SWT.NONE);

				docRowCell.setLayout(new GridLayout());
				docRowCell.setLayoutData(docGdfFty.create());
				docRowCell.setBackground(odd ? GeResources.Color.ODD_ROW.get() : GeResources.Color.EVEN_ROW.get());

				// Wrapping together with horizontal grab lets long document labels break at the
				// panel width instead of widening it.
				Label docLbl = new Label(docRowCell, SWT.WRAP);
				docLbl.setBackground(odd ? GeResources.Color.ODD_ROW.get() : GeResources.Color.EVEN_ROW.get());

				docLbl.setLayoutData(
					GridDataFactory.swtDefaults().indent(5, 0).align(SWT.FILL, SWT.TOP).grab(true, true).create());

				docLbl.setText(doc.getLabel());

				docLbl.setFont(GeResources.Font.DOCUMENT_LABEL.get());

				odd = !odd;

			}

		}

		// With no categories, a centered placeholder replaces the list.
		if (categories.isEmpty()) {

			Label noResolvedDocsLbl = new Label(resolvedCatTablePanel, SWT.NONE);
			noResolvedDocsLbl.setText(Messages.translate("documents.dialog.resolvedCat.none"));
			noResolvedDocsLbl.setFont(GeResources.Font.EMPTY_TABLE_LABEL.get());
			noResolvedDocsLbl.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true)
					.create());
		}

		scrollPanel.setExpandVertical(true);
		scrollPanel.setExpandHorizontal(true);

		// Starting minimum for the content; once the panel is resized, the listener below replaces
		// it with the height the content needs at the current width, which is what makes wrapped
		// labels scroll vertically.
		scrollPanel.setMinSize(-1, 200);

		scrollPanel.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {

				Rectangle r = scrollPanel.getClientArea();
				scrollPanel.setMinSize(resolvedCatTablePanel.computeSize(r.width, SWT.DEFAULT));
			}
		});

		// The upload confirmation appears only when there is something to confirm and a release
		// mode is set, including PRINT.
		if (!categories.isEmpty() && releaseMode != null) {

			confirmUploadPanel = new Group(resolvedCatPanel, SWT.NONE);

			confirmUploadPanel.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, false).create());
			confirmUploadPanel.setLayout(new GridLayout(3, false));

			// Captured so the check box listener can undo the REQUIRED_FIELD highlight that
			// okPressed applies.
			final Color initialBackground = confirmUploadPanel.getBackground();

			Image warnIcon = Display.getCurrent().getSystemImage(SWT.ICON_WARNING);
			// The scaled copy is a new Image created here, so it is disposed together with the
			// shell; the system image it comes from is left alone.
			Image img = new Image(Display.getCurrent(), warnIcon.getImageData().scaledTo(32, 32));

			getShell().addDisposeListener(disposeEvent -> img.dispose());

			Label confirmUploadIconLbl = new Label(confirmUploadPanel,
				SWT.WRAP);

			confirmUploadIconLbl.setImage(img);

			confirmUploadBtn = new Button(confirmUploadPanel, SWT.CHECK | SWT.WRAP);
			confirmUploadBtn.setText(Messages.translate("documents.dialog.resolvedCat.confirm"));

			// Any toggle, even unchecking, clears the highlight; okPressed puts it back if OK is
			// pressed while unchecked.
			confirmUploadBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {

					confirmUploadPanel.setBackground(initialBackground);

					for (Control ctrl : confirmUploadPanel.getChildren()) {

						ctrl.setBackground(initialBackground);
					}
				}
			});

			GridData layoutData =
				new GridData(SWT.FILL, SWT.FILL, true, true);

			layoutData.horizontalIndent = 10;

			confirmUploadBtn.setLayoutData(layoutData);

		}

		// Help link and print button are shown in every mode, PRINT included.
		Composite infoPrint = new Group(resolvedCatPanel, SWT.NONE);
		infoPrint.setLayoutData(GridDataFactory.fillDefaults().create());
		infoPrint.setLayout(new GridLayout(2, true));

		Link helpLnk = new Link(infoPrint, SWT.NONE);

		helpLnk.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
		helpLnk.setText(Messages.translate("documents.dialog.resolvedCat.info"));

		helpLnk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// The clicked link segment's text from event.text is passed to the help action.
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		Button resolvedCatPrintBtn = new Button(infoPrint, SWT.PUSH);
		resolvedCatPrintBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());
		resolvedCatPrintBtn.setText(Messages.translate("documents.dialog.resolvedCat.print"));
		resolvedCatPrintBtn.setToolTipText(Messages.translate("documents.dialog.resolvedCat.print.tooltip"));
		resolvedCatPrintBtn.setImage(GeResources.Icon.DOC_PRINT.get());

		resolvedCatPrintBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {

				// Builds a print request with the GE print configuration and the "Justificatifs#"
				// expert key, then sends it to the form printer.
				PrintRequest request = PrintUtilCD.newPrintRequest()
					.withConfiguration(GeConstants.newPrintConfiguration()).withExpertKeys(
						new String[] { "Justificatifs#" });

				PrintUtilCD.printForms(request);
			}
		});

		// Printing is disabled when there are no expected documents to print.
		resolvedCatPrintBtn.setEnabled(!categories.isEmpty());

		// Assigned before the PRINT return so the field is set in every mode.
		mainPanel = mainArea;

		// In PRINT mode the sash holds only the upper panel, and the table, buttons and size label
		// remain null.
		if (releaseMode == ReleaseMode.PRINT) {
			return mainArea;
		}

		Composite docsPanel = new Composite(sash, SWT.NONE);

		docsPanel.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).equalWidth(true).create());
		docsPanel.setLayoutData(GridDataFactory.fillDefaults().create());

		Composite docsLblPanel = new Composite(docsPanel, SWT.NONE);
		docsLblPanel.setLayout(new GridLayout(2, false));

		Label docsLbl = new Label(docsLblPanel, SWT.LEFT);
		GridDataFactory docsLblGdFty = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER);
		docsLbl.setText(Messages.translate("documents.dialog.attached"));
		docsLbl.setFont(GeResources.Font.DIALOG_TITLE.get());
		docsLbl.setLayoutData(docsLblGdFty.create());

		Label docsInfoLbl = new Label(docsLblPanel, SWT.LEFT);
		docsInfoLbl.setText(Messages.translate("documents.dialog.attached.info"));
		docsInfoLbl.setLayoutData(docsLblGdFty.create());

		Composite docsTablePanel = new Composite(docsPanel, SWT.NONE);
		docsTablePanel.setLayout(new GridLayout(1, false));
		// Keeps at least 200 pixels of height for the table inside the sash.
		docsTablePanel.setLayoutData(GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, 200).grab(true, true).indent(0, 0)
			.create());

		docsTableViewer =
			new TableViewer(
				docsTablePanel,
				SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);

		docsTableViewer.getControl()
			.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		TableViewerColumn catColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);

		TableColumn catColumn = catColumnViewer.getColumn();
		catColumn.setText(Messages.translate("documents.dialog.attached.category"));

		// Shows the translated category key, the same text the comparator sorts by.
		catColumnViewer.setLabelProvider(new DisabledReleveColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				UserDocument doc = (UserDocument) element;
				return Messages.translate(doc.getCategory().getKey());
			}
		});

		TableViewerColumn descColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);

		TableColumn descColumn = descColumnViewer.getColumn();
		descColumn.setText(Messages.translate("documents.dialog.attached.description"));

		descColumnViewer.setLabelProvider(new DisabledReleveColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				UserDocument doc = (UserDocument) element;
				return doc.getDescription();
			}
		});

		TableViewerColumn filenameColumnViewer = new TableViewerColumn(docsTableViewer, SWT.NONE);

		TableColumn filenameColumn = filenameColumnViewer.getColumn();
		filenameColumn.setText(Messages.translate("documents.dialog.attached.filename"));

		filenameColumnViewer.setLabelProvider(new DisabledReleveColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				UserDocument doc = (UserDocument) element;
				return doc.getOrigFilename();
			}
		});

		docsTableViewer.getTable().setHeaderVisible(true);
		docsTableViewer.getTable().setLinesVisible(true);
		// ArrayContentProvider accepts the store's List directly as viewer input.
		docsTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The comparator starts sorted by category, ascending.
		DocViewerComparator comparator = new DocViewerComparator();
		docsTableViewer.setComparator(comparator);

		List<UserDocument> docs = documentStore.getIndex().getDocs();

		docsTableViewer.setInput(docs);

		// Clicking a header sorts by that column; clicking the same header again reverses the
		// direction.
		catColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.CATEGORY));

		catColumn.setWidth(120);
		// Fixed width for the category column; the other two stay resizable.
		catColumn.setResizable(false);

		descColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.DESCRIPTION));

		descColumn.setWidth(250);

		filenameColumn.addSelectionListener(new SortListener(DocViewerComparator.Column.ORIGFILENAME));

		filenameColumn.setWidth(250);

		Composite docsTableBtnPanel = new Composite(docsTablePanel, SWT.NONE);
		docsTableBtnPanel.setLayout(new RowLayout(SWT.HORIZONTAL));

		addBtn = new Button(docsTableBtnPanel, SWT.PUSH);
		addBtn.setImage(GeResources.Icon.DOC_ADD.get());
		addBtn.setToolTipText(Messages.translate("documents.dialog.attached.add"));
		addBtn.setLayoutData(new RowData(56, 32));
		addBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent selectionEvent) {

				// Caps the store at 20 documents before the editor is opened; the drop handler
				// applies the same limit.
				if (documentStore.getIndex().getDocs().size() >= 20) {

					DialogUtil.showErrorDialog(
						"documents.dialog.error.maxFileCount",
						20);

					return;
				}

				// Null document and null file open the editor in add mode; open blocks until the
				// editor closes, and the table is reloaded whatever the outcome.
				new EditDocumentDialog(UserDocumentsDialog.this, null, null).open();

				reloadStoreIndex();

			}
		});

		editBtn = new Button(docsTableBtnPanel, SWT.PUSH);
		editBtn.setImage(GeResources.Icon.DOC_EDIT.get());
		editBtn.setToolTipText(Messages.translate("documents.dialog.attached.edit"));
		editBtn.setLayoutData(new RowData(56, 32));
		editBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent selectionEvent) {

				// Relies on updateDocsButtons having disabled this button while nothing is
				// selected.
				IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
				assert !selected.isEmpty();

				UserDocument doc = (UserDocument) selected.getFirstElement();
				new EditDocumentDialog(UserDocumentsDialog.this, doc, null).open();

				reloadStoreIndex();
			}
		});

		previewBtn = new Button(docsTableBtnPanel, SWT.PUSH);

		previewBtn.setImage(
			GeResources.Icon.DOC_PREVIEW.get());

		previewBtn.setToolTipText(Messages.translate("documents.dialog.attached.preview"));
		previewBtn.setLayoutData(new RowData(56, 32));
		previewBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent selectionEvent) {

				previewFile((IStructuredSelection) docsTableViewer.getSelection());
			}
		});

		delBtn = new Button(docsTableBtnPanel, SWT.PUSH);
		delBtn.setImage(GeResources.Icon.DOC_DELETE.get());
		delBtn.setToolTipText(Messages.translate("documents.dialog.attached.delete"));
		delBtn.setLayoutData(new RowData(56, 32));
		delBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent selectionEvent) {

				IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
				assert !selected.isEmpty();

				UserDocument doc = (UserDocument) selected.getFirstElement();
				
				
				// Fiscal statements get their own confirmation message, with the description as
				// the message argument.
				final boolean isReleveFiscal = doc.getCategory().equals(UserDocumentCategory.RELEVE_FISCAL);
				
				final String messageKey = isReleveFiscal ?
				    "documents.dialog.attached.delete.releve.confirm" :
				    "documents.dialog.attached.delete.confirm";
				    
				
				if (
				    DialogUtil.showConfirmDialog(
				        getShell(),
				        messageKey,
				        doc.getDescription())) {

					try {
						LOG.debug("Deleting: {}", doc);
						// The file leaves the store first; for a fiscal statement, the session
						// entry keyed by its dmk is also deleted, then the controller updates and
						// saves. An IOException from these steps is logged and reported, and
						// nothing is rolled back.
						documentStore.remove(doc);
						
						if(doc.getCategory().equals(UserDocumentCategory.RELEVE_FISCAL)) {					    
							final String dmkToDelete = doc.getDmk();
							TaxmeController.getInstance().getTmoCdSession().delete(dmkToDelete);
						    TaxmeController.getInstance().update();
						    TaxmeController.getInstance().saveFile();
						}

					} catch (IOException e) {

						LOG.error("Cannot delete attachment.", e);
						DialogUtil.showErrorDialog(
							getShell(),
							"documents.dialog.attached.delete.error");
					}
				}

				// Reloads even when the user declined, which also re-evaluates the button states.
				reloadStoreIndex();

			}
		});

		docsTableBtnPanel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

		// Sets the initial button state; while the table has no selection the buttons are
		// disabled.
		updateDocsButtons();

		// Selection changes and focus changes both re-evaluate which buttons are enabled.
		Listener docsSelListener = event -> updateDocsButtons();

		Control ctrl = docsTableViewer.getControl();
		ctrl.addListener(SWT.Selection, docsSelListener);
		ctrl.addListener(SWT.FocusIn, docsSelListener);
		ctrl.addListener(SWT.FocusOut, docsSelListener);

		// A double-click previews the same way the preview button does.
		docsTableViewer.addDoubleClickListener(event -> previewFile((IStructuredSelection) event.getSelection()));

		// Placed in mainArea below the sash; its text is filled by reloadStoreIndex.
		docsTotalSizeLbl = new Label(mainArea, SWT.NONE);

		Link saveNoticeLink = new Link(mainArea, SWT.WRAP);
		saveNoticeLink.setText(Messages.translate("documents.dialog.saveNotice"));

		saveNoticeLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		// Must run after the size label and all buttons exist, because it writes to them.
		reloadStoreIndex();

		// Accepts files dropped onto the table as copy, move or default operations.
		DropTarget dropTarget = new DropTarget(docsTableViewer.getTable(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		
		dropTarget.addDropListener(new DropTargetAdapter() {

			@Override
			public void drop(DropTargetEvent dropTargetEvent) {

				FileTransfer ft = FileTransfer.getInstance();

				if (ft.isSupportedType(dropTargetEvent.currentDataType)) {

					// Only the first dropped file is used; any others are ignored.
					String[] fileList = (String[]) dropTargetEvent.data;

					if (fileList != null && fileList.length > 0) {

						try {

							// Paths.get throws InvalidPathException for a string it cannot parse;
							// that case is logged and the drop is cancelled below.
							Path filePath = Paths.get(fileList[0]);

							if (documentStore.getIndex().getDocs().size() >= 20) {

								DialogUtil.showErrorDialog(
									"documents.dialog.error.maxFileCount",
									20);

								// DROP_NONE tells the drag source that nothing was accepted.
								dropTargetEvent.detail = DND.DROP_NONE;
								return;
							}

							// Opens the editor in add mode with the dropped path filled in, then
							// reloads.
							new EditDocumentDialog(UserDocumentsDialog.this, null, filePath).open();
							reloadStoreIndex();
							return;

						} catch (InvalidPathException e) {
							LOG.error("Ignoring invalid file path.", e);
						}
					}
				}

				// Cancel drop.
				dropTargetEvent.detail = DND.DROP_NONE;
			}

			// Reports a default drop as a copy rather than a move, so the source keeps its file.
			@Override
			public void dragEnter(DropTargetEvent dropTargetEvent) {

				if (dropTargetEvent.detail == DND.DROP_DEFAULT)
					dropTargetEvent.detail = DND.DROP_COPY;
			}
		});

		mainArea.pack();

		return mainArea;
	}

	/**
	 * Does nothing on an empty selection; otherwise copies the stored file to a temporary .pdf and
	 * opens it with the PDF reader, showing an error if the reader cannot be launched or the copy
	 * fails.
	 */
	private void previewFile(IStructuredSelection selection) {

		assert selection != null;
		
		if (selection.isEmpty()) {

			return;
		}
		
		UserDocument doc = (UserDocument) selection.getFirstElement();

		LOG.debug("Previewing: {}", doc);

		try {

			Path tmpFile = Files.createTempFile("getax_pj_preview_", ".pdf");
			// The temporary copy is removed when the JVM exits, not when the reader closes it.
			tmpFile.toFile().deleteOnExit();
			// REPLACE_EXISTING is required because createTempFile has already created the empty
			// target file.
			Files.copy(
				doc.getPath(),
				tmpFile,
				StandardCopyOption.REPLACE_EXISTING);

			if (!LaunchUtil.launchPdfReader(tmpFile.toString())) {

				DialogUtil.showErrorDialog(
					getShell(),
					"message.acroread.failed");
			}

		} catch (IOException e) {

			LOG.error("Failed to create temporary preview file.", e);

			DialogUtil.showErrorDialog(
				getShell(),
				"documents.dialog.attached.preview.error");
		}

	}

	/**
	 * With a release mode the OK button is labeled continue and has a Cancel beside it; without
	 * one there is a single default OK button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (releaseMode != null) {

			createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false);

			Button continueBtn = createButton(
				parent,
				IDialogConstants.OK_ID,
				Messages.translate("documents.dialog.continue"),
				false);

			continueBtn.setFocus();

		} else {

			Button okBtn = createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), true);
			okBtn.setFocus();
		}

	}

	/**
	 * Blocks closing while the confirmation box exists and is unchecked: shows an error, turns the
	 * group and its children the required-field color, and returns without closing.
	 */
	@Override
	protected void okPressed() {

		if (releaseMode != null && confirmUploadBtn != null) {

			if (!confirmUploadBtn.getSelection()) {

				DialogUtil.showErrorDialog(
					getShell(),
					"documents.dialog.resolvedCat.confirm.error");

				confirmUploadPanel.setBackground(GeResources.Color.REQUIRED_FIELD.get());

				for (Control ctrl : confirmUploadPanel.getChildren()) {

					ctrl.setBackground(GeResources.Color.REQUIRED_FIELD.get());
				}

				return;
			}
		}

		super.okPressed();
	}

	/**
	 * Re-reads the index, resets the table input and shows the total size. Sizes of 1,048,576
	 * bytes or more are shown in Mo, e.g. 1,572,864 bytes gives 1.5 Mo; smaller ones are shown in
	 * Ko, e.g. 512,000 bytes gives 500.0 Ko and 512 bytes gives 0.5 Ko. The 100 and 20 arguments
	 * match the store-size and file-count limits used elsewhere in this dialog.
	 */
	private void reloadStoreIndex() {

		FSDocumentStore.Index index = documentStore.getIndex();

		docsTableViewer.setInput(index.getDocs());

		double sizeToDisplay = (double) index.getTotalSize();
		String unit;

		if (sizeToDisplay >= 1024 * 1024) {

			sizeToDisplay = sizeToDisplay / (1024.0 * 1024.0);
			unit = "Mo";

		} else {

			sizeToDisplay = sizeToDisplay / 1024.0;
			unit = "Ko";
		}

		docsTotalSizeLbl.setText(
			Messages.translate(
				"documents.dialog.attached.totalSize",
				sizeToDisplay,
				unit,
				100L,
				20));

		// Refreshes the button states because the new input may change what is selected.
		updateDocsButtons();

		// Layout runs again so the changed size label text is measured.
		mainPanel.layout();
	}

	private void updateDocsButtons() {

		// The buttons follow the table selection; with nothing selected they are disabled.
		boolean someDocSelected = !docsTableViewer.getSelection().isEmpty();

		if (!someDocSelected) {
			editBtn.setEnabled(false);
			delBtn.setEnabled(false);
			previewBtn.setEnabled(false);
			return;
		}

		IStructuredSelection selected = (IStructuredSelection) docsTableViewer.getSelection();
		UserDocument selectedDoc = (UserDocument) selected.getFirstElement();
		
		// A tax statement cannot be edited or deleted from here; preview stays available.
		if( selectedDoc.getCategory().equals(UserDocumentCategory.RELEVE_FISCAL)) {
			editBtn.setEnabled(false);
			delBtn.setEnabled(false);
			previewBtn.setEnabled(true);
		} else {
			// someDocSelected is always true here, so all three buttons are enabled.
			editBtn.setEnabled(someDocSelected);
			delBtn.setEnabled(someDocSelected);
			previewBtn.setEnabled(someDocSelected);
		}
		

	}

	/**
	 * Sorts the table with a collator for GeConstants.DEFAULT_LOCALE, so ordering follows locale
	 * rules rather than raw character codes.
	 */
	private static class DocViewerComparator extends ViewerComparator {

		/**
		 * Table columns enumeration.
		 * 
		 */
		enum Column {
			CATEGORY, DESCRIPTION, ORIGFILENAME
		}

		private final Collator collator = Collator.getInstance(GeConstants.DEFAULT_LOCALE);

		private boolean ascending = true;

		@Nonnull
		private Column sortColumn = Column.CATEGORY;

		/**
		 * Only a repeat of the current column flips the direction; a new column keeps the current
		 * one. If the table is ascending by category, choosing DESCRIPTION sorts ascending by
		 * description, and choosing DESCRIPTION again sorts descending.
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

		/**
		 * Categories are compared by their translated labels, matching what the column displays; a
		 * descending sort negates the result.
		 */
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {

			UserDocument doc1 = (UserDocument) e1;
			UserDocument doc2 = (UserDocument) e2;

			int res;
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
				// Cannot be reached while Column has only these three members.
				throw new AssertionError("Unknown enum member: " + sortColumn);
			}

			return ascending ? res : -res;
		}
	}

	/**
	 * A non-static inner class so it can reach the outer dialog's table viewer.
	 */
	private class SortListener extends SelectionAdapter {

		@Nonnull
		private final DocViewerComparator.Column sortColumn;

		SortListener(@Nonnull DocViewerComparator.Column sortColumn) {

			assert sortColumn != null;

			this.sortColumn = sortColumn;
		}

		/**
		 * Updates the comparator first, so the header arrow shows the new direction, and then
		 * refreshes to re-sort the rows.
		 */
		public void widgetSelected(SelectionEvent selectionEvent) {

			DocViewerComparator cmp = (DocViewerComparator) docsTableViewer.getComparator();
			cmp.setSortColumn(sortColumn);

			Table table = docsTableViewer.getTable();
			table.setSortDirection(cmp.ascending ? SWT.UP : SWT.DOWN);
			table.setSortColumn((TableColumn) selectionEvent.item);

			docsTableViewer.refresh();
		}
	}

	/**
	 * With a null doc it adds a file through a file picker, optionally filled in from defaultFile;
	 * with a doc it edits only that document's category and description.
	 */
	private class EditDocumentDialog extends Dialog {

		@Nullable
		private final UserDocument doc;
		@Nullable
		private final Path defaultFile;

		private CLabel pathLbl = null;
		private Text descTxt = null;
		private ComboViewer catViewer = null;

		/**
		 * Held so the add button in the outer dialog can be disabled after some additions.
		 */
		private UserDocumentsDialog userDocumentsDialog;

		/**
		 * Created in okPressed and closed on the UI thread once the background store call
		 * finishes.
		 */
		private Shell waitSplash = null;

		EditDocumentDialog(
			@Nonnull UserDocumentsDialog userDocumentsDialog,
			@Nullable UserDocument doc,
			@Nullable Path defaultFile) {

			super(userDocumentsDialog.getShell());
			this.userDocumentsDialog = userDocumentsDialog;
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

			//
			// File picker part.
			//
			if (doc == null) {

				// Add mode: a read-only path label plus a browse button.
				fileGrp.setText(Messages.translate("documents.dialog.attached.editor.add"));

				pathLbl = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
				pathLbl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				// Disabled so the path can only come from browsing or from defaultFile; okPressed
				// reads it back.
				pathLbl.setEnabled(false);

				Button browseBtn = new Button(fileGrp, SWT.PUSH);

				browseBtn.setText(Messages.translate("documents.dialog.attached.editor.add.browse"));

				browseBtn.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent selectionEvent) {

						FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
						fileDlg.setFilterExtensions(new String[] { "*.pdf", "*.*" });

						fileDlg.setFilterNames(
							new String[] { Messages.translate("documents.dialog.attached.editor.ext.pdf"),
								Messages.translate("documents.dialog.attached.editor.ext.all") });

						String filePath = fileDlg.open();

						if (filePath == null) {
							return;
						}

						pathLbl.setText(filePath);

						// The picked name, cut at the first ".pdf" match and normalized by the
						// store, becomes the description only if that field is still empty, so a
						// typed description is kept; "statement.pdf" gives "statement".
						String filename = documentStore.normalize(fileDlg.getFileName().split(".pdf")[0]);

						if (filename != null && descTxt.getText().equals("")) {
							descTxt.setText(filename);
						}

					}
				});

				Label pdfLbl = new Label(fileGrp, SWT.NONE);
				pdfLbl.setText(Messages.translate("documents.dialog.attached.editor.add.notice"));

				pdfLbl.setLayoutData(
					GridDataFactory.swtDefaults().span(2, 1).create());

			} else {

				// Edit mode shows the original file name; the file itself cannot be changed.
				fileGrp.setText(Messages.translate("documents.dialog.attached.editor.edit"));
				fileGrp.setLayout(new GridLayout(2, false));

				Label nameLbl = new Label(fileGrp, SWT.NONE);
				nameLbl.setText(Messages.translate("documents.dialog.attached.editor.edit.filename"));

				CLabel filenameLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
				filenameLabel.setText(doc.getOrigFilename());

				filenameLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			}

			fileGrp.setLayoutData(
				GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

			//
			// Category editor part.
			//
			Group catGrp = new Group(mainArea, SWT.NONE);
			catGrp.setLayout(new GridLayout(2, false));
			GeResources.setBoldFont(catGrp);
			catGrp.setText(Messages.translate("documents.dialog.attached.editor.category"));

			catViewer = new ComboViewer(catGrp, SWT.READ_ONLY);

			catViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().span(2, 1).create());

			List<Object> documentCategories;
			Object preSelection;

			if (doc != null) {

				// An existing document may only move to categories without a barcode, and starts
				// on its current category.
				documentCategories = UserDocumentCategory.onlyThoseWithBarcode(false);
				preSelection = doc.getCategory();

			} else {

				// A new document's choices depend on whether the pdf type contains a barcode.
				documentCategories = UserDocumentCategory.withBarcode(pdfType.containsBarcode());

				// A single choice is preselected; otherwise a plain Object placeholder is inserted
				// at the top, which the label provider shows as "choose" and isReady rejects.
				if (documentCategories.size() == 1) {
					preSelection = documentCategories.get(0);

				} else {

					Object emptyChoice = new Object();

					documentCategories.add(0, emptyChoice);

					preSelection = emptyChoice;
				}
			}

			catViewer.setLabelProvider(new LabelProvider() {

				@Override
				public String getText(Object element) {

					// Any element that is not a category, i.e. the placeholder, gets the "choose"
					// text.
					String key = "documents.dialog.attached.editor.category.choose";

					if (element instanceof UserDocumentCategory) {
						key = ((UserDocumentCategory) element).getKey();
					}

					return Messages.translate(key);
				}
			});

			catViewer.setContentProvider(ArrayContentProvider.getInstance());

			catViewer.setInput(documentCategories);
			catViewer.setSelection(new StructuredSelection(preSelection));

			catGrp.setLayoutData(
				GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

			//
			// File description editor part.
			//
			Group descGrp = new Group(mainArea, SWT.NONE);
			descGrp.setLayout(new GridLayout(2, false));
			GeResources.setBoldFont(descGrp);
			descGrp.setText(Messages.translate("documents.dialog.attached.editor.description"));

			descTxt = new Text(descGrp, SWT.NONE);
			descTxt.setTextLimit(DESCRIPTION_MAX_LENGTH);

			descTxt.setLayoutData(
				GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

			if (doc != null) {
				descTxt.setText(doc.getDescription());
			}

			descGrp.setLayoutData(
				GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

			Label noticeLbl = new Label(mainArea, SWT.NONE);

			noticeLbl.setText(
				Messages.translate(
					"documents.dialog.attached.editor.notice",
					10L));

			noticeLbl.setLayoutData(
				GridDataFactory
					.swtDefaults()
					.align(SWT.CENTER, SWT.CENTER)
					.span(3, 1)
					.create());

			if (doc == null) {

				Link docsHelpLnk = new Link(mainArea, SWT.NONE);
				docsHelpLnk.setText(Messages.translate("documents.dialog.attached.editor.add.help"));
				docsHelpLnk.setLayoutData(
					GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).span(3, 1).create());

				docsHelpLnk.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {

						HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
						help.run();
					}
				});

			}

			// Every edit of path, description or category re-evaluates whether OK is enabled.
			Listener changeListener = event -> updateOKBtn();

			if (pathLbl != null) {

				pathLbl.addListener(SWT.Modify, changeListener);

				if (defaultFile != null) {
					// Fills in the dropped file's path; the OK state is evaluated once more in
					// createContents, after the button bar exists.
					pathLbl.setText(defaultFile.toString());
				}
			}

			descTxt.addListener(SWT.Modify, changeListener);
			catViewer.getCombo().addListener(SWT.Modify, changeListener);

			return mainArea;
		}

		/**
		 * Returns silently if the inputs are incomplete. Otherwise it shows a modal wait shell,
		 * runs the store call on a single background thread and returns at once; the dialog stays
		 * open until the callback closes it or reports an error.
		 */
		@Override
		protected void okPressed() {

			if (!isReady()) {
				return;
			}

			// isReady has already guaranteed a non-empty description.
			assert descTxt != null && descTxt.getText() != null && !descTxt.getText().isEmpty();

			String desc = descTxt.getText();

			IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
			assert !selected.isEmpty();

			// isReady guarantees the selection is a real category rather than the placeholder.
			UserDocumentCategory category = (UserDocumentCategory) selected.getFirstElement();

			waitSplash = new Shell(getShell(), SWT.APPLICATION_MODAL);

			Rectangle dialogBounds = getShell().getBounds();

			waitSplash.setLayout(new GridLayout(1, true));

			Label waitLbl = new Label(waitSplash, SWT.NONE);

			waitLbl.setText(
				Messages.translate(
					"documents.dialog.attached.editor.wait"));

			waitLbl.setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create());

			waitSplash.pack();

			Rectangle splashRect = waitSplash.getBounds();
			// Centers the wait shell over the dialog; a dialog at x=100 with width 600 and a
			// 200-wide shell gives x = 100 + (600 - 200) / 2 = 300.
			int x = dialogBounds.x + (dialogBounds.width - splashRect.width) / 2;
			int y = dialogBounds.y + (dialogBounds.height - splashRect.height) / 2;
			waitSplash.setLocation(x, y);

			waitSplash.open();

			// One thread for one task; shutdown right after submit lets that task finish and then
			// ends the thread.
			ExecutorService executor = Executors.newSingleThreadExecutor();

			executor.submit(new Callable<Void>() {

				// Message key and arguments set by the catch blocks and read by the UI callback; a
				// null key means success.
				private String error = null;
				private Object[] errorArgs = null;

				@Override
				@Nullable
				public Void call() throws Exception {

					boolean newFile = doc == null;

					try {

						if (newFile) {

							assert pathLbl != null && pathLbl.getText() != null && !pathLbl.getText().isEmpty();

							Path newDocumentPath = Paths.get(pathLbl.getText());
							LOG.debug(
								"Creating new entry:\n\tPath: {}\n\tCategory: {}\n\tDescription: {}",
								newDocumentPath,
								category,
								desc);

							try {
								// Each rejection by the store maps to its own message key; the
								// size errors carry the 10 and 100 limits as message arguments.
								documentStore.addFile(
									newDocumentPath,
									category,
									desc,
									pdfType.containsBarcode(),
									rowDmk);

							} catch (SteuerauszugExtractionException ignored) {

								error = "documents.dialog.attached.editor.add.error.extraction";

							} catch (DocSizeLimitExceededException ignored) {

								error = "documents.dialog.attached.editor.add.error.fileSize";
								errorArgs = new Object[] { 10L };

							} catch (StoreSizeLimitExceededException ignored) {

								error = "documents.dialog.attached.editor.add.error.storeSize";
								errorArgs = new Object[] { 100L };

							} catch (UnsupportedDocFormatException e) {

								LOG.error("Failed to interpret provided document as PDF.", e);
								error = "documents.dialog.attached.editor.add.error.pdf";

							} catch (DocAlreadyStoredException ignored) {

								error = "documents.dialog.attached.editor.add.error.duplicate";
								
							} catch (DocNotCorrespondingTaxYearException ignored) {
								error = "documents.dialog.attached.editor.add.error.taxYear";
								// Formats the configured year with no decimals and no grouping.
								errorArgs = new Object[] { new DecimalFormat("0").format(ApplicationConfig.getInstance().getJahr()).toString() };
							}

						} else {

							LOG.debug(
								"Updating existing entry: {}\n\tNew category: {}\n\tNew Description {}",
								doc,
								category,
								desc);

							// Unlike the add path, the update path normalizes the description
							// before storing it.
							documentStore.update(
								doc,
								category,
								documentStore.normalize(desc));

						}

					} catch (Exception e) {

						LOG.error("Failed to store provided document.", e);
						error = "documents.dialog.attached.editor.add.error.io";
					}

					// Back on the UI thread: the splash always closes, then either the error is
					// shown with the dialog left open for correction, or the dialog closes with
					// OK.
					Display.getDefault().asyncExec( () -> {

						waitSplash.close();

						if (error != null) {

							DialogUtil.showErrorDialog(
								getShell(),
								error,
								errorArgs);

						} else {

							// A qualified super call is needed because plain super here would
							// refer to the anonymous Callable.
							EditDocumentDialog.super.okPressed();

							// After a fiscal statement with a barcode and a row dmk is added, the
							// outer add button is disabled; updateDocsButtons never re-enables it,
							// so it stays off while the outer dialog is open.
							if (category == UserDocumentCategory.RELEVE_FISCAL && pdfType.containsBarcode() && rowDmk != null) {
								
								userDocumentsDialog.addBtn.setEnabled(false);
					
							}
						}

					});

					return null;
				}
			});

			executor.shutdown();
		}

		/**
		 * The OK state can only be set here, after the button bar exists, which happens after
		 * createDialogArea.
		 */
		@Override
		protected Control createContents(Composite parent) {
			Control ctrl = super.createContents(parent);
			updateOKBtn();
			return ctrl;
		}

		/**
		 * False if no category or the placeholder is selected, or the description is empty; in add
		 * mode the path must also be non-empty. A chosen category with description "x" but no file
		 * in add mode is therefore still not ready.
		 */
		boolean isReady() {

			IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
			if (selected.isEmpty()) {
				return false;
			}

			Object value = selected.getFirstElement();
			if (!(value instanceof UserDocumentCategory)) {
				return false;
			}

			String desc = descTxt.getText();
			boolean ready = desc != null && !desc.isEmpty();

			if (ready && pathLbl != null) {

				String path = pathLbl.getText();
				ready = path != null && !path.isEmpty();
			}

			return ready;
		}

		/**
		 * Called on every change and once from createContents; before the button bar exists
		 * getButton(OK) would be null.
		 */
		void updateOKBtn() {
			getButton(OK).setEnabled(isReady());
		}
	}
}
