/*
 * Implements a button command that reads a value from the current session data model and passes
 * the button's command DMK, with that value appended, to SWT Program.launch, which opens it with
 * the operating system's default handler; init keeps no state, so execute needs no prior setup.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BrowserExecuterKursliste.
 * 
 */
public class BrowserExecuterKursliste implements ButtonCommand {

	/* Logger */
	private static final Logger LOG = LoggerFactory.getLogger(BrowserExecuterKursliste.class);

	/**
	 * Constructor for BrowserExecuterKursliste.
	 */
	public BrowserExecuterKursliste() {
		super();
	}

	/**
	 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#init(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
	 */
	@Override
	public void init(IButtonItem buttonDTO) {
		// nop
	}

	/**
	 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#execute(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
	 */
	@Override
	public void execute(IButtonItem buttonDTO) {
		// Any failure, such as a missing data model entry or a null value, is only logged and
		// never reaches the caller.
		try {
			String dmk = buttonDTO.getValueDmk();
			ModelItemDTO dto = TaxmeController.getInstance().getTmoCdSession().getDataModel().get(dmk);
			String numeroValeur = dto.getValue().toString();
			// Plain concatenation with no separator, so a command DMK "abc=" and a value 123
			// launch "abc=123".
			Program.launch(buttonDTO.getCommandDmk() + numeroValeur);
		} catch (Exception e) {
			LOG.error("Error launching button command:", e);
		}
	}

}
