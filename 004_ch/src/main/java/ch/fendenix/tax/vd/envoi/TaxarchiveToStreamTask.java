/*
 * Writes a zip archive to the given output stream with three entries in a fixed order: the
 * declaration PDF, the barcode XML bytes, then the recapitulation PDF. Both PDFs come from print
 * jobs that write straight into the open zip entry. Progress is split 70, 5 and 25 out of 100 on a
 * SubMonitor, with cancel checks between steps. Closing the zip stream at the end also closes the
 * caller's output stream.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintMode;
import ch.fendenix.tax.vd.presentation.cd.util.VdPrintUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

@SuppressWarnings("restriction")
public class TaxarchiveToStreamTask implements IRunnableWithProgress {

	private final OutputStream output;

	private final Map<String, ModelItemDTO> dataModel;

	private final byte[] barcode;

	private final long timestamp;

	public TaxarchiveToStreamTask(final OutputStream output, final Map<String, ModelItemDTO> dataModel, final byte[] barcode, final long timestamp) {
		if (output == null || dataModel == null || barcode == null) {
			throw new NullPointerException("Illegal null parameter.");
		}
		this.output = output;
		this.dataModel = dataModel;
		this.barcode = barcode;
		this.timestamp = timestamp;
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		ZipOutputStream zipStream = null;
		try {
			final SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.translate("label.dialog.envoi.task.generationarchive"), 100);
			zipStream = new ZipOutputStream(output);
			// The three shares must add up to the 100 given to convert: after the declaration 30
			// remain, after the barcode 25, and after the recapitulation 0, which the assertion
			// below checks.
			final int genDeclarationTotalWork = 70;
			final int genBarcodeXmlTotalWork = 5;
			final int genRecapTotalWork = 25;
			int workRemaining = 100;

			// pdf of declaration
			VdUtil.checkCancel(monitor);
			processZipEntry(monitor, "label.dialog.envoi.task.generationarchive.declaration", zipStream, EnvoiElectroniqueSpecification.DECLA_PDF_FNAME);
			// The close shield stops the print job from closing the zip stream, so later entries
			// can still be written.
			IRunnableWithProgress task = new VdPrintUtil.PrintJob(dataModel, barcode, new CloseShieldOutputStream(zipStream), PrintMode.DECLARATION_ELECTRONIQUE,
					TaxmeConfig.getApplicationVersion(), timestamp);
			workRemaining = processTask(task, subMonitor, genDeclarationTotalWork, workRemaining);

			// barcode xml
			processZipEntry(monitor, "label.dialog.envoi.task.generationarchive.barcode", zipStream, EnvoiElectroniqueSpecification.XML_BC_FNAME);
			// The barcode bytes are written unchanged as the XML entry's content.
			zipStream.write(barcode);
			subMonitor.worked(genBarcodeXmlTotalWork);
			workRemaining = registerProgress(subMonitor, genBarcodeXmlTotalWork, workRemaining);

			// pdf of recapitulation
			processZipEntry(subMonitor, "label.dialog.envoi.task.generationarchive.recapitulation", zipStream, EnvoiElectroniqueSpecification.RECAP_PDF_FNAME);
			task = new VdPrintUtil.PrintJob(dataModel, barcode, new CloseShieldOutputStream(zipStream), PrintMode.RECAPITULATION,
					TaxmeConfig.getApplicationVersion(), timestamp);
			workRemaining = processTask(task, subMonitor, genRecapTotalWork, workRemaining);
			assert workRemaining == 0 : "Mismatch between work amounts.";
			subMonitor.setWorkRemaining(0);
			VdUtil.checkCancel(monitor);
			// Closing writes the zip central directory; the quiet close in finally covers paths
			// where an exception skipped this line.
			zipStream.close();
		} catch (final IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			IOUtils.closeQuietly(zipStream);
		}
	}

	private void processZipEntry(final IProgressMonitor monitor, final String taskKey, final ZipOutputStream zipStream, final String entryName) throws IOException {
		monitor.subTask(Messages.translate(taskKey));
		// putNextEntry closes any entry still open, so each entry ends when the next one starts.
		zipStream.putNextEntry(new ZipEntry(entryName));
	}

	/**
	 * Hands the task a child monitor worth workAmount ticks, then lowers the remaining budget by
	 * the same amount.
	 */
	private int processTask(final IRunnableWithProgress task, final SubMonitor monitor, final int workAmount, final int workRemaining) throws InterruptedException, InvocationTargetException {
		task.run(monitor.newChild(workAmount));
		return registerProgress(monitor, workAmount, workRemaining);
	}

	/**
	 * Subtracts workAmount from the budget, clamping at 0 when assertions are off, sets that as
	 * the SubMonitor's remaining work and checks for cancellation; for example, 30 remaining minus
	 * 5 returns 25.
	 */
	private int registerProgress(final SubMonitor monitor, final int workAmount, final int workRemaining) throws InterruptedException {
		int remaining = workRemaining - workAmount;
		if (remaining < 0) {
			assert false  : "Mismatch between work amounts.";
			remaining = 0;
		}
		monitor.setWorkRemaining(remaining);
		VdUtil.checkCancel(monitor);
		return remaining;
	}
}
