/*
 * Checks that a tax data model belongs to the tax year the application expects, and builds a
 * default file name from the model. Both checks read the period from the
 * "Stammdaten.Declaration.PeriodeTaxation" item and compare it with the config's effective year,
 * which depends on a departure/death flag. The raw-map check takes that flag from the window and
 * answers only true or false. The two-argument check takes the flag from the window when importing
 * the previous year, and from the file itself when opening. On a mismatch it throws an
 * OpenException that carries a message key and the expected and actual years.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.OpenException;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;

import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check filename from file to import has correct tax year
 *
 */
public class TaxmeGeFilename extends TaxFileConfig {

	private static final Logger LOG = LoggerFactory.getLogger(TaxmeGeFilename.class);

	/**
	 * The period may arrive as a Long or as any value whose text parses as one. A missing, null or
	 * unparsable period leaves yearOfFileNbr null, so the result is false.
	 */
	@Override
	public boolean checkVersion(Map datamodel) throws OpenException {
		final boolean departDecesSelected = ((GeTaxWindow) TaxmeController.getInstance().getApp()).isDepartDeces();
		final Integer taxYear = ((GeCdApplicationConfig) ApplicationConfig.getInstance()).getEffectiveYear(departDecesSelected);

		Long yearOfFileNbr = null;
		ModelItemDTO yearOfFile = (ModelItemDTO) datamodel.get("Stammdaten.Declaration.PeriodeTaxation");

		if (yearOfFile != null) {
			Object value = yearOfFile.getValue();
			if (value != null) {
				if (value instanceof Long) {
					yearOfFileNbr = (Long) value;
				} else {
					try {
						yearOfFileNbr = Long.valueOf(value.toString());
					} catch (Exception e) {
						LOG.warn("tax year conversion failed", e);
						yearOfFileNbr = null;
					}
				}
			}
		}

		// Worked example: effective year 2023 and stored value "2023" parse to 2023L, which equals
		// Long.valueOf(2023), so the result is true. A null yearOfFileNbr never equals it.
		return (Long.valueOf(taxYear).equals(yearOfFileNbr));

	}

	/**
	 * Returns true only when the period matches the expected year. A mismatch throws instead of
	 * returning false. An IllegalArgumentException raised while reading the model is logged and
	 * gives false.
	 */
	@Override
	public boolean checkVersion(Map<String, ModelItemDTO> dataModel, boolean previousYear) throws OpenException {
		try {
			// A missing period is rejected before unboxing to long; only
			// IllegalArgumentException is caught below.
			final Long actualYearValue = DataModelUtil.<Long>getValue(dataModel, Long.class, "Stammdaten.Declaration.PeriodeTaxation");
			if (actualYearValue == null) {
				LOG.error("Invalid tax file: tax period missing.");
				return false;
			}
			final long actualYear = actualYearValue;
			Boolean departDecesDataModel = DataModelUtil.<Boolean>getValue(dataModel, Boolean.class, "Stammdaten.Declaration.DepartDeces");
			// With no flag in the file, the effective year is looked up as for an ordinary
			// declaration.
			if (departDecesDataModel == null) {
				// keine Todesfalldeclaration in der XML-Datei
				departDecesDataModel = false;
			}
			final boolean departDecesSelected = ((GeTaxWindow) TaxmeController.getInstance().getApp()).isDepartDeces();
			String errorMessageKey = null;
			Object[] errorMessageArgs = null;
			final GeCdApplicationConfig appConfig = (GeCdApplicationConfig) ApplicationConfig.getInstance();

			if (previousYear) {
				// Worked example: effective year 2023 with previousYear set gives an expected
				// 2022. A file for 2021 then fails with "error.tax.import.year" and args {2022,
				// 2021L}.
				final int expectedYear = appConfig.getEffectiveYear(departDecesSelected) - 1;
				if (expectedYear != actualYear) {
					if (departDecesSelected) {
						errorMessageKey = "error.tax.import.year.departDeces";
					} else {
						errorMessageKey = "error.tax.import.year";
					}
					errorMessageArgs = new Object[] { expectedYear, actualYear };
				}
			} else {
				// etwas öffnen
				final int expectedYear = appConfig.getEffectiveYear(departDecesDataModel);
				if (expectedYear != actualYear) {
					if (departDecesDataModel) {
						errorMessageKey = "error.tax.open.departDeces";
					} else {
						errorMessageKey = "error.open.unbekannt";
					}
					errorMessageArgs = new Object[] { expectedYear, actualYear };
				}
			}
			// The key and args are copied to final locals because they are reassigned above. An
			// anonymous class may only capture effectively final variables.
			if (errorMessageKey != null) {
				final String errorMessageKeyFinal = errorMessageKey;
				final Object[] errorMessageArgsFinal = errorMessageArgs;

				throw new OpenException("Tax file check failed.") {
					@Override
					@Nullable
					public String getMessageKey() {
						return errorMessageKeyFinal;
					}

					@Override
					@Nullable
					public Object[] getMessageArgs() {
						return errorMessageArgsFinal;
					}
				};
			}

		} catch (IllegalArgumentException e) {
			LOG.error("Invalid tax file.", e);
			return false;
		}

        return true;
	}

	/**
	 * Missing items or null values become empty strings. The name is an optional "Fam_" prefix
	 * plus surname and first name, cut to 20 characters including the prefix, then the year, with
	 * spaces turned into underscores.
	 */
	public String getFileName(Map datamodel) {
		final ModelItemDTO coupleDTO = (ModelItemDTO) datamodel.get("Stammdaten.Couple");
		final ModelItemDTO nomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Nom");
		final ModelItemDTO prenomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Prenom");
		final ModelItemDTO steuerjahrDTO = (ModelItemDTO) datamodel.get("Stammdaten.Declaration.PeriodeTaxation");

		final String nomContribuable = (nomContribuableDTO != null && nomContribuableDTO.getValue() != null) ? (String) nomContribuableDTO.getValue() : "";
		final String prenomContribuable = (prenomContribuableDTO != null && prenomContribuableDTO.getValue() != null) ? (String) prenomContribuableDTO.getValue() : "";
		final String steuerjahr = (steuerjahrDTO != null && steuerjahrDTO.getValue() != null) ? String.valueOf(steuerjahrDTO.getValue()) : "";

		// either Fam_ followed by the names or just the names will be used at beginning of filename
		String filename;
		// Only a value equal to Boolean.TRUE counts as a couple. A null or non-Boolean value
		// leaves the prefix off.
		if (coupleDTO != null && Boolean.TRUE.equals(coupleDTO.getValue())) {
			filename = "Fam_" + nomContribuable.concat(prenomContribuable);
		} else {
			filename = nomContribuable.concat(prenomContribuable);
		}
		// limit name to 20 chars, if longer, shorten
		if (filename.length() > 20) {
			filename = filename.substring(0, 20);
		}
		// name (20 chars) is then followed by the tax year
		filename = filename.concat(steuerjahr).replace(' ', '_');
		return filename;
	}

}
