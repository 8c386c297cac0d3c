/*
 * Shows a dialog where the user searches instruments of one fixed instrument type by free text and
 * picks one row from a two-column result table. After OK, the text of the picked row's first
 * column is kept as the selected valor number. OK starts disabled and becomes usable only once a
 * search returns rows or the user selects a row; double-clicking a selected row acts like OK. The
 * nested button command reads the fortune type from the data model for the pressed button's row
 * and opens the dialog. It then writes the chosen number back into the model and runs the command
 * registered as "/valor.search.cmd".
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrument;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrumentType;
import ch.fendenix.tax.ge.pp.presentation.cd.action.ValorSearchCDHelper;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ValorDatabaseDialog extends TaxmeTitleAreaDialog {

	private static final int FISCAL_YEAR = ApplicationConfig.getInstance().getJahr();

	private static final String SEARCH_RESULT = "label.valordatabase.searchresult";
	private static final String NO_SEARCH_RESULT = "label.valordatabase.nosearchresult";

	/**
	 * Instrument type passed to every search made from this dialog; it cannot change once the
	 * dialog is built.
	 */
	private final DvbTaxInstrumentType type;
	/**
	 * Assigned in createContent and read in okPressed, so okPressed relies on the dialog area
	 * having been created.
	 */
	private Table searchResultTable;
	/**
	 * Stays null unless OK is pressed while a row is selected; it then holds that row's column-0
	 * text, which is the valor number.
	 */
	private String selectedValorNumber = null;

	public ValorDatabaseDialog(Shell parentShell, DvbTaxInstrumentType type) {
		super(parentShell);
		this.type = type;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		LocalizationHelper locHelper = TaxmeController.getInstance().getLocalizationHelper();
		getShell().setText(locHelper.translate("title.shell.valor.search"));
		setTitle(locHelper.translate("title.valor.search.dialog"));
		setMessage(locHelper.translate("label.valor.search.dialog"));
		Composite composite = (Composite) super.createDialogArea(parent);
		createContent(composite);
		return composite;
	}

	private void createContent(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 20;
		layout.marginLeft = 20;
		layout.marginBottom = 20;
		layout.marginRight = 20;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		final Text searchText = new Text(panel, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 300;
		searchText.setLayoutData(gd);

		final Button searchAction = new Button(panel, SWT.NONE);
		searchAction.setText(Messages.translate("label.button.valordatabase.search", searchAction));

		// Typing makes the search button the default, so Enter runs a search instead of confirming
		// a row that may be stale.
		searchText.addModifyListener(me -> {
			getShell().setDefaultButton(searchAction);
		});

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		new Label(panel, SWT.NONE).setLayoutData(gd);

		final Label searchResultTitel = new Label(panel, SWT.NONE);
		searchResultTitel.setText(Messages.translate(SEARCH_RESULT, searchResultTitel));
		searchResultTitel.setLayoutData(gd);

		final Table searchResultTable = new Table(panel, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		gd.heightHint = 200;
		searchResultTable.setLayoutData(gd);
		searchResultTable.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		searchResultTable.setLinesVisible(true);
		searchResultTable.setEnabled(true);
		TableColumn colNumber = new TableColumn(searchResultTable, SWT.LEFT);
		colNumber.setWidth(100);
		TableColumn colText = new TableColumn(searchResultTable, SWT.LEFT);
		colText.setWidth(300);
		// Kept in the field so okPressed can read the selection after the listeners defined here.
		this.searchResultTable = searchResultTable;

		TableViewer searchResultViewer = new TableViewer(searchResultTable);
		searchResultViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			// The viewer input is the search result list; any input that is not a List, including
			// null, shows no rows.
			@Override
			public Object[] getElements(Object rows) {
				if (rows instanceof List) {
					return ((List) rows).toArray();
				}
				return new Object[0];
			}
		});

		searchResultViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
				/* Not implemented */
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
				/* Not implemented */
			}

			@Override
			public String getColumnText(Object row, int col) {
				// The cast relies on the input holding only DvbTaxInstrument elements, which
				// widgetSelected guarantees by passing the search result.
				DvbTaxInstrument instrument = (DvbTaxInstrument) row;

				switch (col) {
				case 0:
					// Column 0 shows the valor number as a string, and okPressed returns this
					// exact text, because TableItem.getText() reads column 0.
					return String.valueOf(instrument.getValorNumber());
				case 1:
					return instrument.getInstitutionIdentifier();
				default:
					return "";
				}
			}

			@Override
			public Image getColumnImage(Object row, int col) {
				return null;
			}

		});

		// The viewer keeps a hash map from element to table item, which speeds up lookups when
		// rows are refreshed or selected.
		searchResultViewer.setUseHashlookup(true);

		/* Add listeners to widgets */
		/* searchAction: add a selection listener that fills the search result list */
		searchAction.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Resets the heading before each search so that a previous "no result" text does
				// not linger after a successful search.
				searchResultTitel.setText(Messages.translate(SEARCH_RESULT));

				DvbTaxSession session = TaxmeController.getInstance().getTmoCdSession();
				ValorSearchCDHelper valorHelper = new ValorSearchCDHelper(session);

				List<? extends DvbTaxInstrument> result = valorHelper.searchInstruments(type,
						searchText.getText());
				// On a non-empty result, OK is disabled while the input is replaced, and the first
				// row is then selected programmatically. A programmatic selection fires no SWT
				// selection event, so OK is enabled here explicitly and made the default. For
				// example, with 3 hits row 0 is selected and Enter returns its number.
				if (result.size() > 0) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					searchResultViewer.setInput(result);

					searchResultTable.deselectAll();
					searchResultTable.setFocus();
					searchResultTable.setSelection(0);

					getButton(IDialogConstants.OK_ID).setEnabled(true);
					getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
				} else {
					// With no hits, focus goes back to the search field and the heading shows the
					// no-result message. The viewer input is left as it was.
					searchText.setFocus();
					searchResultTitel.setText(Messages.translate(NO_SEARCH_RESULT));
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				/* Not implemented */
			}
		});

		/* searchResultTable: add a selection listener that enables the OK button */
		searchResultTable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Any row the user selects enables OK and makes it the default, so Enter confirms
				// that row.
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				/* Not implemented */
			}
		});
		/* searchResultTable: add a double click listener that emulates the OK button being pressed */
		searchResultTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent event) {
				/* Not implemented */
			}

			@Override
			public void mouseDown(MouseEvent event) {
				/* Not implemented */
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// A double-click only confirms when a row is actually selected, so double-clicking
				// empty space does nothing.
				if (searchResultTable.getSelection().length > 0) {
					okPressed();
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after the parent has created the buttons, because getButton returns nothing before
		// that. OK stays disabled until a search finds rows or a row is selected.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog, since the table is no
		// longer usable afterwards. With no selection, the field keeps its earlier value.
		if (searchResultTable.getSelection().length > 0) {
			TableItem[] tis = searchResultTable.getSelection();
			selectedValorNumber = tis[0].getText();
		}
		super.okPressed();
	}

	/**
	 * Returns null when the dialog was cancelled or OK was pressed without a selected row.
	 */
	@Nullable
	public String getSelectedValorNumber() {
		return selectedValorNumber;
	}

	/**
	 * Button command that ties the dialog to the data model, using the button's command key to
	 * address the current table row.
	 */
	public static class ValorDatabaseButtonCommand implements ButtonCommand {

		/**
		 * Needs no setup; all of its work happens in execute.
		 */
		public void init(IButtonItem buttonDTO) {

		}

		@Override
		public void execute(IButtonItem buttonDTO) {
			DvbTaxSession session = TaxmeController.getInstance().getTmoCdSession();
			Map<String, ModelItemDTO> dataModel = session.getDataModel();

			// The model key for the fortune type is built from this fixed path and the button's
			// command key, so each row reads its own value.
			String valorTypeDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortune",
					buttonDTO.getCommandDmk());
			String valorTypeStr = DataModelUtil.getRequiredValue(dataModel, String.class, valorTypeDMK);
			// Enum.valueOf throws IllegalArgumentException if the stored string is not the exact
			// name of a TypeDeFortune constant.
			GeConstants.TypeDeFortune typeDeFortune = GeConstants.TypeDeFortune.valueOf(valorTypeStr);
			ValorDatabaseDialog vdd = new ValorDatabaseDialog(TaxmeController.getInstance().getShell(),
					typeDeFortune.getInstrumentType());
			vdd.open();

			// A null value means nothing was chosen, so the model stays unchanged and the
			// follow-up command is not run.
			String selectedValorNumber = vdd.getSelectedValorNumber();
			if (selectedValorNumber != null) {
				String valorNumberDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.NoValeur",
						buttonDTO.getCommandDmk());
				// The chosen number is stored as a touched item under the valor number key of the
				// same row. The follow-up command then receives the same button.
				session.update(Collections
								.singletonMap(valorNumberDMK, SharedUtils.createTouchedItem(selectedValorNumber)),
						true);

				ButtonCommands.get("/valor.search.cmd").execute(buttonDTO);
			}
		}
	}
}
