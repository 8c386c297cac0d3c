/*
 * Opens a tax file picked by the user, after offering to save the current case, and remembers the
 * file's folder for the next dialog. In debug mode outside production the file is first parsed.
 * When its taxation period equals the expected import year, it is imported with every value
 * instead of opened. Otherwise, or if that check throws, it is opened normally and the toolbar
 * buttons are refreshed.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.envoi.Environment;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VdFileOpenAction extends FileOpenAction {

	private static final Logger LOG = LoggerFactory.getLogger(VdFileOpenAction.class);

	private static final String LAST_SAVE_DIR = "last.save.dir";

	@Override
	public void run() {
		//Nachfragen ob gespeichert werden soll
		if (!TaxmeController.getInstance().askForSave()) {
			return;
		}

		//Dateiauswahl
		String fileName = DialogUtil.showOpenfileDialog(LAST_SAVE_DIR);
		if (fileName == null) {
			return;
		}

		//Ordner speicher, in dem die Datei gewählt wurde
		File taxFile = new File(fileName);
		String ordner = taxFile.getParent();
		TaxmeConfig.setValue(LAST_SAVE_DIR, ordner);

		if (TaxmeConfig.isDebugEnabled() && Environment.getCurrentEnvironment() != Environment.PRODUCTION) {
			// preprocess taxFile: import it completely if its period matches the expected import year
			try (
				InputStream is = new BufferedInputStream(new FileInputStream(taxFile));
			) {
				Map<String, ModelItemDTO> dataModel = TaxFileUtil.read(is, "");
				Long year = VdUtil
					.getModelValue(dataModel, Long.class, "Stammdaten.Declaration.PeriodeTaxation");
				Boolean finAssuj = VdUtil
					.getModelValue(dataModel, Boolean.class, "Stammdaten.Declaration.FinAssujettissement");

				// The expected year is the configured default year, or one less without end of
				// liability: a default of 2024 gives 2024 with FinAssujettissement true and 2023
				// with it false. A null FinAssujettissement throws on unboxing and lands in the
				// catch, so the file is just opened.
				int importYear =
					((VdCdApplicationConfig) ApplicationConfig.getInstance()).getDefaultYear();
				if (!finAssuj) {
					// without fin assuj: import year is default year -1
					importYear--;
				}
				// A null period never equals the boxed year, so such files fall through to the
				// normal open.
				if (Long.valueOf(importYear).equals(year)) {
					try {
						TaxmeConfig.getImportConfig().getImportSettings().setProperty("import.everything", "true");
						TaxmeController.getInstance().importFile(taxFile, true);
					} finally {
						// use finally so setting is reset in case of file not found etc
						TaxmeConfig.getImportConfig().getImportSettings().setProperty("import.everything", "false");
					}
					// Returning here skips openFile, so an imported file is not also opened.
					return;
				}

			} catch (Exception e) {
				LOG.error("Failed to pre-process tax file.", e);
			}
		}
		//Neue Datei importieren
		TaxmeController.getInstance().openFile(taxFile, true);
		VaudTaxWindow.refreshToolbarButtons();
	}
}
