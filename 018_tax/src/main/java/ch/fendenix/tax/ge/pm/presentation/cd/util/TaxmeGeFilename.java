/*
 * Checks whether an opened tax file belongs to the application's year. checkVersion reads the year
 * from the first of four period keys present in the data model and converts it with
 * extractTaxYear. If no year results, it writes the application year into the session under the SA
 * or AF declaration key and accepts the file. Otherwise the file is accepted only when the two
 * years are equal.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxmeGeFilename extends TaxFileConfig {

	private static final Logger LOG = LoggerFactory.getLogger(TaxmeGeFilename.class);

	private static final String WARN_TAX_YEAR_CONVERSION_FAILED = "tax year conversion failed";
	private static final String TAX_YEAR_KEY = "Declaration.PeriodeTaxation";
	private static final String TAX_YEAR_KEY_AF = "Declaration_af.PeriodeTaxation";
	private static final String TAX_YEAR_KEY_PROVISON_SA = "ProvisionSA.PeriodeTaxation";
	private static final String TAX_YEAR_KEY_PROVISON_AF = "ProvisionAF.PeriodeTaxation";

	private static final String SELECTION_SA = "Selection.SA";

	@Override
	public boolean checkVersion(Map<String, ModelItemDTO> dataModel) {
		// The configured year is boxed as a Long so equals can compare it with the extracted
		// value.
		Long currentYear = (long) ApplicationConfig.getInstance().getJahr();
		Long taxYear = null;
		ModelItemDTO taxYearItem = dataModel.get(TAX_YEAR_KEY);
		ModelItemDTO taxYearItemAF = dataModel.get(TAX_YEAR_KEY_AF);
		ModelItemDTO taxYearItemProvisionSA = dataModel.get(TAX_YEAR_KEY_PROVISON_SA);
		ModelItemDTO taxYearItemProvisionAF = dataModel.get(TAX_YEAR_KEY_PROVISON_AF);
		// Keys are tried in this order, and only the first present item is used. If its value is
		// null or does not parse, the remaining keys are not tried.
		if (taxYearItem != null) {
			taxYear = extractTaxYear(taxYearItem);
		} else if (taxYearItemAF != null) {
			taxYear = extractTaxYear(taxYearItemAF);
		} else if (taxYearItemProvisionSA != null) {
			taxYear = extractTaxYear(taxYearItemProvisionSA);
		} else if (taxYearItemProvisionAF != null) {
			taxYear = extractTaxYear(taxYearItemProvisionAF);
		}

		/*
		Wenn das Taxjahr nicht verfuegbar ist, so wird das Jahr der aktuellen
		Applikation eingetragen.
		 */
		if (taxYear == null) {
			ModelItemDTO selectionSAItem = dataModel.get(SELECTION_SA);
			String taxYearDMK;
			// Only a Boolean TRUE selection picks the SA key; a missing item or any other value
			// picks the AF key.
			if (selectionSAItem != null && Boolean.TRUE.equals(selectionSAItem.getValue())) {
				//Steuererklärung (Deklaration = SA)
				taxYearDMK = TAX_YEAR_KEY;
			} else {
				//Steuererklärung (Deklaration = AF)
				taxYearDMK = TAX_YEAR_KEY_AF;
			}
			ModelItemDTO item = new ModelItemDTO(currentYear);
			item.setTouched();
			TaxmeController.getInstance().getTmoCdSession().update(Collections.singletonMap(taxYearDMK, item), false);

			// The file is still accepted after this default year is written.
			LOG.error("Failed to retrieve current tax year in opened tax file, assuming default: " + currentYear);
			return true;
		}
		return currentYear.equals(taxYear);
	}

	/**
	 * A Long value is used as is, and any other value is parsed from its toString. For example,
	 * the String "42" becomes 42L. A null value or a failed parse yields null, which sends
	 * checkVersion into its default-year branch.
	 */
	private Long extractTaxYear(ModelItemDTO taxYearItem) {
		Long taxYear = null;
		Object value = taxYearItem.getValue();
		if (value == null) {
			return null;
		}
		if (value instanceof Long) {
			taxYear = (Long) value;
		} else {
			try {
				taxYear = Long.valueOf(value.toString());
			} catch (Exception e) {
				LOG.warn(WARN_TAX_YEAR_CONVERSION_FAILED, e);
				return null;
			}
		}
		return taxYear;
	}

}
