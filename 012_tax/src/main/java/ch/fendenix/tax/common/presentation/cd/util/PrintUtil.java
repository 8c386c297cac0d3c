/*
 * Builds a PDF from a list of wizard or expert forms, opens it in a viewer and can let the user
 * save a copy. printForms resolves each FormKey to its display DTO through the controller, adds
 * the print background and hands everything to printAndShow, which runs a PrintJob under a modal,
 * cancelable progress dialog. The job renders the PDF in this process, or on Mac OS in a separate
 * JVM started with this class's main, which reads the job data serialized onto its standard input
 * in a fixed order. Viewer failures travel as PdfViewerException inside InvocationTargetException,
 * so printAndShow can pick the error message.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.ProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.presentation.common.util.IOUtil;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Utility class for printing.
 */
@SuppressWarnings({ "unchecked", "TryFinallyCanBeTryWithResources" })
public class PrintUtil {

	private static final Logger log = Logger.getLogger(PrintUtil.class);

	// Placed in front of the current class path of the child JVM started by printDetached.
	private static final String CLASSPATH = "lib/dvb-tax.jar";

	// Prints without offering to save a copy of the PDF.
	public static boolean printForms(List keys, boolean isCopy) {
		return printForms(keys, isCopy, false);
	}

	// Returns true for a null or empty key list without printing; otherwise returns printAndShow's
	// result, which is false when the job was cancelled or failed. Keys are resolved in list
	// order, and the forms reach the renderer in that order.
	public static boolean printForms(List keys, boolean isCopy, boolean askForSave) {
		if (keys == null || keys.isEmpty()) {
			return true;
		}
		List dispInfos = new ArrayList();
		TaxmeController ctrl = TaxmeController.getInstance();
		for (Object key1 : keys) {
			final FormKey key = (FormKey) key1;
			// Any type other than WIZARD, EXPERT included, is loaded as an expert form in print
			// mode.
			if (key.getType() == FormKey.WIZARD) {
				WizardDisplayInfoDTO form = ctrl.getTmoSession().getWizardDisplayInfo(key.getKey());
				dispInfos.add(form);
			} else {
				ExpertDisplayInfoDTO form = ctrl.getExpertDisplayInfoDTO(key.getKey(), ExpertDisplayInfoDTO.MODE_PRINT);
				dispInfos.add(form);
			}
		}
		// The wizardprintbackground form is loaded on every call and passed along as the wizard
		// background.
		ExpertDisplayInfoDTO background = ctrl.getExpertDisplayInfoDTO("wizardprintbackground", ExpertDisplayInfoDTO.MODE_PRINT);
		return printAndShow(dispInfos, isCopy, "tax_", background, askForSave);
	}

	/**
	 * Prints the forms to a PDF, shows it and optionally lets the user save a copy.
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	private static boolean printAndShow(List forms, boolean isCopy, String fileNamePrefix,
		ExpertDisplayInfoDTO wizardBackground, boolean askForSave) {
		try {
			// The temp file reserves a unique name in the PDF output directory.
			final File pdf = File.createTempFile(fileNamePrefix, ".pdf", TaxmeConfig.getPdfOutputDir());
			// PrintJob's fileNamePrefix parameter receives the full absolute path here, and the
			// job writes the PDF to exactly that file.
			PrintJob job = new PrintJob(forms, isCopy, pdf.getAbsolutePath(), wizardBackground);
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(TaxmeController.getInstance().getShell());
			dlg.run(true, true, job); // modal, cancelable
			// Success means only that the user did not cancel; failures inside the job arrive as
			// InvocationTargetException instead.
			final boolean result = !dlg.getProgressMonitor().isCanceled();
			if (result && askForSave) {
				if (DialogUtil.showYesNoDialog(Messages.getString("message.print.save.pdf"))) {
					FileDialog fdlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.SAVE);
					// The dialog is prefilled with the tax file name for the current data model
					// and opens in the save directory.
					fdlg.setFileName(TaxFileConfig.getInstance().getFileName(TaxmeController.getInstance().getTmoSession().getDataModel()));
					fdlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
					boolean finished = false;
					// Ends only when the user cancels the dialog or a copy succeeds; declining to
					// overwrite, or a failed copy, reopens the dialog.
					while (!finished) {
						String file = fdlg.open();
						if (file == null) {
							finished = true;
						} else {
							// Example: choosing "return" saves as "return.pdf", while "Return.PDF"
							// is kept as is because the check ignores case.
							if (!file.toLowerCase().endsWith(".pdf")) {
								file = file + ".pdf";
							}
							File target = new File(file);
							try {
								if (target.exists()) {
									if (DialogUtil.showYesNoDialog(Messages.getString("message.print.save.pdf.replace"))) {
										IOUtil.copy(pdf, target);
										finished = true;
									}
								} else {
									IOUtil.copy(pdf, target);
									finished = true;
								}
							} catch (IOException e) {
								e.printStackTrace();
								DialogUtil.showErrorDialog(Messages.getString("message.printfailed"));
							}
						}
					}
				}
			}
			return result;
		} catch (InvocationTargetException e) {
			// A PdfViewerException can only come from showPdf, which the job calls after rendering
			// the PDF.
			Throwable cause = e.getTargetException();
			cause.printStackTrace();
			if (cause instanceof PdfViewerException) {
				DialogUtil.showErrorDialog(Messages.getString("message.acroread.failed"));
			} else {
				DialogUtil.showErrorDialog(Messages.getString("message.printfailed"));
			}
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Renders the forms into out with render engine 0 and closes the stream on every path. A
	// progress listener receives per-form callbacks when given; the detached path passes null. IO
	// and localisation errors are rethrown as FormRendererException.
	private static void printDirect(List forms, boolean isCopy, File out, LocalizationHelper locHelper,
		ImageSource imgSrc, ProgressListener progress, ExpertDisplayInfoDTO wizardBackground)
		throws FormRendererException {
		OutputStream fos = null;
		try {
			fos = new BufferedOutputStream(new FileOutputStream(out));
			// Copies get the translated label.print.kopie watermark; originals pass a null
			// watermark.
			String watermark = isCopy ? locHelper.translate("label.print.kopie", null) : null;
			FormRenderer r = FormRendererFactory.createRenderEngine(0, locHelper, imgSrc);
			if (progress != null) {
				r.addProgressListener(progress);
			}
			if (wizardBackground != null) {
				r.setWizardBackground(wizardBackground);
			}
			r.render(forms, fos, watermark);
		} catch (IOException e) {
			throw new FormRendererException("print failed", e);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			throw new FormRendererException("print failed", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Opens the PDF with the configured viewer when acroread.path.use is true, otherwise with the
	// platform's default program through SWT Program.launch. If that launch fails and the
	// configured path exists, the flag is set and the method calls itself again so the configured
	// viewer is tried; if the path does not exist, it throws.
	private static void showPdf(File file) throws PdfViewerException {
		// use the configured viewer path when acroread.path.use is set
		if (TaxmeConfig.getBoolean("acroread.path.use")) {
			String path = TaxmeConfig.getString("acroread.path");
			if (!new File(path).exists()) {
				throw new PdfViewerException("PDF Viewer not found");
			}
			try {
				// The array form passes viewer path and file as separate arguments, so spaces in
				// either stay intact; the viewer process is not waited for.
				Runtime.getRuntime().exec(new String[] { path, file.getAbsolutePath() });
			} catch (IOException e) {
				throw new PdfViewerException("can't launch PDF Viewer", e);
			}
		} else {
			if (!Program.launch(file.getAbsolutePath())) {
				// launch failed, try to use configured path to acroread
				if (!new File(TaxmeConfig.getString("acroread.path")).exists()) {
					throw new PdfViewerException("can't launch PDF Viewer");
				}
				TaxmeConfig.setValue("acroread.path.use", "true");
				showPdf(file);
			}
		}
	}

	// Runs the rendering in a child JVM whose main reads the job from standard input. The write
	// order here (forms, copy flag, output file, localisation helper, image directory, background)
	// must match the reads in main exactly.
	private static void printDetached(List forms, boolean isCopy, File out, ExpertDisplayInfoDTO wizardBackground)
		throws FormRendererException {
		try {
			// cmd is built only for the debug log; the process itself is started from the argument
			// array below.
			StringBuffer cmd = new StringBuffer();
			cmd.append("java -cp ");
			cmd.append(CLASSPATH);
			cmd.append(File.pathSeparatorChar);
			cmd.append(System.getProperty("java.class.path"));
			cmd.append(" ");
			cmd.append(PrintUtil.class.getName());
			log.debug("Starting detached printing process. Command: " + cmd);
			// exec with an argument array keeps a class path containing spaces in one argument.
			Process p = Runtime.getRuntime().exec(new String[] { "java", "-cp",
				CLASSPATH + File.pathSeparatorChar + System.getProperty("java.class.path"), PrintUtil.class.getName() });
			log.debug("Process Started. Writing print job data to STDIN.");
			// ObjectOutputStream needs every written object graph to be Serializable, the form
			// DTOs and background included.
			ObjectOutputStream os = new ObjectOutputStream(p.getOutputStream());
			os.writeObject(forms);
			os.writeBoolean(isCopy);
			os.writeObject(out);
			// A file-backed helper carrying only the bundle path and locale is sent in place of
			// the controller's own helper, so the child can translate on its own.
			os.writeObject(new DetachedLocalizationHelper(TaxmeConfig.getResourceBundlePath(TaxmeController
				.getInstance().getLanguage()), TaxmeController.getInstance().getLocale()));
			os.writeObject(new File(TaxmeConfig.getImageDir()));
			os.writeObject(wizardBackground);
			// Closing the child's stdin ends its input before the parent starts draining its
			// stderr.
			os.close();
			log.debug("Print job written.");
			// read stderr
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line;
			while ((line = br.readLine()) != null) {
				System.err.println(line);
			}
			br.close();
			log.debug("waiting for process termination. ");
			int rc = p.waitFor();
			log.debug("process terminated. ReturnCode:" + rc);
			// main exits with -1 on failure, which a process exit code reports as 255.
			if (rc != 0) {
				throw new FormRendererException("detached printing failed");
			}
		} catch (IOException e) {
			throw new FormRendererException("can't launch detached printer", e);
		} catch (InterruptedException e) {
			throw new FormRendererException("interrupted", e);
		}
	}

	/**
	 * entry point for detached printing.
	 *
	 * @param args not used
	 */
	public static void main(String[] args) {
		// Child-side entry for printDetached: reads the job in the order it was written, renders
		// it with printDirect without progress callbacks, and exits with status 0 on success or -1
		// on any Throwable, which the parent sees as a nonzero code.
		try {
			log.debug("Dettached print job started.");
			ObjectInputStream is = new ObjectInputStream(System.in);
			List li = (List) is.readObject();
			boolean isCopy = is.readBoolean();
			File out = (File) is.readObject();
			LocalizationHelper locHelper = (LocalizationHelper) is.readObject();
			// The image directory arrives as a File and is wrapped in a file-based image source,
			// in place of the controller's image source used by the in-process path.
			ImageSource imgSrc = new FileImageSource((File) is.readObject());
			ExpertDisplayInfoDTO wizardBackground = (ExpertDisplayInfoDTO) is.readObject();
			log.debug("Print job data read.");
			printDirect(li, isCopy, out, locHelper, imgSrc, null, wizardBackground);
			log.debug("Print job finished.");
			System.exit(0);
		} catch (Throwable e) {
			log.error("Dettached print job failed", e);
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Print job performing PDF generation and display.
	 */
	private static class PrintJob implements IRunnableWithProgress {
		/**
		 * Holds the job inputs; fileNamePrefix is used as the complete output path, not as a
		 * prefix.
		 */
		private List forms;

		private boolean isCopy;

		private String fileNamePrefix;

		private ExpertDisplayInfoDTO wizardBackground;

		/**
		 * construct job.
		 *
		 * @param forms the forms to print
		 * @param isCopy true when printing as copy
		 * @param fileNamePrefix the prefix of the file
		 * @param wizardBackround background image
		 */
		public PrintJob(List forms, boolean isCopy, String fileNamePrefix, ExpertDisplayInfoDTO wizardBackround) {
			this.fileNamePrefix = fileNamePrefix;
			this.forms = forms;
			this.isCopy = isCopy;
			this.wizardBackground = wizardBackround;
		}

		@SuppressWarnings("TryFinallyCanBeTryWithResources")
		@Override
		public void run(final IProgressMonitor mon) throws InvocationTargetException, InterruptedException {
			try {
				int acroreadWork = 5;
				// Total work units: one for setup, one per form and five for the viewer start.
				// Example: 3 forms give 3 + 1 + 5 = 9 units.
				mon.beginTask(Messages.getString("message.print.running"), forms.size() + 1 + acroreadWork);
				mon.subTask(Messages.getString("message.print.forms"));
				File pdf = new File(fileNamePrefix);
				// The PDF is deleted when this JVM exits, so showing and saving it must happen
				// before then.
				pdf.deleteOnExit();
				mon.worked(1);
				// The detached run reports no per-form progress, so all form units are booked at
				// once after it returns.
				if (OsSupport.isMacOs()) {
					printDetached(forms, isCopy, pdf, wizardBackground);
					mon.worked(forms.size()); // worked for all
				} else {
					// Each rendered form advances the monitor by one unit.
					ProgressListener li = new ProgressListener() {
						@Override
						public void formRendered(int i) {
							mon.worked(1);
						}
					};
					TaxmeController ctrl = TaxmeController.getInstance();
					printDirect(forms, isCopy, pdf, ctrl.getLocalisationHelper(), ctrl.getImageSource(), li,
						wizardBackground);
				}
				// Cancelling during rendering skips the viewer; the job returns normally and
				// printAndShow sees the cancel through the monitor.
				if (mon.isCanceled()) {
					return;
				}
				// shell exec as last
				mon.subTask(Messages.getString("message.print.acroread"));
				showPdf(pdf);
				// Books the five viewer units one per second, keeping the dialog open about five
				// seconds after the viewer launch; an interrupt during the sleep propagates as
				// InterruptedException.
				for (int i = 0; i < acroreadWork; i++) {
					mon.worked(1);
					Thread.sleep(1000);
				}
				mon.done();
			} catch (FormRendererException e) {
				e.printStackTrace();
				throw new InvocationTargetException(e);
			} catch (PdfViewerException e) {
				e.printStackTrace();
				throw new InvocationTargetException(e);
			}
		}
	}

	/**
	 * form key helper.
	 */
	public static class FormKey {
		private String key;

		private int type;

		/**
		 * Type codes; printForms treats every value other than WIZARD as an expert form.
		 */
		public static final int EXPERT = 1;

		public static final int WIZARD = 2;

		public FormKey(String key, int type) {
			this.key = key;
			this.type = type;
		}

		/**
		 * Private, yet printForms can call it because an enclosing class may use the private
		 * members of its nested classes.
		 */
		private int getType() {
			return type;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * LcoalizationHelper wrapper for detached application.
	 */
	private static class DetachedLocalizationHelper implements LocalizationHelper, Serializable {
		/**
		 * Only bundlePath and locale are serialized; the transient bundle is loaded on the first
		 * translate call in the child JVM.
		 */
		private static final long serialVersionUID = -8989422730434148018L;

		private String bundlePath;

		private Locale locale;

		private transient ResourceBundle bundle;

		/**
		 * constructor.
		 *
		 * @param bundlePath abs. path of resource bundle
		 * @param locale locale
		 */
		public DetachedLocalizationHelper(String bundlePath, Locale locale) {
			this.bundlePath = bundlePath;
			this.locale = locale;
		}

		@Override
		public Locale getCurrentLocale() throws LocalizationHelper.LocalizationHelperException {
			return locale;
		}

		@Override
		public String translate(final String key, final Object[] replacementArguments)
			throws LocalizationHelper.LocalizationHelperException {
			try {
				// The bundle is read from the file path once and kept for later calls.
				if (bundle == null) {
					bundle = new PropertyResourceBundle(new BufferedInputStream(new FileInputStream(bundlePath)));
				}
				String str = bundle.getString(key);
				// Without arguments the raw string is returned, so MessageFormat quoting rules
				// such as doubled apostrophes apply only when arguments are given.
				if (replacementArguments == null || replacementArguments.length == 0) {
					return str;
				}
				return MessageFormat.format(str, replacementArguments);
			} catch (MissingResourceException e) {
				// A missing key yields the key in exclamation marks, e.g. "!label.print.kopie!";
				// any other exception, such as an unreadable bundle file, yields "translation
				// error: " plus the key, instead of an exception.
				return new StringBuffer().append('!').append(key).append('!').toString();
			} catch (Exception e) {
				return new StringBuffer().append("translation error: ").append(key).toString();
			}
		}
	}

	// Marks a failure to start the PDF viewer so printAndShow can show the viewer-specific message
	// instead of the generic print failure.
	private static class PdfViewerException extends Exception {
		private static final long serialVersionUID = 2283963821878049195L;

		/**
		 * default constructor.
		 */
		public PdfViewerException() {
		}

		/**
		 * @param message message
		 * @param cause cause
		 */
		public PdfViewerException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * @param message message
		 */
		public PdfViewerException(String message) {
			super(message);
		}
	}

}
