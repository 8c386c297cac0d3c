/*
 * Lets the user search the valor master data by description and write the chosen valor number back
 * into the tax data model. A ValorDatabaseButtonCommand opens the dialog with the value key and
 * command key taken from the button item. createDialogArea builds a search field, a search button
 * and a two-column result table fed through a TableViewer. The OK button stays disabled until a
 * search has put rows in the table or a row is selected. Confirming with OK or a double-click
 * sends a change map for both keys through the controller's session and refreshes the controller
 * before the dialog closes.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.DataResourceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class ValorDatabaseDialog extends TitleAreaDialog {
	/**
	 * Resource-Key fuer den Text <i>Suchergebnis:</i>.
	 */
	private static final String SEARCH_RESULT = "label.valordatabase.searchresult";

	private static final String NO_SEARCH_RESULT = "label.valordatabase.nosearchresult";

	/**
	 * Button command that opens the dialog, passing on the type given to its constructor; with the
	 * no-argument constructor the type stays 0.
	 */
	public static class ValorDatabaseButtonCommand implements ButtonCommand {
		private int type;

		public ValorDatabaseButtonCommand(int type) {
			this.type = type;
		}

		public ValorDatabaseButtonCommand() {
		}

		public void init(IButtonItem buttonDTO) {
		}

		/**
		 * Opens a fresh dialog on the controller's shell for every button press; the button item's
		 * value key receives the chosen number and its command key receives the search trigger.
		 */
		public void execute(IButtonItem buttonDTO) {
			ValorDatabaseDialog vdd =
				new ValorDatabaseDialog(
					TaxmeController.getInstance().getShell(),
					type,
					buttonDTO.getValueDmk(),
					buttonDTO.getCommandDmk());
			vdd.open();
		}
	}

	/**
	 * Der Type der Stammdaten, auf die vom Dialog zugegriffen wird.
	 */
	private int type;

	/**
	 * Der Data-Model-Key fuer die Anzeige der ausgewaehlten Objekte.
	 */
	private String valorNumberDMK;

	/**
	 * Der Data-Model-Key, der vom Button-DTO definiert wird, welcher den Dialog
	 * öffnet.
	 */
	private String commandDmk;

	private LocalizationHelper locHelper;

	private Button searchAction;

	private Text searchText;

	private Label searchResultTitel;

	private Table searchResultTable;

	private TableViewer searchResultViewer;

	/**
	 * Der StammdatenResource.
	 */
	private DataResourceImpl dataResource = new DataResourceImpl();

	public ValorDatabaseDialog(Shell parentShell, int type, String valorNumberDMK, String commandDmk) {
		super(parentShell);
		this.type = type;
		this.valorNumberDMK = valorNumberDMK;
		this.commandDmk = commandDmk;
		// The localization helper is fetched once here because createDialogArea needs it before
		// any widget exists.
		locHelper = TaxmeController.getInstance().getLocalisationHelper();
	}

	/**
	 * If any title text cannot be translated, the stack trace is printed and null is returned, so
	 * no dialog area is built.
	 */
	protected Control createDialogArea(Composite parent) {
		try {
			getShell().setText(locHelper.translate("title.shell.valor.search", null));
			setTitle(locHelper.translate("title.valor.search.dialog", null));
			setMessage(locHelper.translate("label.valor.search.dialog", null));
			Composite composite = (Composite) super.createDialogArea(parent);
			createContent(composite);
			return composite;
		} catch (LocalizationHelper.LocalizationHelperException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	private void createContent(Composite parent) {
		//main composite
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns, so the search field and search button share the first row and every later
		// control spans both columns.
		GridLayout layout = new GridLayout(2, false);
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
		// Any typing makes the search button the default button, so pressing Enter runs a search
		// rather than confirming OK.
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				getShell().setDefaultButton(searchAction);
			}
		});

		searchAction = new Button(panel, SWT.NONE);
		searchAction.setText(Messages.getString("label.button.valordatabase.search", searchAction));
		searchAction.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				searchResultTitel.setText(Messages.getString(SEARCH_RESULT));
				List result = new ArrayList();
				// Every click loads all "valor" entries again with null arguments and filters them
				// in memory.
				Iterator i = dataResource.get("valor", null, null).values().iterator();
				while (i.hasNext()) {
					ValorDTO vDTO = (ValorDTO) i.next();
					String s = searchText.getText().toLowerCase();

					// Queries of two or more characters match anywhere in the description,
					// ignoring case: "ban" matches "Credit Bank".
					if (s.length() > 1 && vDTO.getBezeichnung().toLowerCase().indexOf(s) >= 0) {
						result.add(vDTO);
					}

					// Queries of zero or one character match only at the start: "b" matches "Bank"
					// but not "Credit Bank", and an empty query matches every entry.
					if (s.length() <= 1 && vDTO.getBezeichnung().toLowerCase().startsWith(s)) {
						result.add(vDTO);
					}

				}

				if (result.size() > 0) {
					// OK is disabled while the new input is set, then the first row is selected
					// and OK is re-enabled and made default, so Enter confirms the first hit.
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					searchResultViewer.setInput(result);
					searchResultTable.deselectAll();
					searchResultTable.setFocus();
					searchResultTable.setSelection(0);
					getButton(IDialogConstants.OK_ID).setEnabled(true);
					getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
				} else {
					// Focus returns to the field so the user can refine the query; the table keeps
					// its previous input.
					searchText.setFocus();
					searchResultTitel.setText(Messages.getString(NO_SEARCH_RESULT));
				}

			}
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		// Empty label that spans both columns as a spacer; the same layout data object is then
		// reused for the result title.
		new Label(panel, SWT.NONE).setLayoutData(gd);

		searchResultTitel = new Label(panel, SWT.NONE);
		searchResultTitel.setText(Messages.getString(SEARCH_RESULT, searchResultTitel));
		searchResultTitel.setLayoutData(gd);

		// SINGLE selection, so okPressed only ever has one row to read.
		searchResultTable = new Table(panel, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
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

		searchResultViewer = new TableViewer(searchResultTable);
		searchResultViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object rows) {
				if (rows instanceof List) {
					return ((List) rows).toArray();
				} else {
					return null;
				}
			}
			public void dispose() {
			}
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}
		});
		searchResultViewer.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object row, int col) {
				return null;
			}
			// Column 0 must hold the plain number text, because okPressed parses the selected
			// row's first-column text back into a Long.
			public String getColumnText(Object row, int col) {
				if (row instanceof ValorDTO) {
					ValorDTO vDTO = (ValorDTO) row;
					switch (col) {
						case 0 :
							return vDTO.getNummer().toString();
						case 1 :
							return vDTO.getBezeichnung();
					}
					return "";
				}
				return "";
			}
			public void addListener(ILabelProviderListener arg0) {
			}
			public void dispose() {
			}
			public boolean isLabelProperty(Object arg0, String arg1) {
				return false;
			}
			public void removeListener(ILabelProviderListener arg0) {
			}
		});
		searchResultViewer.setUseHashlookup(true);
		// Clicking a row enables OK and makes it the default button.
		searchResultTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				getShell().setDefaultButton(getButton(IDialogConstants.OK_ID));
			}
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		searchResultTable.addMouseListener(new MouseListener() {
			// A double-click confirms straight away, but only if a row is selected.
			public void mouseDoubleClick(MouseEvent arg0) {
				if (searchResultTable.getSelection().length > 0) {
					okPressed();
				}
			}
			public void mouseDown(MouseEvent arg0) {
			}
			public void mouseUp(MouseEvent arg0) {
			}
		});
		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled so the dialog cannot be confirmed before a search has filled the
		// table.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	
	/**
	 * Wenn auf den OK-Button geklickt wird, wird hier die Change-Map gefuellt
	 * und an das Backend weitergeleitet.
	 */
	protected void okPressed() {
		// Without a selection nothing is written to the model; the dialog still closes.
		if (searchResultTable.getSelection().length > 0) {
			TableItem[] tis = searchResultTable.getSelection();
			// TableItem.getText() returns column 0, the valor number, so "12345" becomes 12345L.
			Long newNumber = new Long(tis[0].getText());
			Map changes = new HashMap();
			changes.put(valorNumberDMK, new ModelItemDTO(newNumber));

			// The command key gets "doSearch" alongside the new number, in the same change map.
			changes.put(commandDmk, new ModelItemDTO("doSearch"));

			String dmk = TaxmeController.getInstance().getDataModelKey();
			// The changes are applied under the controller's current data model key, and the
			// controller is then refreshed to show them.
			TaxmeController.getInstance().getTmoSession().update(changes, true, true, dmk);
			TaxmeController.getInstance().update();
		}

		super.okPressed();
	}
}
