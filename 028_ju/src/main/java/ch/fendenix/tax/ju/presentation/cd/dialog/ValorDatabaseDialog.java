/*
 * Searches entries of one type in the VALOR data resource by designation and writes the chosen
 * number back into the data model. The nested button command builds the dialog from a type and the
 * pressed item's value and command keys, then opens it. createDialogArea sets the translated
 * titles and builds a search field, a search button and a two-column results table that is fed
 * through a list-based content provider. OK stays disabled until a search yields rows or a row is
 * selected. okPressed then sends the number and a search command to the session in one update and
 * refreshes the controller.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ju.presentation.cd.FileSystemDataResource;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to search the VALOR database.
 */
public class ValorDatabaseDialog extends TaxmeTitleAreaDialog {

	private static final Logger LOG = LoggerFactory.getLogger(ValorDatabaseDialog.class);

	private static final String SEARCH_RESULT = "label.valordatabase.searchresult";

	private static final String NO_SEARCH_RESULT = "label.valordatabase.nosearchresult";

	/**
	 * Only VALOR entries whose type equals this value are considered by a search.
	 */
	private final int type;

	/**
	 * Data model key that receives the selected number in okPressed.
	 */
	private final String valorNumberDMK;

	/**
	 * Data model key that receives the fixed value doSearch together with the number.
	 */
	private final String commandDmk;

	private final LocalizationHelper locHelper;

	private Button searchAction;

	private Text searchText;

	private Label searchResultTitel;

	private Table searchResultTable;

	private TableViewer searchResultViewer;

	private final FileSystemDataResource dataResource;

	/**
	 * Constructor
	 *
	 * @param valorNumberDMK
	 *            DMK to store the result
	 * @param commandDmk
	 *            DMK to store the search command
	 */
	private ValorDatabaseDialog(final Shell parentShell,
			final int type,
			final String valorNumberDMK,
			final String commandDmk) {

		super(parentShell);
		dataResource = FileSystemDataResource.getInstance();
		this.type = type;
		this.valorNumberDMK = valorNumberDMK;
		this.commandDmk = commandDmk;
		locHelper = TaxmeController.getInstance().getLocalizationHelper();
	}

	@Override
	protected @Nullable Control createDialogArea(final Composite parent) {

		// If any of the three translations fails, the error is logged and null is returned, so the
		// search panel is never built.
		try {
			// set dialog title
			getShell().setText(locHelper.translate("title.shell.valor.search", null));

			// set page title
			setTitle(locHelper.translate("title.valor.search.dialog", null));

			// set message
			setMessage(locHelper.translate("label.valor.search.dialog", null));

			// The parent area is created only after the titles and message are set, and its
			// composite then hosts the search panel.
			final Composite composite = (Composite) super.createDialogArea(parent);

			createContent(composite);

			return composite;
		}
		catch (final LocalizationHelper.LocalizationHelperException e) {
			LOG.error("could not translate text: ", e);
		}
		return null;
	}

	/**
	 * Create the content.
	 */
	private void createContent(final Composite parent) {

		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 20;
		layout.marginLeft = 20;
		layout.marginBottom = 20;
		layout.marginRight = 20;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		searchText = new Text(panel, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 300;
		searchText.setLayoutData(gd);
		// Any edit makes the search button the default, so Enter runs a new search instead of
		// confirming an earlier result.
		searchText.addModifyListener(me -> getShell().setDefaultButton(searchAction));

		searchAction = new Button(panel, SWT.NONE);
		searchAction.setText(Messages.translate("label.button.valordatabase.search", searchAction));
		searchAction.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The title is reset on each run because an earlier empty search may have left the
				// no-result text in place.
				searchResultTitel.setText(Messages.translate(SEARCH_RESULT));

				final List<ValorDatabaseDTO> result = new ArrayList<>();
				for (final Object object : dataResource
						.get(JuDataResourceBase.ResourceEnum.VALOR.getCode(), null, null).values()) {
					final ValorDatabaseDTO vDTO = (ValorDatabaseDTO) object;
					if (vDTO.getType() == type) {
						// Matching ignores case. A query of two or more characters matches
						// anywhere in the designation, while an empty or one-character query
						// matches only as a prefix. For example, "a" finds "Apple" but not
						// "Banana", and an empty query matches every entry of the type. The two
						// conditions exclude each other, so an entry is added at most once.
						final String s = searchText.getText().toLowerCase();
						if (s.length() > 1 && vDTO.getBezeichnung().toLowerCase().contains(s)) {
							result.add(vDTO);
						}
						if (s.length() <= 1 && vDTO.getBezeichnung().toLowerCase().startsWith(s)) {
							result.add(vDTO);
						}
					}
				}
				// With results, OK is disabled while the input changes and is then re-enabled, the
				// first row is selected, and OK becomes the default button. Without results, the
				// table keeps whatever rows it showed before; only the title changes and focus
				// returns to the search field.
				if (result.size() > 0) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					searchResultViewer.setInput(result);
					searchResultTable.deselectAll();
					searchResultTable.setFocus();
					searchResultTable.setSelection(0);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
				}
				else {
					searchText.setFocus();
					searchResultTitel.setText(Messages.translate(NO_SEARCH_RESULT));
				}
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}
		});

		// An empty label spanning both columns acts as a spacer. The same GridData instance is
		// then reused for the result title.
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		new Label(panel, SWT.NONE).setLayoutData(gd);

		searchResultTitel = new Label(panel, SWT.NONE);
		searchResultTitel.setText(Messages.translate(SEARCH_RESULT, searchResultTitel));
		searchResultTitel.setLayoutData(gd);

		// Single selection means okPressed reads exactly one row.
		searchResultTable = new Table(panel, SWT.BORDER | SWT.SINGLE| SWT.FULL_SELECTION | SWT.V_SCROLL);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		gd.heightHint = 200;
		searchResultTable.setLayoutData(gd);
		searchResultTable.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		searchResultTable.setLinesVisible(true);
		searchResultTable.setEnabled(true);
		// Column 0 shows the number and column 1 the designation; okPressed parses the number back
		// from column 0's text.
		final TableColumn colNumber = new TableColumn(searchResultTable, SWT.LEFT);
		colNumber.setWidth(100);

		final TableColumn colText = new TableColumn(searchResultTable, SWT.LEFT);
		colText.setWidth(300);

		searchResultViewer = new TableViewer(searchResultTable);
		searchResultViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(final Object rows) {

				// Only a List input yields rows; any other input returns null.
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

		searchResultViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public Image getColumnImage(final Object row, final int col) {
				return null;
			}

			@Override
			public String getColumnText(final Object row, final int col) {
				// Rows that are not VALOR entries, and columns beyond the second, get empty text.
				if (row instanceof ValorDatabaseDTO) {
					final ValorDatabaseDTO vDTO = (ValorDatabaseDTO) row;
					switch (col) {
					case 0:
						return vDTO.getNummer().toString();

					case 1:
						return vDTO.getBezeichnung();

					default:
						break;
					}
				}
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
				return false;
			}

			@Override
			public void removeListener(final ILabelProviderListener listener) {
			}
		});
		searchResultViewer.setUseHashlookup(true);

		// Selecting a row re-enables OK, which createButtonsForButtonBar disabled at start, and
		// makes it the default.
		searchResultTable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}
		});

		searchResultTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(final MouseEvent event) {
				// Double-clicking confirms the selected row exactly like OK.
				if (searchResultTable.getSelection().length > 0) {
					okPressed();
				}
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}

			@Override
			public void mouseUp(final MouseEvent e) {
			}
		});

	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		// OK starts disabled because nothing has been chosen yet.
		super.createButtonsForButtonBar(parent);
		final Button btnOk = getButton(IDialogConstants.OK_ID);
		btnOk.setEnabled(false);
	}

	/**
	 * OK button pressed
	 */
	@Override
	protected void okPressed() {
		// Without a selection nothing is written and the dialog simply closes.
		if (searchResultTable.getSelection().length > 0) {
			final TableItem[] tis = searchResultTable.getSelection();
			// The first column's text must parse as a Long, otherwise a NumberFormatException is
			// thrown. For example, a row showing 12345 stores 12345 under the value key.
			final Long newNumber = new Long(tis[0].getText());

			// store results in DMKs
			final Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
			changes.put(valorNumberDMK, new ModelItemDTO(newNumber));
			changes.put(commandDmk, new ModelItemDTO("doSearch"));

			// Both changes go in a single update under the controller's current data model key.
			// The controller is then refreshed so the view reflects them.
			final String dmk = TaxmeController.getInstance().getDataModelKey();
			TaxmeController.getInstance().getTmoCdSession().update(
					changes,
					true,
					true,
					dmk);
			TaxmeController.getInstance().update();
		}

		// The dialog closes with the OK code in both cases.
		super.okPressed();
	}

	/**
	 * Button command
	 */
	public static class ValorDatabaseButtonCommand implements ButtonCommand {

		private final int type;

		/**
		 * Constructor
		 */
		public ValorDatabaseButtonCommand(final int type) {
			this.type = type;
		}

		@Override
		public void init(final IButtonItem buttonDTO) {
		}

		@Override
		public void execute(final IButtonItem buttonDTO) {
			// Each execution creates a fresh dialog on the controller's shell and takes its target
			// keys from the pressed button item.
			final ValorDatabaseDialog vdd = new ValorDatabaseDialog(TaxmeController.getInstance().getShell(),
					type,
					buttonDTO.getValueDmk(),
					buttonDTO.getCommandDmk());
			vdd.open();
		}
	}
}
