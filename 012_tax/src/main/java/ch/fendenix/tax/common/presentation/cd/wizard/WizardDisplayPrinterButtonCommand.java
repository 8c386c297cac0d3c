/*
 * When the button is executed, prints the single form named by the button's command data model
 * key; init does nothing.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;

import java.util.Collections;

public class WizardDisplayPrinterButtonCommand implements ButtonCommand {

	public void init(IButtonItem buttonDTO) {
	}

	public void execute(IButtonItem buttonDTO) {
		PrintUtil.FormKey key = new PrintUtil.FormKey(buttonDTO.getCommandDmk(), 2);
		PrintUtil.printForms(Collections.singletonList(key), false);
	}
}
