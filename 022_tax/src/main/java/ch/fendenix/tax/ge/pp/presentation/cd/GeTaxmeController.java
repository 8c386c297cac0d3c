package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

/**
 * Controller of the GE PP application: works on a {@link GeDvbTaxCdSession}, the session that
 * keeps the attachments (justificatifs) inside the tax file.
 */
public class GeTaxmeController extends TaxmeController {

	/**
	 * Every new or opened declaration gets a GeDvbTaxCdSession, so the GE session is the one that
	 * holds the attachments.
	 */
	@Override
	protected AbstractDvbTaxCdSessionImpl createTmoCdSession() {
		return new GeDvbTaxCdSession();
	}
}
