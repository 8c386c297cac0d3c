/*
 * Holds an OK and a cancel button side by side in two equal columns, each created from its own
 * action object, which receives the current form item on every init call.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.action.ButtonCancelAction;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOkAction;
import ch.fendenix.tax.common.presentation.cd.parts.ButtonsPart;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OkCancelButtonsComposite extends ButtonsPart {

	private Button okButton;
	private Button cancelButton;

	private ButtonOkAction buttonOkAction = new ButtonOkAction();
	private ButtonCancelAction buttonCancelAction = new ButtonCancelAction();

	/**
	 * Shared by all instances; when true, init enables OK only if every navigation item of the
	 * form was touched or the form is a table entry.
	 */
	private static boolean okOnlyEnabledIfAllSubNavItemsTouched = false;
	
	public static void setOkOnlyEnabledIfAllSubNavItemsTouched(boolean value) {
		okOnlyEnabledIfAllSubNavItemsTouched = value;
	}

	public OkCancelButtonsComposite(Composite parent) {
		super(parent);
		GridLayout gl = new GridLayout(2, true);
		gl.marginHeight = 0;
		gl.marginTop = 5;
		gl.marginBottom = 3;
		setLayout(gl);

		okButton = createButton(buttonOkAction);
		cancelButton = createButton(buttonCancelAction);
	}

	public void init(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
		buttonOkAction.setFormItemDTO(formItemDTO);
		if (okOnlyEnabledIfAllSubNavItemsTouched) {
			boolean enabled = formItemDTO.getAllNavigationItemsTouched() || formItemDTO.getIsTableEntry(); 
			okButton.setEnabled(enabled);
		}
		else {
			// With the flag off, OK is re-enabled on each init, so a disabled state never carries
			// over from an earlier form.
			okButton.setEnabled(true);
		}
		buttonCancelAction.setFormItemDTO(formItemDTO);
		// Cancel is enabled on every init, whatever the flag says.
		cancelButton.setEnabled(true);
	}
}
