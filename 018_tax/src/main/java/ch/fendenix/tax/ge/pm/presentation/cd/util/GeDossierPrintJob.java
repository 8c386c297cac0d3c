package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Job used to render and print a whole dossier
 *
 */
public class GeDossierPrintJob implements IRunnableWithProgress
{

	private List<ExpertDisplayInfoDTO> validExpertDisplayInfos;

	private ExpertDisplayInfoDTO background;

	private static final Logger LOG = Logger.getLogger(GeDossierPrintJob.class);

	private final OutputStream output;

	/**
	 * @param output the stream the printout is written to; closed when the job ends
	 */
	public GeDossierPrintJob(OutputStream output) {
		this.output = output;
	}

	/**
	 * Walks the navigation tree depth-first and adds only leaves, so a node with sub-items
	 * contributes its descendants but never itself; the order of the list follows the tree order.
	 * An empty sub-item list adds nothing.
	 */
	private static void addItemsRecursive(ExpertDisplayInfoDTO.NavigationDTO navigationDTO,
		List<ExpertDisplayInfoDTO> items )
	{
		if (navigationDTO.getSubItems() != null)
		{
			for (ExpertDisplayInfoDTO.NavigationDTO childDTO : navigationDTO.getSubItems())
			{
				addItemsRecursive(childDTO, items);
			}
		}
		else
		{
			items.add(TaxmeController.getInstance().getExpertDisplayInfoDTO(navigationDTO.getAccessKey(), 2));
		}
	}

	private void init()
	{
		validExpertDisplayInfos = new ArrayList<ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO>();

		List<ExpertDisplayInfoDTO.NavigationDTO> navigationsDTO =
			TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();

		// iterate over all top level items and check if they have to be printed.
		// If we want to print the item also recursive over its children.
		for (ExpertDisplayInfoDTO.NavigationDTO navigationDTO : navigationsDTO)
		{
			// Top-level items qualify only in state 1 or 2, with a print state other than 12 and
			// the full-printout flag set; children of a qualifying item are not filtered again.
			if ((navigationDTO.getState()
					   == 1 || navigationDTO.getState()
					   == 2) && navigationDTO.getPrintState()
				!= 12 && navigationDTO.isPrintGesamtausdruck())
			{
				addItemsRecursive(navigationDTO, validExpertDisplayInfos);
			}
		}

		background = TaxmeController.getInstance().getExpertDisplayInfoDTO("wizardprintbackground", 2);
	}

	@Override
	public void run(IProgressMonitor mon) throws InvocationTargetException, InterruptedException
	{
		init();
		// Cancellation is checked only once, after collecting; returning here skips the finally
		// below, so the output stream stays open and done() is not called.
		if (mon.isCanceled())
		{
			return;
		}

		TaxmeController ctrl = TaxmeController.getInstance();
		try
		{

			PrintUtil.printDirect(validExpertDisplayInfos,
				false,
				output,
				ctrl.getLocalisationHelper(),
				ctrl.getImageSource(),
				null,
				background);
		}
		catch (FormRendererException e)
		{
			// Render errors are logged and rethrown, so the caller sees the failure.
			LOG.error("Error printing forms", e);
			throw new InvocationTargetException(e);

		}
		finally
		{
			IOUtils.closeQuietly(output);
		}
		mon.done();
	}
}
