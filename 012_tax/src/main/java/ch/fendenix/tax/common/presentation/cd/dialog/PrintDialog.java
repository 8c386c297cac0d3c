package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Toplevel Dialog zum Ausdrucken von einzelnen Formularen
 */
public class PrintDialog extends TitleAreaDialog {
	/**
	 * alle Buttons für die einzelnen Formulare
	 */
	protected List<Button> buttonsEinzeln = new ArrayList<Button>();
	
	/**
	 * alle Buttons für die Druckaktionen über alle Formulare
	 */
	protected List<Button> buttonsAlle = new ArrayList<Button>();

	/**
	 * Was gedruckt werden soll, gesetzt mit OK; null wenn nichts.
	 */
	private PrintableAction printAction;

	private static final int MARGIN_LEFT = 20;
	
	/**
	 * Static, so the setter switches the print mode for every dialog opened afterwards, not only
	 * for one instance.
	 */
	private static boolean allowMultipleWizardPrint = false;

	public PrintDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.shell.print.dialog")); //$NON-NLS-1$
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("title.print.dialog")); //$NON-NLS-1$
		setMessage(Messages.getString("label.print.message")); //$NON-NLS-1$

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());
				
		// Überschrift Einzelformulare
		Label labelEinzeln = new Label(panel, SWT.WRAP);
		GridData gd = new GridData();
		gd.widthHint = 500;
		labelEinzeln.setLayoutData(gd);		
		labelEinzeln.setText(Messages.getString("label.print.einzelformulare", labelEinzeln)); //$NON-NLS-1$
		
		// Buttons für Einzeformulare
		buttonsEinzeln.clear();
		// Only entries that are not extra forms and whose print state is not 12 get a checkbox;
		// the others never appear in the dialog.
		List navItems = TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();
		for (Iterator iter = navItems.iterator(); iter.hasNext();) {
			ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
			GridData gd2 = new GridData();
			gd2.horizontalIndent = MARGIN_LEFT;
			// Druckstatus 12: Formular wird nicht gedruckt
			if (!navigationDTO.isExtraForm() && navigationDTO.getPrintState() != ModelItemDTO.STATE_DISABLED) {
				Button buttonEinzeln = new Button(panel, SWT.CHECK);
				buttonEinzeln.setLayoutData(gd2);
				buttonEinzeln.setData(navigationDTO);
				buttonEinzeln.setText(Messages.getString(navigationDTO.getFormName(), buttonEinzeln));
				// nur Formulare mit Status 1 oder 2 sind druckbar
				if (navigationDTO.getState() == ModelItemDTO.STATE_OK
					|| navigationDTO.getState() == ModelItemDTO.STATE_WARNING) {
					buttonEinzeln.setEnabled(true);
				} else {
					buttonEinzeln.setEnabled(false);
				}
				buttonsEinzeln.add(buttonEinzeln);
			}
		}
		
		// Überschrift Alle Formulare	
		Label labelAlles = new Label(panel, SWT.WRAP);		
		GridData gdAlles = new GridData();
		gdAlles.widthHint = 500;
		labelAlles.setLayoutData(gdAlles);		
		labelAlles.setText(Messages.getString("label.print.alleformulare", labelAlles)); //$NON-NLS-1$
		
		// Warnung
		int stateStek = TaxmeController.getInstance().getWizardDisplayInfoDTO().getNavigationDTO().getState();
		// The warning and the enabled state of the "all forms" checkboxes both depend on the
		// wizard navigation state; with a state other than 1 or 2 none of them can be selected.
		if (stateStek != ModelItemDTO.STATE_OK && stateStek != ModelItemDTO.STATE_WARNING) {
			Label labelWarnung = new Label(panel, SWT.WRAP);		
			GridData gdWarnung = new GridData();
			gdWarnung.widthHint = 500;
			labelWarnung.setLayoutData(gdWarnung);
			labelWarnung.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
			labelWarnung.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			labelWarnung.setText(Messages.getString("label.print.warnung.nicht.gruen", labelWarnung)); //$NON-NLS-1$
		}
		
		// Buttons Alle Formulare
		buttonsAlle.clear();
		ActionRegistry reg = ActionRegistry.getInstance();
		for (Iterator it = reg.getPrintActions().iterator(); it.hasNext();) {
			Action action = (Action) it.next();
			GridData gd4 = new GridData();
			gd4.horizontalIndent = MARGIN_LEFT;
			Button buttonAlles = new Button(panel, SWT.CHECK);
			if (stateStek == ModelItemDTO.STATE_OK || stateStek == ModelItemDTO.STATE_WARNING) {
				buttonAlles.setEnabled(true);
			} else {
				buttonAlles.setEnabled(false);
			}
			buttonAlles.setLayoutData(gd4);
			buttonAlles.setText(action.getText());
			// The listener works on buttonsAlle, so every button must be added to that list before
			// the user can click it.
			buttonAlles.addSelectionListener(new PrintAllSelectionListener(this));
			buttonAlles.setData(action);
			buttonsAlle.add(buttonAlles);
		}
		return panel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		printAction = buildPrintAction();
		close();
	}

	/**
	 * The forms chosen in the dialog, null if nothing is to be printed (or cancelled).
	 */
	public PrintableAction getPrintAction() {
		return printAction;
	}

	/**
	 * Builds what is printed: the selected "all forms" action, or in multi mode the form keys of
	 * all selected printable actions merged into one print job; else the checked single forms,
	 * printed as a copy.
	 */
	protected PrintableAction buildPrintAction() {
		final List<FormKey> keys = new ArrayList<FormKey>();
		for (Button button : this.buttonsAlle) {
			if (button.getSelection()) {
				Object action = button.getData();
				// Single mode takes only the first selected action; an action that is not
				// printable runs by itself and nothing else is printed.
				if (!PrintDialog.allowMultipleWizardPrint) {
					if (action instanceof PrintableAction) {
						return (PrintableAction) action;
					}
					((Action) action).run();
					return null;
				}
				// Selected actions that are not PrintableAction are skipped in multi mode.
				if (action instanceof PrintableAction) {
					keys.addAll(((PrintableAction) action).getFormKeys());
				}
			}
		}
		if (!keys.isEmpty()) {
			return new PrintableAction() {
				public List<FormKey> getFormKeys() {
					return keys;
				}
			};
		}
		final List<FormKey> checked = getChecked();
		if (checked.isEmpty()) {
			return null;
		}
		return new PrintableAction() {
			public List<FormKey> getFormKeys() {
				return checked;
			}

			public FormRendererConfiguration getConfiguration() {
				return new FormRendererConfiguration().withCopyWatermark(true);
			}
		};
	}

	/**
	 * Liefert eine Liste von FormKey Objekten der ausgewählten Formulare zur Verfügung.
	 */
	private List<FormKey> getChecked() {
		List<FormKey> checked = new ArrayList<FormKey>();
		for (Iterator iter = buttonsEinzeln.iterator(); iter.hasNext();) {
			Button element = (Button) iter.next();
			if (element.getSelection()) {
				ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) element.getData();
				addSubItems(navigationDTO, checked);
			}
		}
		return checked;
	}

	/**
	 * Walks the navigation tree depth first and adds only leaves as form keys. A node with a
	 * non-null but empty sub-item list adds nothing.
	 */
	private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List items) {
		if (navigationDTO.getSubItems() != null) {
			for (Iterator iter = navigationDTO.getSubItems().iterator(); iter.hasNext();) {
				ExpertDisplayInfoDTO.NavigationDTO childDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
				addSubItems(childDTO, items);
			}
		} else {
			FormKey key = new FormKey(navigationDTO.getAccessKey(), Mode.EXPERT);
			items.add(key);
		}
	}

	/**
	 * Listener der für die Auswahl eines Buttons für "Alle Formulare" verantwortlich ist.
	 */
	protected static class PrintAllSelectionListener extends SelectionAdapter {
		private final PrintDialog dialog;

		public PrintAllSelectionListener(PrintDialog dialog) {
			this.dialog = dialog;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent ev) {
			// In multi mode several "all" actions may be selected together; single forms stay
			// locked as long as any of them is selected.
			if (PrintDialog.allowMultipleWizardPrint)
			{
				if (!dialog.canShowButtonsEinzeln()) {
					dialog.disableButtonsEinzeln();
				} else {
					dialog.enableButtonsEinzeln();
				}
			}
			else
			{
				// Wenn ein Alle Formular selektiert ist, sollen keine Einzelformulare selektiert werden
				// dh Einzelformulare Buttons disablen
				if (((Button) ev.getSource()).getSelection()) {
					// Single mode allows exactly one "all" action: the other "all" buttons are
					// disabled until this one is deselected.
					dialog.disableButtonsEinzeln();
					// Wenn ein Alles Formular selektiert wurde, soll alle anderen Alles Buttons disabled werden und Einzelformulare disabled
					for (Iterator it = dialog.buttonsAlle.iterator(); it.hasNext();) {
						Button button = (Button) it.next();
						if (ev.getSource() != button) {
							button.setEnabled(false);
						}
					}
				} else {
					dialog.enableButtonsEinzeln();
				}				
			}
		}
	}
	
	private boolean canShowButtonsEinzeln() {
		for (Iterator iter = buttonsAlle.iterator(); iter.hasNext();) {
			Button element = (Button) iter.next();
			if (element.getSelection()) {
				return false;
			}
		}	
		return true;
	}
	
	protected void enableButtonsEinzeln() {
		for (Iterator iter = buttonsEinzeln.iterator(); iter.hasNext();) {
			Button element = (Button) iter.next();
			ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) element.getData();
			if (navigationDTO.getState() == ModelItemDTO.STATE_OK
				|| navigationDTO.getState() == ModelItemDTO.STATE_WARNING) {
				element.setEnabled(true);
			} else {
				element.setEnabled(false);
			}
		}
		// Enables every "all" button without checking the wizard state, so buttons disabled in
		// createDialogArea can become enabled here.
		for (Iterator it = buttonsAlle.iterator(); it.hasNext();) {
			Button button = (Button) it.next();
			button.setEnabled(true);
		}
	}

	protected void disableButtonsEinzeln() {
		for (Iterator iter = buttonsEinzeln.iterator(); iter.hasNext();) {
			Button element = (Button) iter.next();
			// Clears the selection too, so getChecked cannot pick up forms that were checked
			// before they were locked.
			element.setSelection(false);
				element.setEnabled(false);
		}
	}

	public static void setAllowMultipleWizardPrint(boolean newAllowMultipleWizardPrint) {
		PrintDialog.allowMultipleWizardPrint = newAllowMultipleWizardPrint;
	}

}
