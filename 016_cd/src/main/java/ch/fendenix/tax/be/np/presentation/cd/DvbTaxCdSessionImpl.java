/*
 * Builds a CD session whose base class gets the model XML path and data resource from TaxmeConfig.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

public class DvbTaxCdSessionImpl extends AbstractDvbTaxCdSessionImpl {

	public DvbTaxCdSessionImpl() {
		// Both values are read from TaxmeConfig each time an instance is constructed.
		super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
	}

}
