/*
 * Builds a print dialog with one checkbox per registered print action and one per navigation item
 * that allows single printing, then on OK runs the chosen actions or prints the checked forms.
 * createDialogArea fills buttonsAlle and buttonsEinzeln, and each button carries its Action or
 * NavigationDTO as widget data. The selection listener and okPressed read that data back. The
 * static allowMultipleWizardPrint flag switches both of them between merging every selected action
 * into one multi-print and running only the first selected action. Single forms are turned into
 * leaf form keys by recursing through sub-items.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.WizardMultiPrintAction;
import ch.fendenix.tax.common.presentation.cd.dialog.TitleAreaDialog;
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
 * Printdialog for Taxme Online
 * Beschreibung:
 * Either "alleformulare" or single forms below can be selected for printing.
 */
public class GePrintDialog extends TitleAreaDialog
{
	/** Collection of buttons which can be selected multiple (they are added at runtime, so that we don't know how many there are)*/
	private List buttonsEinzeln = new ArrayList();
	/** checkboxes for printing all forms of a print action */
	private List buttonsAlle = new ArrayList();
	private static final int MARGIN_LEFT = 20;
	/**
	 * Static, so setAllowMultipleWizardPrint changes the mode for every instance of this dialog;
	 * the default is single-action mode.
	 */
	private static boolean allowMultipleWizardPrint = false;
	
	public GePrintDialog(Shell parentShell) {
		super(parentShell);
	}


	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.shell.print.dialog"));  
	}

	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("title.print.dialog"));
		setMessage(Messages.getString("label.print.message"));
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());
		
		// ---------- Alle ----------
		Label labelAlles = new Label(panel, SWT.WRAP);
		GridData gdAlles = new GridData();
		gdAlles.widthHint = 530;
		labelAlles.setLayoutData(gdAlles);
		labelAlles.setText(Messages.getString("label.print.alleformulare", labelAlles));	
		labelAlles.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
		
		// The wizard navigation state decides availability: only states 1 and 2 enable the action
		// checkboxes, and any other state adds a red warning label and leaves them disabled.
		int stateStek = TaxmeController.getInstance().getWizardDisplayInfoDTO().getNavigationDTO().getState();
		if(stateStek != 1 && stateStek != 2) {
			Label labelWarnung = new Label(panel, SWT.WRAP);
			GridData gdWarnung = new GridData();
			gdWarnung.widthHint = 500;
			labelWarnung.setLayoutData(gdWarnung);
			labelWarnung.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
			labelWarnung.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			labelWarnung.setText(Messages.getString("label.print.warnung.nicht.gruen", labelWarnung));	
		}
		
		// Cleared so that a repeated createDialogArea call does not keep buttons that belong to an
		// earlier widget tree.
		buttonsAlle.clear();
		ActionRegistry registry = ActionRegistry.getInstance(); 
		for(Iterator it = registry.getPrintActions().iterator(); it.hasNext(); ) {
			Action action = (Action)it.next();
			GridData gdButtonAlles = new GridData();
			gdButtonAlles.horizontalIndent = MARGIN_LEFT;
			Button buttonAlles = new Button(panel, SWT.CHECK);
			if(stateStek == 1 || stateStek == 2) {
				buttonAlles.setEnabled(true);				
			} else {
				buttonAlles.setEnabled(false);
			}
			buttonAlles.setLayoutData(gdButtonAlles);
			buttonAlles.setText(action.getText());
			buttonAlles.addSelectionListener(new PrintAllSelectionListener());
			// okPressed casts this data back to Action or PrintableAction, so it must stay the
			// action.
			buttonAlles.setData(action);
			buttonsAlle.add(buttonAlles);
		}

		// ---------- Einzeln ----------
		Label labelEinzeln = new Label(panel, SWT.WRAP);
		GridData gdEinzeln = new GridData();
		gdEinzeln.widthHint = 500;
		labelEinzeln.setLayoutData(gdEinzeln);
		labelEinzeln.setText(Messages.getString("label.print.einzelformulare", labelEinzeln));	
		labelEinzeln.setFont(GuiUtil.getFontRegistry().getItalic("font.normal"));

		
		buttonsEinzeln.clear();
		List navItems = TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();
		for(Iterator iter = navItems.iterator(); iter.hasNext(); ) {
		    ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO)iter.next();
			GridData gdButtonEinzeln = new GridData();
			gdButtonEinzeln.horizontalIndent = MARGIN_LEFT;
			// Drucken verboten oder Einzeldruck nicht möglich
			if(navigationDTO.getPrintState() != 12 && navigationDTO.isPrintEinzeldruck()) {
				// Only items that passed both conditions reach this point, so buttonsEinzeln can
				// hold fewer entries than navItems.
				Button buttonEinzeln = new Button(panel, SWT.CHECK);
				buttonEinzeln.setLayoutData(gdButtonEinzeln);
				buttonEinzeln.setData(navigationDTO);
				buttonEinzeln.setText(Messages.getString(navigationDTO.getFormName(), buttonEinzeln));
				buttonEinzeln.setFont(GuiUtil.getFontRegistry().getItalic("font.normal"));
				// Uses the same rule as the action checkboxes (state 1 or 2), but per item;
				// enableButtonsEinzeln applies this rule again later.
				if(navigationDTO.getState() == 1 || navigationDTO.getState() == 2) {
					buttonEinzeln.setEnabled(true);				
				} else {
					buttonEinzeln.setEnabled(false);
				}
				buttonsEinzeln.add(buttonEinzeln);
			} 
		}
		
		return panel;
	}
	
	protected void okPressed() {
		// In multi mode, the form keys of every selected PrintableAction are merged into one
		// WizardMultiPrintAction. It is run even when no action is selected, in which case its
		// list is empty. Control then falls through to the single forms. In single mode, the first
		// selected action runs and the dialog closes at once, skipping the single forms.
		if(allowMultipleWizardPrint)
		{
			List docsForMultiPrint = new ArrayList();
			for(Iterator it = buttonsAlle.iterator(); it.hasNext();)
			{
				Button button = (Button)it.next();
				// A selected button whose data is not a PrintableAction adds no keys.
				if ((button.getSelection()) && (button.getData() instanceof PrintableAction) )
				{
					PrintableAction action = (PrintableAction)button.getData();
					docsForMultiPrint.addAll(action.getFormKeys());
				}
			}	
			WizardMultiPrintAction actionMulti = new WizardMultiPrintAction(docsForMultiPrint);
			actionMulti.run();
		}else
		{ // run the first selected print action
			for(Iterator it = buttonsAlle.iterator(); it.hasNext();) {
				Button button = (Button)it.next();
				if(button.getSelection()) {
					Action action = (Action)button.getData();
					action.run();
					close();
					return;
				}			
			}
		}
				
		// Reached in multi mode, or in single mode when no action checkbox is selected. With
		// nothing checked the dialog just closes. Otherwise it closes only if PrintUtil.printForms
		// returns true, and on false it stays open.
		List checked = getChecked();
		if(checked.isEmpty())
		{			
			close();			
		}
		else
		{
			if(PrintUtil.printForms(checked, true)) {
				close();
			}
		}
							
	}
	
	/**
	 * Walks the single-form checkboxes in creation order and flattens each selected DTO to leaf
	 * form keys through addSubItems.
	 */
	private List getChecked() {
		List checked = new ArrayList();
		for(Iterator iter = buttonsEinzeln.iterator(); iter.hasNext(); ) {
			Button element = (Button)iter.next();
			if(element.getSelection()) {
				ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO)element.getData();
				addSubItems(navigationDTO, checked);
			}
		}
		return checked;
	}

	/**
	 * A DTO with non-null sub-items adds only its descendants' leaves, never itself, and an empty
	 * sub-item list adds nothing. A DTO with null sub-items adds one FormKey built from its access
	 * key and 1. Example: a parent with leaf children X and Y adds two keys, X then Y.
	 */
	private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List items) {
		if(navigationDTO.getSubItems() != null) {
			for(Iterator iter = navigationDTO.getSubItems().iterator(); iter.hasNext(); ) {
				ExpertDisplayInfoDTO.NavigationDTO childDTO = (ExpertDisplayInfoDTO.NavigationDTO)iter.next();
				addSubItems(childDTO, items);
			}
		} else {
			PrintUtil.FormKey key = new PrintUtil.FormKey(navigationDTO.getAccessKey(), 1);
			items.add(key);
		}
	}

	/**
	 * In multi mode, the single-form checkboxes are cleared and disabled while any action checkbox
	 * is checked, and restored once none is. In single mode, checking one box clears the single
	 * forms and disables every other action box, so at most one can be checked; unchecking it
	 * restores everything.
	 */
	private class PrintAllSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent ev) {
			if(allowMultipleWizardPrint)
			{				
				if(!canShowButtonsEinzeln())
				{ // if, still there are buttons selected				
					disableButtonsEinzeln();
				}
				else
				{
					enableButtonsEinzeln();
				}	
			}
			else
			{
				if(((Button)ev.getSource()).getSelection()) {
					disableButtonsEinzeln();
					for(Iterator it = buttonsAlle.iterator(); it.hasNext();) {
						Button b = (Button)it.next();
						if(ev.getSource() != b) {
							b.setEnabled(false);
						}
					}
				} else {
					enableButtonsEinzeln();
				}
			}
		}
	}
	
	
	/**
	 * Returns true only when no action checkbox is selected, and also when the list is empty.
	 */
	private boolean canShowButtonsEinzeln()
	{
		for(Iterator iter = buttonsAlle.iterator(); iter.hasNext(); ) {
			Button element = (Button)iter.next();
			if(element.getSelection())
			{
				return false;
			}
		}	
		return true;
	}
	
	
	/**
	 * Restores the single-form checkboxes with the state rule from createDialogArea, then enables
	 * every action checkbox unconditionally.
	 */
	private void enableButtonsEinzeln() {
		for(Iterator iter = buttonsEinzeln.iterator(); iter.hasNext(); ) {
			Button element = (Button)iter.next();
			ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO)element.getData();
			if(navigationDTO.getState() == 1 || navigationDTO.getState() == 2) {
				element.setEnabled(true);				
			} else {
				element.setEnabled(false);
			}
		}		
		
		for(Iterator it = buttonsAlle.iterator(); it.hasNext();) {
			Button b = (Button)it.next();
			b.setEnabled(true);
		}
	}

	/**
	 * Also clears the selection, so getChecked no longer returns these forms.
	 */
	private void disableButtonsEinzeln() {		
		for(Iterator iter = buttonsEinzeln.iterator(); iter.hasNext(); ) {
			Button element = (Button)iter.next();
			element.setSelection(false);
			element.setEnabled(false);
		}
	}
	
	/**
	 * Enables or disables printing of several wizard forms at once.
	 * @param newAllowMultipleWizardPrint
	 */
	public static void setAllowMultipleWizardPrint(boolean newAllowMultipleWizardPrint)
	{
		allowMultipleWizardPrint = newAllowMultipleWizardPrint;
	}
}
