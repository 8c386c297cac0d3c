package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintJob;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.transfer.utils.Barcode;
import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pp.transfer.utils.PersistenceKeysRegistry;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Class PrepareUploadTask.
 *
 * Threaded worker that generates and exports the following files required by the upload:
 * - PDF form containing barcode that should be signed and uploaded
 * - the barcode that the user will integrate into the PDF document that will be uploaded
 */
class PrepareUploadTask implements IRunnableWithProgress {
    private final BarcodeConfiguration barcodeConfiguration;
    private final OutputStream pdfStream;
    private final OutputStream barcodeStream;

    /**
     * Constructor.
     *
     * @param barcodeConfiguration  barcode configuration to generate the barcode from
     * @param barcodeStream         output stream the barcode will be exported to
     * @param pdfStream             output stream the PDF form will be exported to
     */
    PrepareUploadTask(@Nonnull BarcodeConfiguration barcodeConfiguration, @Nonnull OutputStream barcodeStream,
        @Nonnull OutputStream pdfStream) {
        this.barcodeConfiguration = Objects.requireNonNull(barcodeConfiguration,
            "Barcode configuration cannot be null.");
        this.barcodeStream = Objects.requireNonNull(barcodeStream, "Barcode stream cannot be null.");
        this.pdfStream = Objects.requireNonNull(pdfStream, "PDF stream cannot be null.");
    }

    /**
     * Writes the PDF first and then the barcode. If the PDF fails, the exception leaves before the
     * barcode is written.
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        TaxmeController ctrl = TaxmeController.getInstance();
        // This cast runs outside the try block, so a session of another type fails with
        // ClassCastException rather than InvocationTargetException.
        GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();

        try {
            int pdfWorkAmount = 80;
            // The 100 progress units are split as 80 for the PDF. The remaining 20 are never
            // reported through the monitor.
            SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

            //
            // Generate and export PDF form
            try {
                // The barcode configuration's timestamp is passed to the print configuration, so
                // the PDF and the barcode carry the same timestamp.
                getPdfDeclaPP(barcodeConfiguration.getTimestamp(), ctrl, subMonitor.newChild(pdfWorkAmount), pdfStream);
            } finally {
                // The PDF stream is closed here even if generation fails. Callers must not close
                // or reuse it afterwards.
                IOUtils.closeQuietly(pdfStream);
            }

            //
            // Generate and export Barcode
            //
            PersistenceKeysRegistry persistenceKeysRegistry = session.getPersistenceKeysRegistry();
            Barcode barcodeGenerator = Barcode.newInstance(persistenceKeysRegistry, session.getDataModel());

            Writer writer = null;
            try {
                // The writer uses Barcode.CHARSET so the encoding matches the barcode generator.
                // Closing the writer flushes it and closes barcodeStream.
                writer = new OutputStreamWriter(barcodeStream, Barcode.CHARSET);
                barcodeGenerator.writeBarcode(barcodeConfiguration, writer);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        } catch (Exception e) {
            // Every failure, interruption included, reaches the caller as
            // InvocationTargetException.
            throw new InvocationTargetException(e);
        }

    }

    /**
     * Writes the PDF into output but leaves closing the stream to the caller.
     */
    private void getPdfDeclaPP(long timestamp, TaxmeController ctrl, IProgressMonitor monitor, OutputStream output)
        throws InvocationTargetException, InterruptedException {
        List<FormKey> formKeys = SharedUtils.getUploadFormKeys(ctrl.getTmoCdSession());

        PrintRequest printRequest = PrintUtilCD.newPrintRequest()
            .withFormKeys(formKeys)
            .withConfiguration(GeConstants.newPrintConfiguration().withTimestamp(timestamp));
        PrintJob printJob = new PrintJob(printRequest, output);
        printJob.run(monitor);
    }
}
