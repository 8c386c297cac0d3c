package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileImportAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;

import java.io.File;

public class VdFileImportAction extends FileImportAction {

	private static final String LAST_IMPORT_DIR = "last.import.dir";

	@Override
	public void run() {
		//Nachfragen ob gespeichert werden soll
		if (!TaxmeController.getInstance().askForSave()) {
			return;
		}

		// The last import folder falls back to the default import folder, which is stored only
		// when no folder is set yet.
		String currentImportDir = TaxmeConfig.getString(LAST_IMPORT_DIR, "");

		if (currentImportDir.equals("")) {
			TaxmeConfig.setValue(LAST_IMPORT_DIR, TaxmeConfig.getImportDir().getAbsolutePath());
			//Nur aufs Setting speichern wenn, keins existiiert
		}

		//Dateiauswahl
		String fileName = DialogUtil.showOpenfileDialog(LAST_IMPORT_DIR);
		if (fileName == null) {
			return;
		}

		//Ordner speicher, in dem die Datei gewählt wurde
		File taxFile = new File(fileName);
		// Remembers the folder of the chosen file for the next dialog.
		String ordner = taxFile.getParent();
		TaxmeConfig.setValue(LAST_IMPORT_DIR, ordner);

		//Neue Datei importieren
		TaxmeController.getInstance().importFile(taxFile, true);
	}
}
