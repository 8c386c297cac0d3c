/*
 * Holds a single exit button in a one-column grid; init hands the current form item to the exit
 * action, which is created once per composite.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.action.ExitWizardLinkAction;
import ch.fendenix.tax.common.presentation.cd.parts.ButtonsPart;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WizardLinkButtonsComposite extends ButtonsPart { 
	
	private ExitWizardLinkAction buttonExitAction = new ExitWizardLinkAction();

	public WizardLinkButtonsComposite(Composite parent) {
		super(parent);
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginTop = 5;
		gl.marginBottom = 3;
		setLayout(gl);
		
		createButton(buttonExitAction, -1);
	}
	
	public void init(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
		buttonExitAction.setFormItemDTO(formItemDTO);
	}
}
