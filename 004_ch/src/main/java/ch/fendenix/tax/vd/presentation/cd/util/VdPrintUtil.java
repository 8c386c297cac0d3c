/*
 * Generates the tax-declaration PDF and opens it in the system PDF reader. printForms runs
 * printAndShow on the SWT UI thread. printAndShow reads the session data model, builds a barcode
 * stamped with one timestamp, and creates a temp file in the configured PDF output directory.
 * PrintJob writes the PDF into that file's stream under a cancellable progress dialog and forwards
 * PDFGenerator's progress to the monitor. Exceptions raised in printAndShow are logged and shown
 * as a print-failed dialog rather than propagated.
 */
package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.vd.engine.expertdisplay.VdBarcodeGenerator;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFGenerator;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VdPrintUtil {
    private static final Logger LOG = LoggerFactory.getLogger(VdPrintUtil.class);
    private static final String PDF = ".pdf";
    
    private VdPrintUtil() { }
    
    /**
     * Starts the print job.
     * @param mode Print mode. Must be non-null.
     */
    public static void printForms(@Nonnull final PrintMode mode) {
        // @Nonnull is not enforced at runtime, so a null mode is rejected here before any job is
        // scheduled.
        if (mode == null) {
            throw new NullPointerException("Print mode cannot be null.");
        }
        
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                printAndShow(mode);
            }
        };
        
        // Display.getCurrent is non-null only on a UI thread, so the job runs directly there.
        // Other threads block in syncExec until the UI thread has run it.
        if (Display.getCurrent() != null) {
            job.run();
        } else {
            Display.getDefault().syncExec(job);            
        }
    }
    
    /**
     * Creates the pdf, saves it as tmp file and opens it with the default reader.
     * @param mode Print mode. Must be non-null.
     */
    private static void printAndShow(final PrintMode mode) {
        assert(mode != null);

        try {
            final TaxmeController ctrl = TaxmeController.getInstance();
            final Map<String, ModelItemDTO> dataModel = ctrl.getTmoCdSession().getDataModel();

            // The same timestamp goes to the barcode generator and to PrintJob, so the barcode and
            // PDFGenerator receive the same value.
            final long timestamp = System.currentTimeMillis();
            byte[] barcodeContent = ctrl.getTmoCdSession().generateBarcode(new VdBarcodeGenerator(timestamp)).getData();
            
            final File pdf = File.createTempFile("tax_", PDF, TaxmeConfig.getPdfOutputDir());
            FileOutputStream fos = null;
            
            try {
                fos = new FileOutputStream(pdf);

                final PrintJob job = new PrintJob(dataModel, barcodeContent, fos, mode, TaxmeConfig.getApplicationVersion(), timestamp);
                final TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(TaxmeController.getInstance().getShell());

                // With fork and cancelable both true, the job runs on a background thread while
                // this call blocks. Its InvocationTargetException or InterruptedException reach
                // the outer catch.
                dlg.run(true, true, job);
            } finally {
                // PrintJob's buffered stream normally closes this stream already. This close also
                // covers failures before the job runs, and closeQuietly ignores its errors.
                IOUtils.closeQuietly(fos);
            }
            
            // A false result means the reader could not be started, which gets its own message
            // instead of the generic print failure.
            if (!LaunchUtil.launchPdfReader(pdf.getAbsolutePath())) {
                DialogUtil.showErrorDialog("message.acroread.failed");
            }
        } catch (Exception e) {
            LOG.error("Error printing PDF", e);
            DialogUtil.showErrorDialog("message.printfailed");
        }
    }

    /**
     * Task performing the print-job logic.
     */
    public static class PrintJob implements IRunnableWithProgress {
        private final Map<String, ModelItemDTO> dataModel;
        private final byte[] barcodeContent;
        private final OutputStream output;
        private final PrintMode mode;
        private final String version;
        private final long timestamp;
        
        public PrintJob(final Map<String, ModelItemDTO> dataModel, final byte[] barcodeContent, final OutputStream output, final PrintMode mode, final String version, final long timestamp) {
            this.dataModel = dataModel;
            this.barcodeContent = barcodeContent;
            this.output = output;
            this.mode = mode;
            this.version = version;
            this.timestamp = timestamp;
        }
        
        @Override
        public void run(final IProgressMonitor mon) throws InvocationTargetException, InterruptedException {
            // Adds one work unit to PDFGenerator's total and marks it done at once. For example, a
            // totalWork of 40 gives a task of 41 units with 1 already worked.
            final PDFGenerator.PrintProgressListener listener = new PDFGenerator.PrintProgressListener() {
                @Override
                public void printStarted(final int totalWork) {
                    mon.beginTask(Messages.translate("message.print.running"), 1 + totalWork);
                    mon.worked(1);
                }
                @Override
                public void printProgress(final int work) {
                    mon.worked(work);
                }
            };

            final TaxmeController ctrl = TaxmeController.getInstance();
            // Closing the buffer in finally flushes any pending bytes and also closes the caller's
            // file stream.
            final OutputStream out = new BufferedOutputStream(this.output);
            try {
                // The context supplies only the localization helper for PDFGenerator. It is built
                // from a fresh read of the session data model, not from the captured dataModel.
                final AbstractConverter.ConverterContext ctx = new AbstractConverter.ConverterContext(ctrl.getLocalizationHelper(), ctrl.getTmoCdSession().getDataModel(), null);
                final PDFGenerator pdfGenerator = new PDFGenerator(this.version, ctx.getLocalizationHelper(), ctrl.getImageSource());
                pdfGenerator.createDocument(this.dataModel, this.barcodeContent, out, this.mode, listener, this.timestamp);
            } finally {
                IOUtils.closeQuietly(out);
            }

            // On cancellation the method returns without calling done and without throwing, so the
            // dialog's run returns normally to printAndShow.
            if (mon.isCanceled()) {
                return;
            }
            mon.done();
        }
    }
}
