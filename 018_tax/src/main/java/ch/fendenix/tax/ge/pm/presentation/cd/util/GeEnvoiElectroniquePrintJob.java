/*
 * Renders the user's printable forms as one document into a caller-supplied stream, as a JFace
 * runnable with progress. run first calls init, which builds a fresh PrintRequest from the
 * session's top-level navigation items and fetches the page background. It then configures the
 * renderer with that background and the timestamp and prints through PrintUtil. When a monitor is
 * given, it advances one unit per rendered form. The job closes the stream after every run,
 * whether printing succeeds or fails.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GeEnvoiElectroniquePrintJob implements IRunnableWithProgress {

	/**
	 * Items whose form has one of these names are left out of the print.
	 */
	private static final String BARCODE_FORM = "Barcode";
	private static final String BARCODE_AF_FORM = "Barcode_af";

	/**
	 * Rebuilt by init at the start of each run.
	 */
	private PrintRequest printRequest;
	private ExpertDisplayInfoDTO background;
	private final long timestamp;
	private final OutputStream output;

	/**
	 * Rejects a null stream immediately rather than failing later in run.
	 */
	public GeEnvoiElectroniquePrintJob(long timestamp, OutputStream output) {
		if (output == null) {
			throw new NullPointerException("output cannot be null");
		}
		this.timestamp = timestamp;
		this.output = output;
	}

	/**
	 * Only leaf items, those with null sub-items, add their access key. A parent contributes only
	 * through its descendants, and an empty sub-item list adds nothing.
	 */
	private static void addItemsRecursive(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, PrintRequest printRequest) {
		if (navigationDTO.getSubItems() != null) {
			for (ExpertDisplayInfoDTO.NavigationDTO childDTO : navigationDTO.getSubItems()) {
				addItemsRecursive(childDTO, printRequest);
			}
		} else {
			printRequest.withExpertKeys(navigationDTO.getAccessKey());
		}
	}

	private void init() {
		printRequest = PrintUtilCD.newPrintRequest();
		TaxmeController ctrl = TaxmeController.getInstance();

		// Each loop step skips unsuitable items and adds the remaining ones to the print request.
		final List<ExpertDisplayInfoDTO.NavigationDTO> navigationsDTO = ctrl.getTmoCdSession().getExpertNavigationItems();
		for (final ExpertDisplayInfoDTO.NavigationDTO navigationDTO : navigationsDTO) {

			// Only items in the OK or WARNING state are printed.
			if (navigationDTO.getState() != ModelItemDTO.STATE_OK && navigationDTO.getState() != ModelItemDTO.STATE_WARNING) {
				continue;
			}

			if (navigationDTO.getPrintState() == ModelItemDTO.STATE_DISABLED) {
				continue;
			}

			final String formName = navigationDTO.getFormName();
			if (formName.equals(BARCODE_FORM) || formName.equals(BARCODE_AF_FORM)) {
				continue;
			}

			addItemsRecursive(navigationDTO, printRequest);
		}

		// "wizardprintbackground" in MODE_PRINT is used as the background on every printed page.
		background = ctrl.getExpertDisplayInfoDTO("wizardprintbackground", ExpertDisplayInfoDTO.MODE_PRINT);
	}

	@Override
	public void run(final IProgressMonitor mon) throws InvocationTargetException, InterruptedException {
		init();

		if (mon != null) {
			// The total work is the request's form-key count, matching the one unit the listener
			// adds per rendered form.
			mon.beginTask(Messages.translate("label.dialog.envoi.task.generationarchive.declaration"), printRequest
					.getFormKeys().size());
		}
		final TaxmeController ctrl = TaxmeController.getInstance();
		final ProgressListener progressListener;
		if (mon != null) {
			progressListener = new ProgressListener() {
				@Override
				public void formRendered(int form) {
					mon.worked(1);
				}
			};
		} else {
			// Without a monitor, the request gets no progress listener.
			progressListener = null;
		}

		try {
			FormRendererConfiguration configuration =
					GeCdApplicationConfig.newPrintConfiguration()
							.withWizardBackground(background)
							.withTimestamp(timestamp);

			printRequest
					.withConfiguration(configuration)
					.withProgressListener(progressListener);
			PrintUtil.print(ctrl.getTmoCdSession(), printRequest, output, false);
		} catch (final FormRendererException e) {
			// Renderer failures reach the caller wrapped in the exception type the runnable
			// contract allows.
			throw new InvocationTargetException(e, "Error printing forms");
		} finally {
			// Runs on success and on failure, so the stream cannot be reused for a second run.
			IOUtils.closeQuietly(output);
		}
	}
}
