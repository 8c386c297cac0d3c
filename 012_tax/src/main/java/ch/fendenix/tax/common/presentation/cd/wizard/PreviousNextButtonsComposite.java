/*
 * Holds previous and next buttons in two equal columns, each created from an action that is handed
 * the current form item on every init call.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.action.ButtonNextAction;
import ch.fendenix.tax.common.presentation.cd.action.ButtonPreviousAction;
import ch.fendenix.tax.common.presentation.cd.parts.ButtonsPart;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PreviousNextButtonsComposite extends ButtonsPart {

	private Button previousButton;
	private Button nextButton;

	private ButtonPreviousAction buttonPreviousAction = new ButtonPreviousAction();
	private ButtonNextAction buttonNextAction = new ButtonNextAction();

	public PreviousNextButtonsComposite(Composite parent) {
		super(parent);
		GridLayout gl = new GridLayout(2, true);
		gl.marginHeight = 0;
		gl.marginTop = 5;
		gl.marginBottom = 3;
		setLayout(gl);

		previousButton = createButton(buttonPreviousAction);
		nextButton = createButton(buttonNextAction);
	}

	public void init(WizardDisplayInfoDTO wizardDisplayInfoDTO) {
		buttonPreviousAction.setFormItemDTO(wizardDisplayInfoDTO.getFormItemDTO());
		// Each button is enabled exactly when its matching key is non-null; for example, a null
		// prevKey with a set nextKey gives a disabled Previous and an enabled Next.
		previousButton.setEnabled(wizardDisplayInfoDTO.getPrevKey() != null);
		buttonNextAction.setFormItemDTO(wizardDisplayInfoDTO.getFormItemDTO());
		nextButton.setEnabled(wizardDisplayInfoDTO.getNextKey() != null);
	}
}
