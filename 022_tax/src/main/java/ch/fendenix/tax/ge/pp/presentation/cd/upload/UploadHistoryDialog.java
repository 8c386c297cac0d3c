/*
 * Lists earlier uploads in a table, newest first, where a click on a row's icon cell or on the
 * icon column's header opens that entry's file in the PDF reader. Every title, label and button
 * text is picked by the release mode: DEPOT uses the depot keys and SOUMISSION the tlv keys. JFace
 * calls configureShell, then createDialogArea (which builds the table through createTable before
 * the help link), then createButtonsForButtonBar. The list passed in is kept by reference and
 * sorted in place when the table is built, so the caller sees the new order. The dialog itself
 * uploads nothing; it only ends with OK or cancel.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;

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
 * GUI dialog for showing all the previous uploads done so far.
 */
public class UploadHistoryDialog extends Dialog {

	/**
	 * After construction this is either DEPOT or SOUMISSION. Each text choice tests only for
	 * DEPOT, so SOUMISSION always falls through to the tlv key.
	 */
	private final ReleaseMode releaseMode;
	/**
	 * This is the caller's own list, not a copy. It must be modifiable, because createTable sorts
	 * it in place.
	 */
	private final List<UploadHistoryEntry> history;
	/**
	 * Assigned in createTable. The icon column's header listener reads its selection later.
	 */
	private TableViewer uploadTableViewer;

	/**
	 * Creates a new history dialog with the provided list of uploads.
	 *
	 * @param parentShell A parent shell for the dialog or <code>null</code>.
	 * @param releaseMode the ReleaseMode needed to adjust the texts
	 * @param history The list of already happened uploads.
	 */
	public UploadHistoryDialog(
		@Nullable final Shell parentShell,
		final ReleaseMode releaseMode,
		final List<UploadHistoryEntry> history
	) {
		super(parentShell);
		// Both null checks run before the mode check, so a null mode throws NullPointerException,
		// not IllegalArgumentException.
		this.releaseMode = java.util.Objects.requireNonNull(releaseMode, "Release mode cannot be null.");
		this.history = Objects.requireNonNull(history, "History list cannot be null.");
		// Only the two upload modes are accepted, because every text below has exactly two keys to
		// choose from.
		if (releaseMode != ReleaseMode.DEPOT && releaseMode != ReleaseMode.SOUMISSION) {
			throw new IllegalArgumentException("Invalid release mode for an upload: " + releaseMode);
		}
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate(releaseMode == ReleaseMode.DEPOT ?
			"release.history.title.depot" :
			"release.history.title.tlv"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));

		// The table is created first, so it sits above the empty line and the link in the
		// one-column grid.
		createTable(panel);

		// The 530-pixel width hint makes the wrapping widgets break lines at that width. The
		// factory creates a fresh GridData on each call.
		final GridDataFactory gdFty = GridDataFactory.swtDefaults().hint(530, SWT.DEFAULT);

		// Empty line
		final Label labelEmpty = new Label(panel, SWT.WRAP);
		labelEmpty.setLayoutData(gdFty.create());
		labelEmpty.setText(Messages.translate("label.empty", labelEmpty));

		// Troubleshooting
		final Link helpLnk = new Link(panel, SWT.WRAP);
		helpLnk.setLayoutData(gdFty.create());
		helpLnk.setText(Messages.translate(releaseMode == ReleaseMode.DEPOT ?
			"release.history.helpLnk.depot" :
			"release.history.helpLnk.tlv"));
		// event.text holds the selected anchor's href, or its text if it has no href. It is passed
		// with this dialog's shell to the help action.
		helpLnk.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				final HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		return panel;
	}

	private void createTable(final Composite panel) {
		final Label labelTitelTabelle = new Label(panel, SWT.WRAP);
		labelTitelTabelle.setLayoutData(GridDataFactory.swtDefaults().indent(5, 5).create());
		labelTitelTabelle.setText(Messages.translate(releaseMode == ReleaseMode.DEPOT ?
			"release.history.table.depot" :
			"release.history.table.tlv"));
		GeResources.setBoldFont(labelTitelTabelle);

		// SINGLE allows at most one selected entry, which the header listener relies on when it
		// takes the first element.
		uploadTableViewer = new TableViewer(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL);
		final Table uploadTable = uploadTableViewer.getTable();
		// The 150-pixel height hint fixes the visible height, and longer histories scroll
		// vertically.
		uploadTable.setLayoutData(GridDataFactory.swtDefaults().indent(5, 5).hint(SWT.DEFAULT, 150).create());
		uploadTable.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		uploadTable.setLinesVisible(true);
		uploadTable.setHeaderVisible(true);

		// Print button
		final TableViewerColumn colPrintViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		// Every row shows the same icon and no text in this column, so it acts as a button.
		colPrintViewer.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public Image getImage(final Object element) {
				return GuiUtil.getImageRegistry().get("icon.menu.file.show");
			}

			@Override
			public String getText(final Object element){
				return "";
			}
		});
		// Table.getItem(Point) returns null for clicks below the last row. The bounds(0) test then
		// limits the action to the icon cell. For example, a click in the file-name cell finds the
		// item but fails the containment test, so nothing opens.
		uploadTable.addListener(SWT.MouseDown, event -> {
				final Point click = new Point(event.x, event.y);
				final TableItem item = uploadTable.getItem(click);

				if (item != null && item.getBounds(0).contains(click)) {
					// The item's data is the UploadHistoryEntry the viewer bound to that row. Its
					// full path string goes to the PDF reader.
					LaunchUtil.launchPdfReader(((UploadHistoryEntry) item.getData())
						.getFile()
						.toString());
				}
			});
		final TableColumn colPrint = colPrintViewer.getColumn();
		// A TableColumn selection event fires when its header is clicked. Here that opens the
		// currently selected row's file.
		colPrint.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent selectionEvent) {
				final IStructuredSelection selected = (IStructuredSelection) uploadTableViewer.getSelection();
				// With no row selected it does nothing.
				if (selected.isEmpty()) {
					return;
				}
				LaunchUtil.launchPdfReader(((UploadHistoryEntry) selected.getFirstElement())
					.getFile()
					.toString());
			}
		});
		// The header is empty and the column can't be resized. pack() at the end sizes it to the
		// icon.
		colPrint.setText("");
		colPrint.setResizable(false);

		// File Name
		final TableViewerColumn colNameViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		colNameViewer.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				return ((UploadHistoryEntry) element).getFile()
					.getFileName()
					.toString();
			}
		});
		final TableColumn colName = colNameViewer.getColumn();
		colName.setWidth(280);
		colName.setText(Messages.translate("release.history.table.name"));

		// Date
		final TableViewerColumn colDateViewer = new TableViewerColumn(uploadTableViewer, SWT.LEFT);
		colDateViewer.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				// Date.from is the static method inherited from java.util.Date. The Instant
				// becomes a Date, which the translated message pattern formats.
				return Messages.translate(
					"release.history.date",
					Date.from(((UploadHistoryEntry) element).getTimestamp()));
			}
		});
		final TableColumn colDate = colDateViewer.getColumn();
		colDate.setWidth(200);
		colDate.setText(Messages.translate("release.history.table.timestamp"));

		uploadTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Hash lookup makes the viewer map elements to rows through a hash table instead of a
		// linear search.
		uploadTableViewer.setUseHashlookup(true);
		// entry2 is compared to entry1, so the order is descending. For example, entries at 10:00
		// and 12:00 are shown with 12:00 first. Sorting before setInput makes the viewer show this
		// order.
		Collections.sort(history, (entry1, entry2) -> entry2.getTimestamp().compareTo(entry1.getTimestamp()));
		uploadTableViewer.setInput(history);
		// Packing after the input is set sizes the column to the icons in the rows.
		colPrint.pack();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK carries the upload label and is the default button, so Enter confirms the upload.
		// Cancel is not the default.
		createButton(
			parent,
			IDialogConstants.OK_ID,
			Messages.translate(releaseMode == ReleaseMode.DEPOT ? "release.history.upload.depot" : "release.history.upload.tlv"),
			true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false);
	}

}
