/*
 * Checks the tax period of a loaded data model and builds file names for saved tax files.
 * checkVersion compares the data model's period with the configured default year, shifted by the
 * end-of-liability flag and by whether last year's file is being imported. A mismatch throws an
 * OpenException that carries a message key and arguments. getFileName builds a name from the
 * taxpayer names and the period, plus a counter that belongs to this instance.
 */
package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.OpenException;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.envoi.Environment;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;

import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaxmeVdFilename extends TaxFileConfig {

	private static final String EMPTY_STRING = "";

	/**
	 * Starts at 1 and goes up by one on every getFileName call, without ever being reset, so names
	 * from one instance differ.
	 */
	private int countTaxfilename = 1;

	private static final Logger LOG = LoggerFactory.getLogger(TaxmeVdFilename.class);

	@Override
	public boolean checkVersion(Map<String, ModelItemDTO> dataModel) throws OpenException {
		return checkVersion(dataModel, false);
	}

	/**
	 * Any IllegalArgumentException raised while reading the data model or checking it is logged,
	 * and the method then returns false instead of throwing.
	 */
	public boolean checkVersion(Map<String, ModelItemDTO> dataModel, boolean previousYear) throws OpenException {
		try {
			// Check the actual year in data model
			final long actualYear = VdUtil.getRequiredModelValue(dataModel, Long.class, "Stammdaten.Declaration.PeriodeTaxation");
			// Check fin d'assujettissement in data model
			Boolean finAssujDataModel = VdUtil.getModelValue(dataModel, Boolean.class, "Stammdaten.Declaration.FinAssujettissement");
			if (finAssujDataModel == null) {
				finAssujDataModel = false;
			}

			final boolean finAssujSelected = ((VaudTaxWindow) TaxmeController.getInstance().getApp()).isFinAssujettissement();

			String errorMessageKey = null;
			Object[] errorMessageArgs = null;
			final VdCdApplicationConfig appConfig = (VdCdApplicationConfig) ApplicationConfig.getInstance();

			if (previousYear) {
				// An imported file that is already marked as end of liability is rejected, except
				// when debug is enabled outside production.
				if (finAssujDataModel) {
					// in development (debug), this is OK
					// in other environments there must be a clearing done before fetching the tax
					if (! TaxmeConfig.isDebugEnabled() || (Environment.getCurrentEnvironment() == Environment.PRODUCTION)) {
						errorMessageKey  = "error.tax.import.finAssuj";
						errorMessageArgs = new Object[] { actualYear };
					}
				} else {
					// Example: with default year N and end of liability selected in the window,
					// the expected year is (N+1)-1 = N, and otherwise N-1.
					final long expectedYear = appConfig.getEffectiveYear(finAssujSelected) - 1;
					if (expectedYear != actualYear) {
						errorMessageKey  = finAssujSelected ? "error.tax.import.year.finAssuj" : "error.tax.import.year";
						errorMessageArgs = new Object[] { expectedYear, actualYear };
					}
				}
			} else {
				// When a file is opened, the flag comes from the data model rather than the
				// window: with default year N, the expected year is N+1 if the flag is set,
				// otherwise N.
				final long expectedYear = appConfig.getEffectiveYear(finAssujDataModel);
				if (expectedYear != actualYear) {
					errorMessageKey  = finAssujDataModel ? "error.tax.open.finAssuj" : "error.tax.open.year";
					errorMessageArgs = new Object[] { expectedYear, actualYear };
				}
			}

			if (errorMessageKey != null) {
				// If an error occurred throw an exception, and show a corresponding message to the user
				final String errorMessageKeyFinal = errorMessageKey;
				final Object[] errorMessageArgsFinal = errorMessageArgs;

				// The anonymous subclass exposes the chosen key and arguments so the caller can
				// show a translated message.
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

			// Else if everything is right return true
			return true;
		} catch (IllegalArgumentException e) {
			LOG.error("Invalid tax file.", e);
			return false;
		}
	}


	@SuppressWarnings("rawtypes")
	@Override
	public String getFileName(Map datamodel) {
		StringBuilder buf = new StringBuilder();

		ModelItemDTO marieDTO = (ModelItemDTO) datamodel.get("Stammdaten.Marie");
		ModelItemDTO nomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Nom");
		ModelItemDTO prenomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Prenom");
		ModelItemDTO nomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Nom");
		ModelItemDTO prenomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Prenom");
		ModelItemDTO steuerjahrDTO = (ModelItemDTO) datamodel.get("Stammdaten.Declaration.PeriodeTaxation");

		String nomContribuable = (nomContribuableDTO != null && nomContribuableDTO.getValue() != null) ?
				(String) nomContribuableDTO.getValue() : EMPTY_STRING;
		String prenomContribuable = (prenomContribuableDTO != null && prenomContribuableDTO.getValue() != null) ?
				(String) prenomContribuableDTO.getValue() : EMPTY_STRING;
		String nomConjoint = (nomConjointDTO != null && nomConjointDTO.getValue() != null) ?
				(String) nomConjointDTO.getValue() : EMPTY_STRING;
		String prenomConjoint = (prenomConjointDTO != null && prenomConjointDTO.getValue() != null) ?
				(String) prenomConjointDTO.getValue() : EMPTY_STRING;

		String steuerjahr = (steuerjahrDTO != null && steuerjahrDTO.getValue() != null) ?
				String.valueOf(steuerjahrDTO.getValue()) : EMPTY_STRING;

		// For a married couple with surnames A and B the name starts "Fam_A-B"; if both surnames
		// are equal, it starts "Fam_" followed by the surname and "first name-spouse's first
		// name".
		if (marieDTO != null && Boolean.TRUE.equals(marieDTO.getValue())) {
			buf.append("Fam_");
			buf.append(nomContribuable);
			if (! nomConjoint.equals(nomContribuable)) {
				buf.append("-");
				buf.append(nomConjoint);
			} else {
				buf.append(prenomContribuable);
				buf.append("-");
				buf.append(prenomConjoint);
			}
		} else {
			buf.append(nomContribuable);
			buf.append(prenomContribuable);
		}

		// The name part is cut to 19 characters before the year, counter and extension are
		// appended, so those suffixes are never cut off.
		if (buf.length() > 19) {
			buf.delete(19, buf.length());
		}

		buf.append(steuerjahr);
		buf.append(countTaxfilename++);
		buf.append(getFileNameExtension());
		// Spaces are replaced only after truncation, so the 19-character limit counts them.
		return buf.toString().replace(' ', '_');
	}
}
