/*
 * Reads two entries from a tax data model map keyed by field path. The
 * Stammdaten.ZpvDossiertraeger value, as text, becomes the autosave prefix. checkVersion passes
 * only when the Stammdaten.Steuerjahr value equals the configured tax year. A null map or a
 * missing value yields null or false.
 */
package ch.fendenix.tax.be.np.presentation.cd.util;

import ch.fendenix.tax.be.np.presentation.common.imports.BeTaxFileImporter;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.DefaultTaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.apache.log4j.Logger;

public class BeTaxFileConfig extends DefaultTaxFileConfig {

	private static final Logger log = Logger.getLogger(BeTaxFileImporter.class);

	private static final String TAX_YEAR_KEY = "Stammdaten.Steuerjahr";
	private static final Long TAX_YEAR_EXPECTED = Long.valueOf(TaxmeConfig.getSteuerjahr());
	@Override
	public String getAutosavePrefix(Map dataModel) {
		if (dataModel == null) {
			return null;
		}
		ModelItemDTO modelItemDto = (ModelItemDTO) dataModel.get("Stammdaten.ZpvDossiertraeger");
		if (modelItemDto != null && modelItemDto.getValue() != null) {
			return modelItemDto.getValue()
				.toString();
		}
		return null;
	}

	@Override
	public boolean checkVersion(Map dataModel) {
		if (dataModel == null) {
			return false;
		}
		Long taxYear = null;
		ModelItemDTO taxYearItem = (ModelItemDTO)dataModel.get(TAX_YEAR_KEY);
		if(taxYearItem != null){
			Object value = taxYearItem.getValue();
			if (value != null) {
				if(value instanceof Long){
					taxYear =(Long) value;
				} else
				{
					try {
						// Non-Long values are parsed from their text: a String "7" or an Integer 7
						// becomes 7L, while "7.0" throws, is logged and counts as no year.
						taxYear = Long.valueOf(value.toString());
					} catch (Exception e) {
						log.warn("tax year conversion failed", e);
						taxYear = null;
					}
				}
			}
		}
		if (taxYear == null) {
			return false;
		}
		// Long.equals compares values, so an equal year read from any value type still matches.
		return TAX_YEAR_EXPECTED.equals(taxYear);
	}
}
