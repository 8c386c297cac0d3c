/*
 * Opens a search page for a security number in the system's default handler. The button's command
 * key selects a data-model item, and that item's value and the configured tax year fill the
 * translated link template, which SWT's Program.launch then opens.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TitreGeTaxSearch implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(TitreGeTaxSearch.class);

	public void init(IButtonItem buttonDTO) {
		//NOP
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		// Any exception, including a null item or a null value, is only logged, so the user sees
		// no error and nothing opens.
		try {
			String dmk = buttonDTO.getCommandDmk();
			TaxmeController controller = TaxmeController.getInstance();
			ModelItemDTO dto = controller.getTmoCdSession().getDataModel().get(dmk);
			String numeroValeur = dto.getValue().toString();
			String url = Messages.translate("link.titres.rechercher", numeroValeur,
				String.valueOf(ApplicationConfig.getInstance().getJahr()));
			Program.launch(url);

		} catch (Exception e) {
			LOG.error("Error launching button command:", e);
		}
	}
}
