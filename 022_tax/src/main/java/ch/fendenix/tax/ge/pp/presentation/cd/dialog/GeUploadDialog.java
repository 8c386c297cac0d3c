/*
 * Builds the upload dialog. It either explains why uploading is blocked, or lists the
 * UploadResultStore entries for the current declaration code and offers an upload button. The
 * navigation state is read once in the constructor. createDialogArea and createButtonsForButtonBar
 * both test that state for 1 or 2, together with a non-null declaration code, so the upload button
 * appears only alongside the table. createTable loads the entries, falls back to an empty list on
 * IOException, and binds them through a TableViewer with inline content and label providers.
 * Selecting a row hands that entry's file path to LaunchUtil.launchPdfReader.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadResultStore;
import ch.fendenix.tax.ge.pp.transfer.dto.TeleversementDTO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeUploadDialog extends Dialog {

	/**
	 * Separator placed between the translated fragments and the formatted date and time in the
	 * third column.
	 */
	private static final char CHAR_SPACE = ' ';

	private static final Logger LOG = LoggerFactory.getLogger(GeUploadDialog.class);

	/**
	 * Assigned only in createTable, so the table and its selection listeners exist only in the
	 * branch that shows the table.
	 */
	private Table televersementsTable;

	/**
	 * Both formats are applied to the same TeleversementDTO date: one gives day.month.four-digit
	 * year, the other 24-hour time with seconds.
	 */
	private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd.MM.yyyy");
	private static final SimpleDateFormat SDF_HOUR = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * WIDTH_HINT keeps wrapped labels, links and the table at one common width. HEIGHT_HINT
	 * applies only to the table, which fixes its height and leaves further rows to the vertical
	 * scroll bar.
	 */
	private static final int WIDTH_HINT = 530;
	private static final int HEIGHT_HINT = 50;

	/**
	 * Navigation state snapshot; only the values 1 and 2 lead to the table and the upload button.
	 */
	private int stateDecla;

	public GeUploadDialog(final Shell parentShell) {
		super(parentShell);
		// Read once here, so the dialog area and the button bar test the same value.
		stateDecla = TaxmeController.getInstance().getWizardDisplayInfoDTO().getNavigationDTO().getState();
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.shell.upload.dialog"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Fetched again in createButtonsForButtonBar; a non-null value is what allows the table
		// branch, and its toString becomes the store lookup key.
		final ModelItemDTO codeDeclarationItem =
			(ModelItemDTO) TaxmeController.getInstance().getTmoCdSession().getDataModel()
			.get("Stammdaten.Declaration.CodeDeclaration");

		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		GridData gdInfo;

		// Each branch puts gdInfo on exactly one control, because SWT layout data must not be
		// shared between controls; further controls get their own instance from newInfoGridData.
		gdInfo = new GridData();
		gdInfo.widthHint = WIDTH_HINT;

		// The state is checked before the code, so a missing declaration code is reported only
		// when the state would otherwise allow uploading. Both blocked branches show the same bold
		// headline and differ only in the warning key.
		if ((this.stateDecla != 1) && (this.stateDecla != 2)) {
			final Label labelInfoError = new Label(panel, SWT.WRAP);
			labelInfoError.setText(Messages.translate("label.upload.not.possible", labelInfoError));
			labelInfoError.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));

			final Label labelInfoWarning = new Label(panel, SWT.WRAP);
			labelInfoWarning.setLayoutData(gdInfo);
			labelInfoWarning.setText(Messages.translate("label.upload.warning.complet", labelInfoWarning));
		} else if (codeDeclarationItem.getValue() == null) {
			final Label labelInfoError = new Label(panel, SWT.WRAP);
			labelInfoError.setText(Messages.translate("label.upload.not.possible", labelInfoError));
			labelInfoError.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));

			final Label labelInfoWarning = new Label(panel, SWT.WRAP);
			labelInfoWarning.setLayoutData(gdInfo);
			labelInfoWarning.setText(Messages.translate("label.upload.warning.codedecla", labelInfoWarning));
		} else {
			// Builds the table before the spacer and links so it sits at the top of the
			// single-column panel.
			createTable(panel, codeDeclarationItem.getValue().toString());

			// Blank spacer line between the table and the info links.
			final Label labelEmpty = new Label(panel, SWT.WRAP);
			labelEmpty.setLayoutData(gdInfo);
			labelEmpty.setText(Messages.translate("label.empty", labelEmpty));

			final Link linkInfo1 = new Link(panel, SWT.WRAP);
			linkInfo1.setLayoutData(newInfoGridData());
			linkInfo1.setText(Messages.translate("label.upload.info.1", linkInfo1));
			linkInfo1.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));

			final Link linkInfo2 = new Link(panel, SWT.WRAP);
			linkInfo2.setLayoutData(newInfoGridData());
			linkInfo2.setText(Messages.translate("label.upload.info.2", linkInfo2));
			// SWT puts the clicked anchor's href in event.text, or the anchor text if it has no
			// href; that string is passed to the help action.
			linkInfo2.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(final SelectionEvent event) {
					// Keyboard activation of the link is routed to the same help handling as a
					// click.
					widgetSelected(event);
				}

				@Override
				public void widgetSelected(final SelectionEvent event) {
					final HelpMainhelpAction help = new HelpMainhelpAction(event.text);
					help.run();
				}
			});
		}
		return panel;
	}

	/**
	 * Returns a fresh instance on each call, since one GridData cannot be attached to several
	 * controls.
	 */
	private static GridData newInfoGridData() {
		final GridData gd = new GridData();
		gd.widthHint = WIDTH_HINT;
		return gd;
	}

	/**
	 * Steps run in this order: query the store, add the title label, create the table and its
	 * three columns, attach the providers and listeners, and finally set the input, so rows are
	 * built only once the providers are in place.
	 */
	private void createTable(final Composite panel, final String codeDeclaration) {

		List<TeleversementDTO> result;
		// A failing store read is logged and replaced by an empty list, so the dialog still opens
		// with an empty table instead of failing.
		try {
			result = UploadResultStore.getInstance().getTeleversements(codeDeclaration);
		} catch (final IOException e) {
			LOG.warn("Failed to query upload result store", e);
			result = Collections.emptyList();
		}

		final Label labelTitelTabelle = new Label(panel, SWT.WRAP);
		final GridData gdTitelTabelle = new GridData();

		gdTitelTabelle.widthHint = WIDTH_HINT;
		gdTitelTabelle.horizontalIndent = 5;
		gdTitelTabelle.verticalIndent = 5;
		labelTitelTabelle.setLayoutData(gdTitelTabelle);
		labelTitelTabelle.setText(Messages.translate("label.upload.televersements.table", labelTitelTabelle));
		labelTitelTabelle.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));

		// SWT.SINGLE allows at most one selected row, which is why showSelectedTeleversement reads
		// only the first selection entry.
		this.televersementsTable = new Table(panel, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		final GridData gd = new GridData();
		gd.widthHint = WIDTH_HINT;
		gd.heightHint = HEIGHT_HINT;
		gd.horizontalIndent = 5;
		gd.verticalIndent = 5;
		this.televersementsTable.setLayoutData(gd);
		this.televersementsTable.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		this.televersementsTable.setLinesVisible(true);
		this.televersementsTable.setEnabled(true);
		this.televersementsTable.setHeaderVisible(true);
		// The first column has a blank header and carries only the icon from getColumnImage; the
		// name and the date text follow.
		TableColumn colPrint = new TableColumn(this.televersementsTable, SWT.LEFT);
		colPrint.setWidth(50);
		colPrint.setText("");

		TableColumn colName = new TableColumn(this.televersementsTable, SWT.LEFT);
		colName.setWidth(280);
		colName.setText(Messages.translate("label.upload.televersement.table.title.col2"));

		TableColumn colDate = new TableColumn(this.televersementsTable, SWT.LEFT);
		colDate.setWidth(200);
		colDate.setText(Messages.translate("label.upload.televersement.table.title.col3"));

		final TableViewer televersementsViewer = new TableViewer(this.televersementsTable);

		// Turns the List given to setInput into the row array.
		televersementsViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(final Object rows) {
				if (rows instanceof List) {
					return ((List<?>) rows).toArray();
				}
				return null;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			}
		});

		televersementsViewer.setLabelProvider(new ITableLabelProvider() {
			@Override
			public Image getColumnImage(final Object row, final int col) {
				// Every row gets the same icon in column 0; the other columns have none.
				switch (col) {
				case 0:
					return GuiUtil.getImageRegistry().get("icon.menu.file.show");
				default:
					return null;
				}
			}

			@Override
			public String getColumnText(final Object row, final int col) {
				if (row instanceof TeleversementDTO) {
					final TeleversementDTO vDTO = (TeleversementDTO) row;

					switch (col) {
					case 0:
						return "";
					case 1:
						return vDTO.getNom();
					case 2:
						// Produces "<date.1> dd.MM.yyyy <date.2> HH:mm:ss", with each placeholder
						// replaced by its translation and the date pieces by the formatted upload
						// date.
						return Messages.translate("label.upload.televersement.table.label.date.1") + CHAR_SPACE + SDF_DATE.format(vDTO.getDate())
							+ CHAR_SPACE + Messages.translate("label.upload.televersement.table.label.date.2") + CHAR_SPACE + SDF_HOUR.format(vDTO.getDate());
					default:
						break;
					}
				}
				// Rows that are not TeleversementDTO, and column indexes above 2, render as empty
				// text.
				return "";
			}

			@Override
			public void addListener(final ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(final Object element, final String property) {
				// Returning false means element property updates never trigger relabelling; labels
				// are computed when rows are created or refreshed.
				return false;
			}

			@Override
			public void removeListener(final ILabelProviderListener listener) {
			}
		});
		
		// Lets the viewer map elements to table items through a hash table, which relies on
		// TeleversementDTO's equals and hashCode.
		televersementsViewer.setUseHashlookup(true);
		// A plain click already opens the file; double-click or Enter does the same through the
		// DefaultSelection listener below.
		this.televersementsTable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				showSelectedTeleversement();
			}
		});
		this.televersementsTable.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				showSelectedTeleversement();
			}
		});

		// Setting the input last triggers the first population, with both providers already
		// installed.
		televersementsViewer.setInput(result);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		final ModelItemDTO codeDeclarationItem =
				(ModelItemDTO) TaxmeController.getInstance().getTmoCdSession().getDataModel()
				.get("Stammdaten.Declaration.CodeDeclaration");

		// This is the same condition that chose the table branch in createDialogArea, so the
		// upload button, the default button, appears only with the table; Cancel is always added.
		if (((this.stateDecla == 1) || (this.stateDecla == 2)) && (codeDeclarationItem.getValue() != null)) {
			createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.upload"), true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false);
	}

	/**
	 * Reads the first selected item's data, which is the TeleversementDTO the viewer attached to
	 * that row, and opens its file by absolute path.
	 */
	private void showSelectedTeleversement() {
		final TableItem[] selection = this.televersementsTable.getSelection();
		final TeleversementDTO dto = (TeleversementDTO) selection[0].getData();
		LaunchUtil.launchPdfReader(dto.getFile().getAbsolutePath());
	}
}
