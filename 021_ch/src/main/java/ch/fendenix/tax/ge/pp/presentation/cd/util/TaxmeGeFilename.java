/*
 * Validates that a loaded data model belongs to a supported tax year and builds a default file
 * name from taxpayer data. Both methods read values out of the data model map by fixed keys
 * holding ModelItemDTO entries, treating missing items or null values as absent.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.util.DefaultTaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.apache.log4j.Logger;

public class TaxmeGeFilename extends DefaultTaxFileConfig {

	/**
	 * DMK-Schluessel fuer das Steuerjahr.
	 */
	private static final String TAX_YEAR_KEY = "Stammdaten.Declaration.PeriodeTaxation";

	private static final Logger log = Logger.getLogger(TaxmeGeFilename.class);

	private static final Long TAX_YEAR_EXPECTED = new Long(2008);

	private static final Long TAX_YEAR_2007 = new Long(2007);
	
	/**
	 * Reads the tax year as a Long, either directly or by parsing its text; a missing item, a null
	 * value or a parse failure returns false, and a failure is logged as a warning.
	 */
	public boolean checkVersion(Map dataModel) {
		// nach der Versionstruktur fragen und einen Korrektheitscheck machen!
		Long taxYear = null;
		ModelItemDTO taxYearItem = (ModelItemDTO) dataModel.get(TAX_YEAR_KEY);
		ModelItemDTO communeGenevoisItem = (ModelItemDTO) dataModel.get("Stammdaten.isCommuneDeTaxationGenevois");
		if (taxYearItem != null) {
			Object value = taxYearItem.getValue();
			if (value != null) {
				if (value instanceof Long) {
					taxYear = (Long) value;
				} else {
					try {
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
		// A 2007 model is accepted only if the commune item is present at all, whatever its value;
		// any other year must be exactly 2008.
		if (TAX_YEAR_2007.equals(taxYear)) {
			// for 2007 decls we'd need the communeDeTaxationGenevois option
			return communeGenevoisItem != null;
		}
		else {
			return TAX_YEAR_EXPECTED.equals(taxYear);
		}
	}

	/**
	 * The name values must be Strings, while the year is converted with String.valueOf, so a Long
	 * 2008 gives "2008"; missing items become empty strings.
	 */
	public String getFileName(Map datamodel) {
		String filename = "";
		ModelItemDTO coupleDTO = (ModelItemDTO) datamodel.get("Stammdaten.Couple");
		ModelItemDTO nomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Nom");
		ModelItemDTO prenomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Prenom");
		ModelItemDTO nomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Nom");
		ModelItemDTO prenomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Prenom");
		ModelItemDTO steuerjahrDTO = (ModelItemDTO) datamodel.get(TAX_YEAR_KEY);

		String nomContribuable =
			(nomContribuableDTO != null && nomContribuableDTO.getValue() != null)
				? (String) nomContribuableDTO.getValue()
				: "";
		String prenomContribuable =
			(prenomContribuableDTO != null && prenomContribuableDTO.getValue() != null)
				? (String) prenomContribuableDTO.getValue()
				: "";
		String nomConjoint =
			(nomConjointDTO != null && nomConjointDTO.getValue() != null)
				? (String) nomConjointDTO.getValue()
				: "";
		String prenomConjoint =
			(prenomConjointDTO != null && prenomConjointDTO.getValue() != null)
				? (String) prenomConjointDTO.getValue()
				: "";
		String steuerjahr =
			(steuerjahrDTO != null && steuerjahrDTO.getValue() != null)
				? String.valueOf(steuerjahrDTO.getValue())
				: "";

		// The "Fam_" prefix is used only when the couple item holds Boolean.TRUE; a missing item
		// or false gives the plain form.
		if (coupleDTO != null && Boolean.TRUE.equals(coupleDTO.getValue())) {
			filename =
				new StringBuffer().append("Fam_").append(nomContribuable).append(prenomContribuable).toString();
		} else {
			filename = new StringBuffer().append(nomContribuable).append(prenomContribuable).toString();
		}

		// The 20-character limit includes the "Fam_" prefix, which leaves 16 characters for the
		// names: prefix plus a 12-character last name and a 10-character first name is 26
		// characters, cut to 20.
		if (filename.length() > 20) {
			filename = filename.substring(0, 20);
		}
		// The year is appended after truncation, so it is never cut off, and spaces are replaced
		// with underscores only after that.
		filename = new StringBuffer().append(filename).append(steuerjahr).toString().replace(' ', '_');

		return filename;
	}
}
