package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;

import java.io.File;

/**
 * The BE application as TaxmeBeLauncher configures it (once per test run, the user's home in a
 * temporary folder) and its window as TaxmeLauncher starts it; the GUI tests run under Xvfb.
 */
public final class BeDesktopTestSupport extends AppDesktopTestSupport {

	private static boolean configured;

	private BeDesktopTestSupport() {
	}

	/** The launcher's configuration and registrations, and the import configuration of TaxmeLauncher. */
	public static synchronized void configure() throws Exception {
		// The synchronized method and the flag make this run once per test run, even when several
		// tests call it.
		if (!configured) {
			useTemporaryHome();
			TaxmeBeLauncher.configure();
			ImportUtil.setConfig(TaxmeConfig.getImportConfig());
			// The flag is set only after all three steps succeed, so a failed attempt runs again
			// on the next call.
			configured = true;
		}
	}

	/** Starts the main window (as TaxmeLauncher does) and opens a new declaration (File > New). */
	public static TaxmeController startNewDeclaration() throws Exception {
		configure();
		return start(new TaxmeController() {
		});
	}

	/** Leaves every page with "Weiter" from the first one (Stammdaten) on. */
	public static void walkAllPages(TaxmeController controller) {
		walkAllPages(controller, "Stammdaten");
	}

	/** The test's PDF viewer (AppDesktopTestSupport.pdfViewerLog), once the app is configured. */
	public static File pdfViewerLog() throws Exception {
		configure();
		return AppDesktopTestSupport.pdfViewerLog();
	}
}
