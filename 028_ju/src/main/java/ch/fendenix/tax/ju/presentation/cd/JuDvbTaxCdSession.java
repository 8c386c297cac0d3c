/*
 * Builds the JU CD session from the model path "path.model.xml" and the data resource in
 * TaxmeConfig, so both must be set before construction.
 */
package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

public class JuDvbTaxCdSession extends AbstractDvbTaxCdSessionImpl {

	public JuDvbTaxCdSession() {
		super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
	}

}
