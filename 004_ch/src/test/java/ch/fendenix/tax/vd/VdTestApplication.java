package ch.fendenix.tax.vd;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.attachment.utils.VdResources;
import ch.fendenix.tax.vd.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.action.CaseInitAction;
import ch.fendenix.tax.vd.presentation.cd.action.UtilInfoTreuhaenderAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdPrintAction;
import ch.fendenix.tax.vd.presentation.cd.util.TaxmeVdFilename;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;
import ch.fendenix.tax.vd.presentation.common.imports.VDCustomModuleValueImporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * The VD application set up as TaxmeVdLauncher does it (configuration of the folder 004_ch, data
 * resource, the print, first-start and trustee actions, file naming, application configuration,
 * resources, value importer, import configuration) and started by the controller, without the launcher's
 * event loop: the GUI tests of the jobs run on it (under Xvfb). The user's home is the build folder's
 * (surefire's user.home).
 */
public final class VdTestApplication {

	/**
	 * Guarded by start's class lock; set once per JVM, so every test of the run shares one
	 * application and controller.
	 */
	private static boolean started;

	private VdTestApplication() {
	}

	/** Starts the application once per test run and returns its controller. */
	public static synchronized TaxmeController start() {
		if (!started) {
			// The window class must be set before the controller starts.
			Taxme.setImplementation(VaudTaxWindow.class);
			// Relative path: tests run from the module folder, where config/cd lives.
			TaxmeConfig.load(new File("config/cd/app-config.properties"));
			TaxmeConfig.setDataResource(new DataResourceImpl());
			TaxmeConfig.setExpertModeEnabled(false);
			ActionRegistry.getInstance().registerAction("print", new VdPrintAction(true));
			ActionRegistry.getInstance().registerAction("init", new CaseInitAction());
			ActionRegistry.getInstance().registerAction("treuhand", new UtilInfoTreuhaenderAction());
			TaxFileConfig.setInstance(new TaxmeVdFilename());
			ApplicationConfig.setInstance(new VdCdApplicationConfig());
			// Runs after ApplicationConfig is set, because the trustee infos are saved into it.
			UtilInfoTreuhaenderAction.saveTrusteeInfosToAppConfig();
			VdResources.init();
			AbstractDvbTaxCdSessionImpl.addCustomModelValueImporter(new VDCustomModuleValueImporter());
			// The import config comes from the configuration loaded above, so this must follow
			// TaxmeConfig.load.
			ImportUtil.setConfig(TaxmeConfig.getImportConfig());
			// startup needs a progress bar; a bare shell holds it, and no event loop is run.
			TaxmeController.getInstance().startup(new ProgressBar(new Shell(), SWT.NONE));
			// Set only after startup returns; if any step throws, the next call runs the whole
			// setup again.
			started = true;
		}
		return TaxmeController.getInstance();
	}

	/**
	 * File > New, the values typed in (key, value), and the declaration saved as the given file (a
	 * path that does not exist yet).
	 */
	public static VdDvbTaxCdSession newDeclaration(File file, Object... keysAndValues) throws IOException {
		TaxmeController ctrl = start();
		// Opens a new, empty declaration; the session fetched next belongs to it.
		ctrl.openFile(null, true);
		VdDvbTaxCdSession session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();
		Map<String, ModelItemDTO> values = new HashMap<>();
		// Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
		// when the last key has no value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			ModelItemDTO item = new ModelItemDTO(keysAndValues[i + 1]);
			// Marked touched so the session treats the value as typed by the user.
			item.setTouched();
			// A repeated key keeps only its last value.
			values.put((String) keysAndValues[i], item);
		}
		// All values go in as one update, before the file is set and saved.
		session.update(values, false);
		session.setFile(file);
		session.save();
		return session;
	}

	/**
	 * A single employee in Renens, taxpayer 111.111.11 (the mocked service's accepted one), and the
	 * further values typed in (key, value).
	 */
	public static VdDvbTaxCdSession newSalaryDeclaration(File file, String taxPayer, String controlCode, Object... more) throws IOException {
		Object[] salary = {
			"Stammdaten.Declaration.NoContribuable", taxPayer,
			"Stammdaten.Declaration.CodeControle", controlCode,
			"Stammdaten.Declaration.CommuneTaxation", Long.valueOf(5591),
			"Stammdaten.Declaration.Rue", "Rue du Lac 12",
			"Stammdaten.Declaration.Npa", "1020",
			"Stammdaten.Declaration.Localite", "Renens",
			"Stammdaten.Declaration.EtatCivil", Long.valueOf(1),
			"Stammdaten.Contribuable.Nom", "Muster",
			"Stammdaten.Contribuable.Prenom", "Jean",
			"Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.Employeur", "Banque SA",
			"Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.MontantNet", Long.valueOf(60000),
			"Fortune.Numeraires.Montant", Long.valueOf(15000)};
		// The fixed values come first, then the extra ones; an extra key that repeats a fixed one
		// replaces it, since the map keeps the last value.
		Object[] keysAndValues = Arrays.copyOf(salary, salary.length + more.length);
		System.arraycopy(more, 0, keysAndValues, salary.length, more.length);
		return newDeclaration(file, keysAndValues);
	}

	/** A new folder for the files of a test. */
	public static File newFolder() throws IOException {
		return Files.createTempDirectory("vaudtax-test").toFile();
	}
}
