/*
 * Shows a modal list of earlier uploads of a form, for either the depot or the tax submission, and
 * lets the user open each uploaded PDF before confirming a new upload with the OK button. The
 * constructor takes the release mode and the history list, and it rejects any mode other than
 * DEPOT or SOUMISSION. When the dialog is built, createDialogArea calls createTable, which sorts
 * the shared history list newest first and binds it to a three-column viewer. It then adds a help
 * link whose target depends on the mode.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeResources;

import java.sql.Date;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog providing information about past upload to the depot.
 */
public class UploadHistoryDialog extends Dialog {

	/**
	 * Release mode for which the form is going to be uploaded.
	 */
	private final ReleaseMode releaseMode;
	/**
	 * Upload history
	 */
	private final List<UploadHistoryEntry> history;
	/**
	 * Viewer showing the upload history entries
	 */
	private TableViewer uploadTableViewer;


	public UploadHistoryDialog(@Nullable Shell parentShell, ReleaseMode releaseMode,
							   List<UploadHistoryEntry> history) {
		super(parentShell);
		this.releaseMode = Objects.requireNonNull(releaseMode, "Release mode cannot be null.");
		this.history = Objects.requireNonNull(history, "History list cannot be null.");
		// Only these two modes get past this check, so each ternary below can treat every
		// non-DEPOT value as SOUMISSION and use its "tlv" message key.
		if (releaseMode != ReleaseMode.DEPOT && releaseMode != ReleaseMode.SOUMISSION) {
			throw new IllegalArgumentException("Invalid release mode for an upload: " + releaseMode);
		}
	}

	//-----------------------------
	// Methods
	//-----------------------------

	/**
	 * Sets the title of the dialog's shell.
	 *
	 * @param shell Input shell to be configured.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title key follows the same DEPOT-or-"tlv" choice that the table header, help link
		// and OK button use.
		shell.setText(
			Messages.translate(
				releaseMode == ReleaseMode.DEPOT  ? "release.history.title.depot" : "release.history.title.tlv"
			));
	}


	/**
	 * Configures UI elements and populates dialog's dialog area.
	 *
	 * @param parent parent component
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// main composite
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));

		// The table is created before the labels, so the GridLayout's single column puts it at the
		// top of the panel.
		createTable(panel);


		//Link info
		GridDataFactory gdFty = GridDataFactory.swtDefaults().hint(530, -1);
		Label labelEmpty = new Label(panel, SWT.WRAP);
		// gdFty.create() returns a new GridData on each call, so the label and the link each get
		// their own layout data with the 530-pixel width hint, which lets the wrapped text break.
		labelEmpty.setLayoutData(gdFty.create());
		labelEmpty.setText(Messages.translate("label.empty",  labelEmpty));

		Link helpLnk = new Link(panel, SWT.WRAP);
		helpLnk.setLayoutData(gdFty.create());
		helpLnk.setText(
			Messages.translate(
				releaseMode == ReleaseMode.DEPOT  ? "release.history.helpLnk.depot" : "release.history.helpLnk.tlv"
			));

		// opens the help page referenced by the selected link
		helpLnk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// For an SWT Link, event.text holds the href of the anchor that was clicked, so
				// each anchor in the translated text can open a different help page.
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		return panel;
	}

	private void createTable(Composite panel) {

		//Title
		Label labelTitelTabelle = new Label(panel, SWT.WRAP);
		labelTitelTabelle.setLayoutData(GridDataFactory.swtDefaults().indent(5, 5).create());
		labelTitelTabelle.setText(
			Messages.translate(
				releaseMode == ReleaseMode.DEPOT ? "release.history.table.depot" : "release.history.table.tlv"
			));
		GeResources.setBoldFont(labelTitelTabelle);

		//Table
		uploadTableViewer = new TableViewer(panel, SWT.SINGLE |  SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		final Table uploadTable = uploadTableViewer.getTable();
		// A height hint of 150 pixels with -1 (SWT.DEFAULT) for the width fixes the visible
		// height, and the vertical scrollbar handles the rows beyond it.
		uploadTable.setLayoutData(GridDataFactory.swtDefaults().indent(5,5).hint(-1, 150).create());
		uploadTable.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		uploadTable.setLinesVisible(true);
		uploadTable.setHeaderVisible(true);

		TableViewerColumn colPrintViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		colPrintViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				// Each row shows the same icon and no text in this column, so the column works as
				// a per-row "open" button.
				return GuiUtil.getImageRegistry().get("icon.menu.file.show");
			}

			@Override
			public String getText(Object element) {
				return "";
			}
		});
		uploadTable.addListener(SWT.MouseDown, event -> {
			final Point click = new Point(event.x, event.y);
			final TableItem item = uploadTable.getItem(click);
			// getItem returns null when the click falls below the last row, and the bounds test
			// limits the action to column 0. A click on the name or the date therefore only
			// selects the row and does not open the PDF.
			if (item != null && item.getBounds(0).contains(click)) {
				LaunchUtil.launchPdfReader(((UploadHistoryEntry) item.getData()).getFile().toString());
			}
		});

		TableColumn colPrint = colPrintViewer.getColumn();
		colPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The column header listener acts on the current row selection; with no row
				// selected it does nothing.
				IStructuredSelection selected = (IStructuredSelection) uploadTableViewer.getSelection();
				if (selected.isEmpty()) {
					return;
				}
				// The first column's header does the same as clicking the row icon, but for the
				// selected row.
				LaunchUtil.launchPdfReader(((UploadHistoryEntry) selected.getFirstElement()).getFile().toString());
			}
		});


		colPrint.setText("");
		colPrint.setResizable(false);

		TableViewerColumn colNameViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		colNameViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The name column shows only the last path element, so two uploads with the same
				// file name in different folders look alike apart from their dates.
				return ((UploadHistoryEntry) element).getFile().getFileName().toString();
			}
		});
		TableColumn colName = colNameViewer.getColumn();
		colName.setWidth(280);
		colName.setText(Messages.translate("release.history.table.name"));


		TableViewerColumn colDateViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		colDateViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The Instant is turned into a Date so that the translated "release.history.date"
				// pattern can format it.
				return Messages.translate("release.history.date", Date.from(((UploadHistoryEntry) element).getTimestamp()));
			}
		});
		TableColumn colDate = colDateViewer.getColumn();
		colDate.setWidth(200);
		colDate.setText(Messages.translate("release.history.table.timestamp"));


		uploadTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// With hash lookup, the viewer maps elements to rows through hashCode/equals.
		// UploadHistoryEntry does not override these, so each entry is matched by identity.
		uploadTableViewer.setUseHashlookup(true);

		// sorting by the descending order of the timestamps
		Collections.sort(history, (entry1, entry2) -> entry2.getTimestamp().compareTo(entry1.getTimestamp()));

		// The sort just before this call reorders the list passed to the constructor in place, so
		// the caller sees the new order too. With entries stamped 10:00 and 11:00,
		// entry2.compareTo(entry1) puts the 11:00 entry in the first row.
		uploadTableViewer.setInput(history);
		// Packing after setInput sizes the icon column to the image that was just rendered.
		// Together with setResizable(false), this keeps the column fixed at that width.
		colPrint.pack();
	}


	/**
	 * Creates buttons and adds them to the dialog's button bar.
	 *
	 * @param parent parent component
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button and carries the upload label, so pressing Enter starts the
		// upload; the caller reads the return code of open().
		createButton(parent, IDialogConstants.OK_ID,  Messages.translate(
			releaseMode == ReleaseMode.DEPOT  ? "release.history.upload.depot" : "release.history.upload.tlv"
		), true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false);
	}
}
