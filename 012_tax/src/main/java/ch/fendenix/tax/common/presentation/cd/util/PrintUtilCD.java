/*
 * Renders a print request to a PDF file and opens it in the configured or system PDF reader. The
 * file is either chosen by the user in a save dialog or created as a temporary file in the PDF
 * output directory. Rendering runs as a PrintJob inside a progress dialog, and the stream is
 * closed before the reader is launched. Each failure is logged and shown as an error dialog,
 * except interruption, which returns false silently.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrintUtilCD {

	private final static Logger LOG = LoggerFactory.getLogger(PrintUtilCD.class);

	private static final String PDF_PREFIX = "tax_";
	private static final String PDF_SUFFIX = ".pdf";

	private PrintUtilCD() {
	}

	public static boolean printForms(@Nonnull PrintRequest printRequest) {
		if (printRequest == null) {
			throw new NullPointerException("Print request cannot be null.");
		}

		// Without a save prompt, output always goes to a temporary file.
		return printForms(printRequest, false);
	}

	public static boolean printForms(@Nonnull PrintRequest printRequest, boolean askForSave) {
		if (printRequest == null) {
			throw new NullPointerException("Print request cannot be null.");
		}

		OutputStream outputStream = null;
		try {

			File pdf;
			if (askForSave) {
				if (!DialogUtil.showYesNoDialog("message.print.save.pdf")) {
					// Declining the save prompt or cancelling the file dialog counts as success:
					// true is returned and nothing is written.
					return true;
				}
				FileDialog fdlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.SAVE);
				fdlg.setFileName(TaxFileConfig.getInstance().
						getFileName(TaxmeController.getInstance().getTmoCdSession().getDataModel()));
				fdlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
				fdlg.setFilterExtensions(new String[]{"*" + PDF_SUFFIX});
				fdlg.setOverwrite(true);
				String filePath = fdlg.open();
				if (filePath == null) {
					return true;
				}

				// Matching ignores case, so "Return.PDF" is kept as is, while "Return" becomes
				// "Return.pdf".
				if(!filePath.toLowerCase().endsWith(PDF_SUFFIX)) {
					filePath += PDF_SUFFIX;
				}

				pdf = new File(filePath);

			} else {
				File pdfOutputDir = TaxmeConfig.getPdfOutputDir();

				// Creates a new, uniquely named empty file such as tax_<random>.pdf in the output
				// directory, so earlier printouts are not overwritten.
				pdf = File.createTempFile(PDF_PREFIX, PDF_SUFFIX, pdfOutputDir);
			}

			outputStream = new BufferedOutputStream(new FileOutputStream(pdf));
			try {
				PrintJob job = new PrintJob(printRequest, outputStream);
				TaxmeProgressMonitorDialog dlg =
						new TaxmeProgressMonitorDialog(TaxmeController.getInstance().getShell());
				// Following JFace run(fork, cancelable, runnable), the job is asked to run forked
				// and cancelable, and its failures come back as the exceptions caught below.
				dlg.run(true, true, job);

			} finally {
				// Closing here flushes the buffered PDF before the reader opens the file; the
				// outer finally closes again on paths that skip this block.
				IOUtils.closeQuietly(outputStream);
			}

			// Uses the acroread.path settings when they name a program, and otherwise the system
			// default for the file.
			if (LaunchUtil.launchPdfReader(pdf.getAbsolutePath())) {
				return true;

			} else {
				DialogUtil.showErrorDialog("message.acroread.failed");
				return false;
			}

		} catch (InvocationTargetException e) {
			LOG.error("Printing failed.", e);
			DialogUtil.showErrorDialog("message.printfailed");
			return false;

		} catch (InterruptedException e) {
			LOG.debug("Printing interrupted.", e);
			return false;

		} catch (IOException e) {
			LOG.error("Error printing forms.", e);
			DialogUtil.showErrorDialog("message.printfailed");
			return false;

		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	public static PrintRequest newPrintRequest() {
		TaxmeController ctrl = TaxmeController.getInstance();
		return new PrintRequest(ctrl.getLocalisationHelper(), ctrl.getImageSource());
	}

}
