/*
 * Menu action that sets the DepartDeces flag on the application window, asks whether to save the
 * open declaration, then lets the user pick a tax file from the save directory and imports it. The
 * flag is set before the save question, so it stays set even when the user cancels.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileImportActionDepartDeces extends ActionBase {

	public FileImportActionDepartDeces() {
		super("menu.file.import.departDeces", null, "icon.menu.file.import.departDeces");
	}

	@Override
	public void run() {
		((GeTaxWindow) TaxmeController.getInstance().getApp()).setDepartDeces(true);
		// A false answer from askForSave ends the action before any file dialog opens.
		if (!TaxmeController.getInstance().askForSave()) {
			return;
		}
		// the main window: right after the save question no shell is active (FileDialog ended the
		// application on a null parent)
		FileDialog dlg =
			new FileDialog(TaxmeController.getInstance().getShell(), SWT.OPEN);
		// The filter is "*" followed by the configured file name extension string.
		String ext = '*' + TaxFileConfig.getInstance().getFileNameExtension();
		dlg.setFilterExtensions(new String[] { ext });
		dlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
		String fileName = dlg.open();
		// Null means the dialog was cancelled, and nothing is imported.
		if (fileName != null) {
			TaxmeController.getInstance().importFile(new File(fileName), true);
		}
	}

}
