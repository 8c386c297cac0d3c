/*
 * Renders the forms of a print request into an output stream as a JFace progress runnable. run
 * opens a task sized by the number of form keys, and a listener attached to the request advances
 * the monitor by one per rendered form. It passes cancellation on as a thread interrupt. Rendering
 * failures leave run as InvocationTargetException, the checked wrapper a progress dialog expects.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PrintJob implements IRunnableWithProgress {

	private final PrintRequest printRequest;
	private final OutputStream outputStream;

	public PrintJob(PrintRequest printRequest, OutputStream outputStream) {
		if (printRequest == null) {
			throw new NullPointerException("Print request cannot be null.");
		}

		if (outputStream == null) {
			throw new NullPointerException("Output stream cannot be null.");
		}

		this.printRequest = printRequest;
		this.outputStream = outputStream;
	}

	@Override
	public void run(final IProgressMonitor mon) throws InvocationTargetException, InterruptedException {
		// One unit per form key, so three keys give a total of 3 that the listener below fills one
		// step at a time.
		mon.beginTask(Messages.configurableTranslate("message.print.forms"), printRequest.getFormKeys().size());

		ProgressListener listener = new ProgressListener() {

			@Override
			public void formRendered(int form) {
				mon.worked(1);
				// Cancelling only sets the interrupt flag on the rendering thread and throws
				// nothing here, so stopping relies on code that checks that flag.
				if (mon.isCanceled()) {
					Thread.currentThread().interrupt();
				}
			}
		};

		TaxmeController ctrl = TaxmeController.getInstance();
		try {
			PrintUtil.print(ctrl.getTmoCdSession(), printRequest.withProgressListener(listener), outputStream);

		} catch (FormRendererException e) {
			// IRunnableWithProgress.run may only throw InvocationTargetException or
			// InterruptedException, so the renderer failure is wrapped and the caller unwraps it.
			throw new InvocationTargetException(e);
		}

		// Skipped when rendering throws, so done() runs only after a complete print.
		mon.done();
	}

}
