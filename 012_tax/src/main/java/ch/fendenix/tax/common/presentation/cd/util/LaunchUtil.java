package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles launching of programs. This is different for different OSes.
 *
 */
public final class LaunchUtil {

	private final static Logger LOG = LoggerFactory.getLogger(LaunchUtil.class);

	private LaunchUtil() {
		// util class
	}

	/**
	 * Starts the program associated with the given filename.
	 * This method is used to handle most of the differences in handling launching on different OSes.
	 *
	 * @param filepath path to the file for which name the application is to be launched
	 * @return <code>true</code> if the operation was successful, <code>false</code> otherwise
	 */
	public static boolean launch(@Nonnull String filepath) {
		boolean success;

		// Checked explicitly because @Nonnull is not enforced at run time.
		if (filepath == null) {
			throw new NullPointerException("File name cannot be null.");
		}

		// A non-null current display means this is the UI thread, so Program.launch can be called
		// directly.
		if (Display.getCurrent() != null) {
			success = Program.launch(filepath);

		} else {
			ProgramLaunchRunnable plr = new ProgramLaunchRunnable(filepath);
			try {
				// syncExec blocks until the runnable has run on the UI thread, so isSuccess is
				// read only after the launch finished.
				Display.getDefault().syncExec(plr);
				success = plr.isSuccess();

			} catch (SWTException e) {
				// A failure to reach the UI thread counts as an unsuccessful launch, not as an
				// exception for the caller.
				success = false;
				LOG.error("Failed to launch default program.", e);
			}
		}

		return success;
	}

	/**
	 * Starts the program associated with the given filename.
	 * If the program is overridden in a configuration file, this program is used.
	 * Otherwise, the system default program is used. This method is used to handle most of the differences in handling
	 * launching on different OSes.
	 *
	 * @param useConfigKey    configuration key where we can find out if the program is overridden or not
	 * @param programPathKey  configuration key where we can find out the executable path to the program
	 * @param filepath        path to the file for which name the application is to be launched
	 * @return <code>true</code> if the operation was successful, <code>false</code> otherwise
	 */
	public static boolean launch(@Nonnull String useConfigKey, @Nonnull String programPathKey, @Nonnull String filepath) {
		if (useConfigKey == null || programPathKey == null || filepath == null) {
			throw new NullPointerException("Invalid null argument.");
		}

		boolean useConfig = TaxmeConfig.getBoolean(useConfigKey);
		String programPath = TaxmeConfig.getString(programPathKey);

		// The user-configured program is used only when it is enabled and a non-empty path is set.
		// Otherwise the system default is used.
		if (useConfig && programPath != null && programPath.length() > 0) {
			String[] cmd;
			if (OsSupport.isMacOs()) {
				cmd = new String[]{"open", "-a", programPath, filepath};
			}
			else {
				cmd = new String[]{programPath, filepath};
			}

			try {
				LOG.debug("Open file with command: '" + Arrays.toString(cmd) + "'");
				Runtime.getRuntime().exec(cmd);
				// Success only means the process was started. Its exit status is never checked.
				return true;

			} catch (IOException e) {
				LOG.error("Failed to start user-specified program: '" + Arrays.toString(cmd) + "'", e);
				return false;
			}

		} else {
			LOG.debug("'" + filepath + "': no user program specified use system default.");
		}

		return launch(filepath);
	}

	/**
	 * Launches the pdf reader for the given file.
	 *
	 * @param filepath the path of the pdf file
	 * @return <code>true</code> if the operation was successful, <code>false</code> otherwise
	 */
	public static boolean launchPdfReader(@Nonnull String filepath) {
		return launch("acroread.path.use", "acroread.path", filepath);
	}

	/**
	 * Launches the browser for the given file.
	 *
	 * @param filepath the path of the html file
	 * @return <code>true</code> if the operation was successful, <code>false</code> otherwise
	 */
	public static boolean launchBrowser(@Nonnull String filepath) {
		return launch("browser.path.use", "browser.path", filepath);
	}

	/**
	 * Runnable to run the launch of a program on the UI thread.
	 *
	 */
	private static class ProgramLaunchRunnable implements Runnable {
		private final String filename;
		/**
		 * Written on the UI thread and read on the calling thread.
		 */
		private volatile boolean success;

		public ProgramLaunchRunnable(String filename) {
			assert filename != null;
			this.filename = filename;
		}

		@Override
		public void run() {
			success = Program.launch(filename);
		}

		public boolean isSuccess() {
			return success;
		}
	}

}
