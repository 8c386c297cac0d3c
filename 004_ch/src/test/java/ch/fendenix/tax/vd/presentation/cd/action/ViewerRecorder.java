package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The PDF reader the user chose (Util > PDF reader: acroread.path.use, acroread.path), here a script
 * that writes down the file it is handed.
 */
final class ViewerRecorder {

	private final File log;

	ViewerRecorder(File folder) throws IOException {
		log = new File(folder, "opened.txt");
		File script = new File(folder, "viewer.sh");
		// The script appends its first argument to the log, one line per hand-over.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		script.setExecutable(true);
		TaxmeConfig.setValue("acroread.path.use", "true");
		TaxmeConfig.setValue("acroread.path", script.getAbsolutePath());
	}

	/** The file handed to the reader (waits for the reader's process). */
	String opened() throws Exception {
		// Waits at most 100 x 50 ms = 5 s for the reader process. If the log never appears,
		// readAllBytes throws.
		for (int i = 0; i < 100 && !log.exists(); i++) {
			Thread.sleep(50);
		}
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
	}

	void reset() {
		TaxmeConfig.setValue("acroread.path.use", "false");
		// Puts back the default reader setting for later tests.
		TaxmeConfig.setValue("acroread.path", "/usr/bin/xdg-open");
	}
}
