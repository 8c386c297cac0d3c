/*
 * Builds a file name from the taxpayer's surname and first name read from the data model map,
 * prefixes Fam_ for couples, cuts it to 20 characters, then appends the tax period and turns
 * spaces into underscores.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.util.DefaultTaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 *
 * Konvention Dateinamen:
 * Struktur:
 * 1. Name
 * 2. Vorname
 * 3. Jahr
 * Wenn es sich um eine Familie handelt, wird das Prefix Fam_ vorangestellt.
 *
 */
public class TaxmeGeFilename extends DefaultTaxFileConfig {

	/**
	 * Missing entries or null values become empty strings, so an empty map yields an empty name.
	 */
	@Override
	public String getFileName(Map datamodel) {
		String filename = ""; //$NON-NLS-1$

		ModelItemDTO coupleDTO = (ModelItemDTO) datamodel.get("Stammdaten.Couple"); //$NON-NLS-1$
		ModelItemDTO nomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Nom"); //$NON-NLS-1$
		ModelItemDTO prenomContribuableDTO = (ModelItemDTO) datamodel.get("Stammdaten.Contribuable.Prenom"); //$NON-NLS-1$
		ModelItemDTO nomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Nom"); //$NON-NLS-1$
		ModelItemDTO prenomConjointDTO = (ModelItemDTO) datamodel.get("Stammdaten.Conjoint.Prenom"); //$NON-NLS-1$
		ModelItemDTO steuerjahrDTO = (ModelItemDTO) datamodel.get("Stammdaten.Declaration.PeriodeTaxation"); //$NON-NLS-1$

		// Name values are cast to String, so a non-String value throws ClassCastException; the tax
		// period below accepts any type via String.valueOf.
		String nomContribuable = (nomContribuableDTO == null || nomContribuableDTO.getValue() == null) ? "" : (String) nomContribuableDTO.getValue(); //$NON-NLS-1$
		String prenomContribuable = (prenomContribuableDTO == null || prenomContribuableDTO.getValue() == null) ? "" : (String) prenomContribuableDTO.getValue(); //$NON-NLS-1$
		String nomConjoint = (nomConjointDTO == null || nomConjointDTO.getValue() == null) ? "" : (String) nomConjointDTO.getValue(); //$NON-NLS-1$
		String prenomConjoint = (prenomConjointDTO == null || prenomConjointDTO.getValue() == null) ? "" : (String) prenomConjointDTO.getValue(); //$NON-NLS-1$
		String steuerjahr = (steuerjahrDTO == null || steuerjahrDTO.getValue() == null) ? "" : String.valueOf(steuerjahrDTO.getValue()); //$NON-NLS-1$

		// Only a value equal to Boolean.TRUE marks a couple; a null entry, null value or other
		// type takes the single branch.
		if (coupleDTO != null && Boolean.TRUE.equals(coupleDTO.getValue())) {
			filename = new StringBuffer().append("Fam_").append(nomContribuable).append(prenomContribuable).toString(); //$NON-NLS-1$
		} else {
			filename = new StringBuffer().append(nomContribuable).append(prenomContribuable).toString(); //$NON-NLS-1$
		}
		// Namen auf 20 Zeichen kürzen
		if (filename.length() > 20) {
			// The limit includes the Fam_ prefix, e.g. 4 + 22 name characters = 26 keeps 20; the
			// period is appended afterwards and never cut.
			filename = filename.substring(0, 20);
		}

		// Leerzeichen durch '_' ersetzen
		filename= new StringBuffer().append(filename).append(steuerjahr).toString().replace(' ', '_');

		return filename;
	}
}
