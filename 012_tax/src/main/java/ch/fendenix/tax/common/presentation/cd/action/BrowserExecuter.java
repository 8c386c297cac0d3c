/*
 * Button command that passes the button's command value to Program.launch, which opens it with the
 * program the system associates with it; init does nothing, and any exception is only printed.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;

import org.eclipse.swt.program.Program;

/**
 * BrowserExecuter.
 */
public class BrowserExecuter implements ButtonCommand {

    @Override
    public void init(IButtonItem buttonDTO) {
        // do nothing
    }

    @Override
    public void execute(IButtonItem buttonDTO) {
        try {
            Program.launch(buttonDTO.getCommandDmk());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
