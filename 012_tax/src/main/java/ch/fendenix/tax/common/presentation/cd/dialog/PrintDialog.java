package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.WizardMultiPrintAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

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
	private List buttonsEinzeln = new ArrayList();
	
	/**
	 * alle Buttons für die Druckaktionen über alle Formulare
	 */
	private List buttonsAlle = new ArrayList();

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
			if (!navigationDTO.isExtraForm() && navigationDTO.getPrintState() != 12) {
				Button buttonEinzeln = new Button(panel, SWT.CHECK);
				buttonEinzeln.setLayoutData(gd2);
				buttonEinzeln.setData(navigationDTO);
				buttonEinzeln.setText(Messages.getString(navigationDTO.getFormName(), buttonEinzeln));
				// nur Formulare mit Status 1 oder 2 sind druckbar
				if (navigationDTO.getState() == 1
					|| navigationDTO.getState() == 2) {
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
		if (stateStek != 1 && stateStek != 2) {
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
			if (stateStek == 1 || stateStek == 2) {
				buttonAlles.setEnabled(true);
			} else {
				buttonAlles.setEnabled(false);
			}
			buttonAlles.setLayoutData(gd4);
			buttonAlles.setText(action.getText());
			// The listener works on buttonsAlle, so every button must be added to that list before
			// the user can click it.
			buttonAlles.addSelectionListener(new PrintAllSelectionListener());
			buttonAlles.setData(action);
			buttonsAlle.add(buttonAlles);
		}
		return panel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// In multi mode the form keys of all selected printable actions are merged into one print
		// job. Selected actions that are not PrintableAction are skipped, and with nothing
		// selected the job is started with an empty list.
		if (PrintDialog.allowMultipleWizardPrint) {
			List docsForMultiPrint = new ArrayList();
			for (Iterator it = this.buttonsAlle.iterator(); it.hasNext();) {
				Button button = (Button) it.next();
				if (button.getSelection()) {
					if (button.getData() instanceof PrintableAction) {
						PrintableAction action = (PrintableAction) button.getData();
						docsForMultiPrint.addAll(action.getFormKeys());
					}
				}
			}
			WizardMultiPrintAction actionMulti = new WizardMultiPrintAction(docsForMultiPrint);
			actionMulti.run();
		} else {
			// Single mode runs only the first selected action and closes at once, so the checked
			// single forms are not printed in this case.
			for (Iterator it = this.buttonsAlle.iterator(); it.hasNext();) {
				Button button = (Button) it.next();
				if (button.getSelection()) {
					Action action = (Action) button.getData();
					action.run();
					close();
					return;
				}
			}
		}
		// Runs after the multi print as well, so checked single forms are printed in addition. The
		// dialog stays open when printForms returns false.
		List checked = getChecked();
		if (checked.isEmpty()) {
			close();
		} else {
			if (PrintUtil.printForms(checked, true)) {
				close();
			}
		}
	}

	/**
	 * Liefert eine Liste von FormKey Objekten der ausgewählten Formulare zur Verfügung.
	 */
	private List getChecked() {
		List checked = new ArrayList();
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
			PrintUtil.FormKey key = new PrintUtil.FormKey(navigationDTO.getAccessKey(), 1);
			items.add(key);
		}
	}

	/**
	 * Listener der für die Auswahl eines Buttons für "Alle Formulare" verantwortlich ist.
	 */
	private class PrintAllSelectionListener extends SelectionAdapter {
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent ev) {
			// In multi mode several "all" actions may be selected together; single forms stay
			// locked as long as any of them is selected.
			if (PrintDialog.allowMultipleWizardPrint)
			{
				if (!canShowButtonsEinzeln()) {
					disableButtonsEinzeln();
				} else {
					enableButtonsEinzeln();
				}
			}
			else
			{
				// Wenn ein Alle Formular selektiert ist, sollen keine Einzelformulare selektiert werden
				// dh Einzelformulare Buttons disablen
				if (((Button) ev.getSource()).getSelection()) {
					// Single mode allows exactly one "all" action: the other "all" buttons are
					// disabled until this one is deselected.
					disableButtonsEinzeln();
					// Wenn ein Alles Formular selektiert wurde, soll alle anderen Alles Buttons disabled werden und Einzelformulare disabled
					for (Iterator it = buttonsAlle.iterator(); it.hasNext();) {
						Button button = (Button) it.next();
						if (ev.getSource() != button) {
							button.setEnabled(false);
						}
					}
				} else {
					enableButtonsEinzeln();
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
	
	private void enableButtonsEinzeln() {
		for (Iterator iter = buttonsEinzeln.iterator(); iter.hasNext();) {
			Button element = (Button) iter.next();
			ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) element.getData();
			if (navigationDTO.getState() == 1
				|| navigationDTO.getState() == 2) {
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

	private void disableButtonsEinzeln() {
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
