package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * The GE PP application as TaxmeGeLauncher configures it (once per test run, the user's home in a
 * temporary folder) and its window as TaxmeLauncher starts it; the GUI tests run under Xvfb.
 */
public final class GePpDesktopTestSupport extends AppDesktopTestSupport {

	/**
	 * Guarded by the class lock of configure(), so the setup runs only once per JVM.
	 */
	private static boolean configured;

	private GePpDesktopTestSupport() {
	}

	/** The launcher's configuration and registrations, and the import configuration of TaxmeLauncher. */
	public static synchronized void configure() throws Exception {
		if (!configured) {
			// This runs before the launcher's configuration, so the files it writes go into the
			// temporary home.
			useTemporaryHome();
			TaxmeGeLauncher.configure();
			ImportUtil.setConfig(TaxmeConfig.getImportConfig());
			configured = true;
		}
	}

	/** Starts the main window (as TaxmeLauncher does) and opens a new declaration (File > New). */
	public static TaxmeController startNewDeclaration() throws Exception {
		configure();
		return start(new GeTaxmeController());
	}

	/** The test's PDF viewer (AppDesktopTestSupport.pdfViewerLog), once the app is configured. */
	public static File pdfViewerLog() throws Exception {
		configure();
		return AppDesktopTestSupport.pdfViewerLog();
	}

	/**
	 * The system browser for the test: the http(s) handler of GIO (SWT Program.launch) in the
	 * folder XDG_DATA_HOME the pom sets, a script that writes the address it is given into the
	 * returned log.
	 */
	public static File browserLog() throws Exception {
		// XDG_DATA_HOME has to be set. If it is null, the folder becomes a relative path.
		File apps = new File(System.getenv("XDG_DATA_HOME"), "applications");
		apps.mkdirs();
		File log = new File(apps.getParentFile(), "browser.log");
		File script = new File(apps.getParentFile(), "browser.sh");
		// The script appends each address it receives to the log, one per line.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getPath() + "\n").getBytes("UTF-8"));
		script.setExecutable(true);
		Files.write(new File(apps, "gepp-test-browser.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=Browser\nExec="
			+ script.getPath() + " %u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\n").getBytes("UTF-8"));
		// mimeapps.list makes the test entry the default handler for both http and https.
		Files.write(new File(apps, "mimeapps.list").toPath(), ("[Default Applications]\nx-scheme-handler/http=gepp-test-browser.desktop\n"
			+ "x-scheme-handler/https=gepp-test-browser.desktop\n").getBytes("UTF-8"));
		// The log is removed so it holds only addresses opened after this call.
		log.delete();
		return log;
	}
}
