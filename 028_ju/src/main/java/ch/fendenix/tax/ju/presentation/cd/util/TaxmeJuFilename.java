/*
 * Supplies the tax-file rules for the CD side. It accepts a data model only when its taxation
 * period matches the year from the application configuration. It also derives a default file name
 * from the taxpayer's surname, first name and taxation period. Both methods read ModelItemDTO
 * values from the map by fixed key.
 */
package ch.fendenix.tax.ju.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Taxme tax file configuration for the CD.
 *
 */
public class TaxmeJuFilename extends TaxFileConfig {
	/**
	 * Read once at class initialisation, so the application configuration must be available before
	 * this class is first used.
	 */
	private static final Long TAX_YEAR_EXPECTED = Long.valueOf(ApplicationConfig.getInstance().getJahr());

	private static final Logger LOG = LoggerFactory.getLogger(TaxmeJuFilename.class);



	@Override
	public boolean checkVersion(Map dataModel) {
		// Null stands for "no usable year", which a primitive long cannot express; it makes the
		// final check fail.
		Long taxYear = null; // Must not be primitive type!
		final ModelItemDTO taxYearItem = (ModelItemDTO) dataModel.get("Stammdaten.Declaration.PeriodeTaxation");
		if (taxYearItem != null) {
			final Object value = taxYearItem.getValue();
			if (value != null) {
				if (value instanceof Long)
					taxYear = (Long) value;
				else
					try {
						// Non-Long values such as an Integer or a numeric String are parsed from
						// their text; a value like " 12" throws, is logged and is treated as
						// missing.
						taxYear = Long.valueOf(value.toString());
					}
					catch (Exception e) {
						LOG.warn("tax year conversion failed", e);
						taxYear = null;
					}
			}
		}
		// Long.equals also compares types, which is why the value is normalised to Long first.
		return taxYear != null && TAX_YEAR_EXPECTED.equals(taxYear);
	}

	@Override
	public String getFileName(Map datamodel) {
		final ModelItemDTO nomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Monsieur.Nom");
		final ModelItemDTO prenomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Monsieur.Prenom");
		final ModelItemDTO steuerjahrDTO = (ModelItemDTO) datamodel.get("Stammdaten.Declaration.PeriodeTaxation");

		// A missing item or value becomes an empty string, so with nothing set the result is "__".
		final String nomContribuable = (nomContribuableDTO != null && nomContribuableDTO.getValue() != null) ? (String)nomContribuableDTO.getValue() : "";
		final String prenomContribuable = (prenomContribuableDTO != null && prenomContribuableDTO.getValue() != null) ? (String)prenomContribuableDTO.getValue() : "";
		final String steuerjahr = (steuerjahrDTO != null && steuerjahrDTO.getValue() != null) ? String.valueOf(steuerjahrDTO.getValue()) : "";
		String filename = nomContribuable + '_' + prenomContribuable;
		// Only the name part is capped. For example, a 15-character surname and a 10-character
		// first name give 26 characters, cut to 20, before the period and '_' are prepended.
		if (filename.length() > 20)
			filename = filename.substring(0, 20);
		filename = steuerjahr + '_' + filename;
		// Spaces anywhere, including in the period text, become underscores.
		final String pdfDefaultName = filename.replace(' ', '_');
		return pdfDefaultName;
	}
}
