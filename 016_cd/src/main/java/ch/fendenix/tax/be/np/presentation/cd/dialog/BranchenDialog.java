/*
 * Lets the user filter a localized list of option items by code and by text, shows the matches in
 * a two-column table, and on OK writes the selected code as a Long into the data model under the
 * key given to the constructor. createDialogArea builds the widgets through createContent, which
 * ends by calling searchCode once so the table is already filled when the dialog opens. From then
 * on, every change in either text field reruns searchCode over the whole list. searchCode reads
 * the widgets, so it can only run after createContent. The nested button command opens the dialog
 * with the button's command key as the target key.
 */
package ch.fendenix.tax.be.np.presentation.cd.dialog;

import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class BranchenDialog extends TaxmeTitleAreaDialog {
	private LocalizationHelper locHelper;
	/**
	 * Source of the option list; searchCode asks it for the list again on every search rather than
	 * caching it.
	 */
	private DataResourceImpl dataResource = new DataResourceImpl();

	// datamodelkey of the valorNumber
	private String valorNumberDMK;

	// translation keys
	private static final String SEARCH_RESULT = "label.branchen.searchresult";
	private static final String NO_SEARCH_RESULT = "label.branchen.nosearchresult";
	private static final String SEARCH_ERROR = "label.branchen.searcherror";

	// widgets
	private Text searchCode = null;
	private Text searchText = null;
	private Label searchResultTitel;
	private Table searchResultTable;
	private TableViewer searchResultViewer;	

	/**
	 * Constructor
	 * @param shell
	 */
	public BranchenDialog(final Shell shell, final String valorNumberDMK) {
		super(shell);
		this.valorNumberDMK = valorNumberDMK;
		// Taken from the controller singleton; used both for the dialog titles and for choosing
		// which language's list searchCode shows.
		locHelper = TaxmeController.getInstance().getLocalisationHelper();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		try {
			// If any of these translations throws, the stack trace is printed, no content is built
			// and the method returns null.
			getShell().setText(locHelper.translate("title.shell.branchen.search", null));
			setTitle(locHelper.translate("title.branchen.search.dialog", null));
			setMessage(locHelper.translate("label.branchen.search.dialog", null));		
			Composite composite = (Composite) super.createDialogArea(parent);
			createContent(composite);
			return composite;
		} catch (LocalizationHelper.LocalizationHelperException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * creates the content of the dialog area of this dialog.
	 * @param parent the parent this composite is added to.
	 */		
	private void createContent(final Composite parent) {

		GridData gridData;

		//area composite
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns: the code field and the text field share the first row, while the spacer,
		// result label and table each span both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 20;
		layout.marginLeft = 20;
		layout.marginBottom = 20;
		layout.marginRight = 20;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		this.searchCode = new Text(panel, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		searchCode.setLayoutData(gridData);
		// Each keystroke in either field triggers a full search over the list; there is no delay
		// or minimum length.
		searchCode.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent me) {
				searchCode();
			}
		});

		this.searchText = new Text(panel, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 300;
		searchText.setLayoutData(gridData);
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent me) {
				searchCode();
			}
		});

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 400;
		// Empty label used only as a vertical spacer above the result label.
		new Label(panel, SWT.NONE).setLayoutData(gridData);
		
		//searchresult Label
		this.searchResultTitel = new Label(panel, SWT.NONE);
		this.searchResultTitel.setText(Messages.getString(SEARCH_RESULT, this.searchResultTitel));
		this.searchResultTitel.setLayoutData(gridData);

		//searchresult table
		searchResultTable = new Table(panel, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 400;
		gridData.heightHint = 200;
		searchResultTable.setLayoutData(gridData);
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
				// searchCode always passes an ArrayList, so the null branch is not reached from
				// this dialog.
				if (rows instanceof List) {
					return ((List) rows).toArray();
				}

				return null;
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

			public String getColumnText(Object row, int col) {
				// Column 0 shows the item's value (the code) and column 1 its text; any other row
				// type or column gives an empty cell.
				if (row instanceof OptionItemDTO) {
					OptionItemDTO vDTO = (OptionItemDTO) row;
					switch (col) {
					case 0:
						return vDTO.getValue().toString();
					case 1:
						return vDTO.getText().toString();
					}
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
		// With both fields still empty, this first search lists every entry and selects the first
		// row.
		searchCode();
	}		

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// TableItem.getText() returns column 0, the code, so the codes in the list must parse as a
		// Long; with no selection nothing is written and the dialog just closes.
		if (searchResultTable.getSelection().length > 0) {
			TableItem[] tis = searchResultTable.getSelection();
			Long newNumber = Long.valueOf(tis[0].getText());
			Map changes = new HashMap();
			// The change map holds a single entry, the target key mapped to the new number; it is
			// applied to the session under the controller's current data model key, and the
			// controller is then refreshed.
			changes.put(valorNumberDMK, new ModelItemDTO(newNumber));
			String dmk=TaxmeController.getInstance().getDataModelKey();
			TaxmeController.getInstance().getTmoSession().update(changes, true, true, dmk);
			TaxmeController.getInstance().update();
		}
		super.okPressed();
	}

	/**
	 * searches the branchen list depending on the filter attributes.
	 * 
	 */	
	private void searchCode() {
		try {
			List result = new ArrayList();
			Iterator i = null; 
			
			// The resource returns one map per language code, and only the current locale's
			// language is used; since that map is a LinkedHashMap, results keep its insertion
			// order.
			Map temp = dataResource.getLocalized("branchen", null, null);
			LinkedHashMap map = (LinkedHashMap) temp.get(locHelper.getCurrentLocale().getLanguage());
			
			// Both the query and the compared values are lowercased, so matching ignores case.
			String sCode = searchCode.getText().toLowerCase();
			String sText = searchText.getText().toLowerCase();
			
			for (i = map.values().iterator(); i.hasNext();) {
				OptionItemDTO vDTO = (OptionItemDTO) i.next();
				// Both fields filled means both must match; one filled means only that one is
				// checked; both empty adds every entry. Example: code "1" with empty text keeps
				// only entries whose code starts with "1".
				if (sCode.length() > 0 && sText.length() > 0) {
					if (matchCode(vDTO, sCode) && matchText(vDTO, sText)) {
						result.add(vDTO);
					}
					continue;
				} else if (sText.length() > 0) {
					if (matchText(vDTO, sText)) {
						result.add(vDTO);
					}
					continue;
				} else if (sCode.length() > 0) {
					if (matchCode(vDTO, sCode)) {
						result.add(vDTO);
					}
					continue;
				} else {
					result.add(vDTO);
				}
			}
			// Clears the old selection before new input, then preselects the first row so OK picks
			// it without a click.
			searchResultTable.deselectAll();
			searchResultViewer.setInput(result);
			if (result.size() > 0) {
				searchResultTitel.setText(Messages.getString(SEARCH_RESULT));
				searchResultTable.setSelection(0);
			} else {
				searchResultTitel.setText(Messages.getString(NO_SEARCH_RESULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
			searchResultTitel.setText(Messages.getString(SEARCH_ERROR));
		}
	}	
	
	/* (non-Javadoc)
	 * search filter
	 */	
	private boolean matchCode(OptionItemDTO vDTO, String sCode) {
		// A query of zero or one character matches only at the start, a longer one anywhere.
		// Example: "1" matches "12" but not "21", while "12" matches "312".
		return ((sCode.length() > 1 && vDTO.getValue().toString().toLowerCase().indexOf(sCode) >= 0) ||
				(sCode.length() <= 1 && vDTO.getValue().toString().toLowerCase().startsWith(sCode)));
	}	
	
	/* (non-Javadoc)
	 * search filter
	 */	
	private boolean matchText(OptionItemDTO vDTO, String sCode) {
		// Same rule as matchCode, applied to the item's text instead of its value.
		return ((sCode.length() > 1 && vDTO.getText().toString().toLowerCase().indexOf(sCode) >= 0) ||
				(sCode.length() <= 1 && vDTO.getText().toString().toLowerCase().startsWith(sCode)));
	}	
	
	/**
	 * {@link ButtonCommand} executing the BranchenDialog.
	 */
	public static class BranchenButtonCommand implements ButtonCommand {
		/* (non-Javadoc)
		 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#init(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
		 */
		public void init(final IButtonItem buttonDTO) {

		}

		/* (non-Javadoc)
		 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#execute(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
		 */
		public void execute(IButtonItem buttonDTO) {
			// Opens the dialog on the controller's shell, using the button's command key as the
			// model key that receives the chosen code.
			BranchenDialog vdd = new BranchenDialog(TaxmeController.getInstance().getShell(),
					buttonDTO.getCommandDmk());
			vdd.open();
		}
	}	
	
}
