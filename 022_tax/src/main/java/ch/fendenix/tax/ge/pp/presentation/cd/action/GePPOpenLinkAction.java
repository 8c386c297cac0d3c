/*
 * Button command that opens a button's target. A target equal to the file name of a registered
 * DocumentSaveAsAction runs that action's save-as flow. Otherwise, a target starting with "http"
 * goes to the browser, a path under the "doc.dir" directory ending in ".pdf" goes to the PDF
 * reader, and anything else goes to the general launcher.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;

import java.io.File;

import org.eclipse.jface.action.Action;

public class GePPOpenLinkAction implements ButtonCommand {

	public void init(IButtonItem buttonDTO) {
		// Nothing to do
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		String target = buttonDTO.getTarget();
		ActionRegistry reg = ActionRegistry.getInstance();
		for (Action act: reg.getDocumentActions()) {
			if ((Object) act instanceof DocumentSaveAsAction) {
				DocumentSaveAsAction docAct = (DocumentSaveAsAction) (Object) act;
				// The first matching action runs and ends the method; later actions are not
				// checked.
				if (docAct.getFilename().equals(target)) {
					docAct.execute();
					return;
				}
			}
		}
		// Computed before the "http" test, but used only for targets that are not sent to the
		// browser.
		String filePath = new File(TaxmeConfig.getString("doc.dir"), target).getAbsolutePath();
		if (target.startsWith("http")) { //$NON-NLS-1$
			LaunchUtil.launchBrowser(target);
		}
		else if (filePath.endsWith(".pdf")) { //$NON-NLS-1$
			LaunchUtil.launchPdfReader(filePath);
		}
		else {
			LaunchUtil.launch(filePath);
		}

	}

}
