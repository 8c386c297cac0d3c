/*
 * Filters and adjusts items when an older tax file is imported into the current model, on top of
 * the common TaxFileImporter. importOldModelItems first requires the old file's
 * Stammdaten.Declaration.PeriodeTaxation to equal the configured getVorjahr() year, and only then
 * hands over to the inherited import. Each item passed to storeInNewModel is first filtered:
 * closed securities, life insurances maturing the next year and sold buildings are dropped. The
 * remaining items have their construction year, marriage and change fields rewritten before they
 * are stored. All lookups read the old data model from the shared ImportContext, using static key
 * maps built once at class load.
 */
package ch.fendenix.tax.ju.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JuTaxFileImporter extends TaxFileImporter {
	private static final Logger LOG = LoggerFactory.getLogger(JuTaxFileImporter.class);

	/**
	 * Read once when the class loads, so a later configuration change is not seen by this
	 * importer.
	 */
	private static final Long TAX_YEAR_EXPECTED = (long) ApplicationConfig.getInstance().getVorjahr();

	/**
	 * A sale flag counts as sold whenever it is a Boolean that differs from this FALSE.
	 */
	private static final Boolean IMMEUBLE_NON_VENDU = Boolean.FALSE;

	private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";

	/**
	 * Each map goes from a logical row prefix (the key after EngineUtil.removeTableIndices) to the
	 * logical key of the field whose old value decides about that row. That field key is merged
	 * with the concrete key by EngineUtil.mergeModelKey before the lookup.
	 */
	private static final Map<String, String> TITRES_DATE_CLOTURE;
	private static final Map<String, String> ASSURANCE_VIE_ECHUE;
	private static final Map<String, String> IMMEUBLE_VENDU;
	private static final Map<String, String> IMMEUBLE_AGE;

	static {
		final Map<String, String> wsVerfall = new HashMap<>();
		wsVerfall.put("Wertschriften.Konti.Konti", "Wertschriften.Konti.Konti.DatumAufloesung");
		// Shares are judged by their year-end count rather than a date, which is why
		// dontImportOldTitres also handles numeric values.
		wsVerfall.put("Wertschriften.Aktien.Aktien", "Wertschriften.Aktien.Aktien.AnzahlEndeJahr");
		wsVerfall.put("Wertschriften.Obligationen.Obligationen", "Wertschriften.Obligationen.Obligationen.DatumVerfall");
		wsVerfall.put("Wertschriften.Darlehen.Darlehen", "Wertschriften.Darlehen.Darlehen.DatumVerfall");
		wsVerfall.put("Wertschriften.Diverse.Diverse", "Wertschriften.Diverse.Diverse.DatumVerfall");
		TITRES_DATE_CLOTURE = Collections.unmodifiableMap(wsVerfall);
	}

	static {
		final Map<String, String> assurancesEchues = new HashMap<>();
		assurancesEchues.put("Vermoegen.Lebensversicherungen.Lebensversicherungen", "Vermoegen.Lebensversicherungen.Lebensversicherungen.Ablaufjahr");
		ASSURANCE_VIE_ECHUE = Collections.unmodifiableMap(assurancesEchues);
	}

	static {
		final Map<String, String> immeubleVendu = new HashMap<>();
		immeubleVendu.put("Liegenschaft.Immeubles.TableImmeubles", "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.QuestionVenteImmeuble");
		IMMEUBLE_VENDU = Collections.unmodifiableMap(immeubleVendu);
	}

	static {
		final Map<String, String> immeubleAge = new HashMap<>();
		// Key and field are the same, so the value that decides is the construction year item
		// itself.
		immeubleAge.put("Liegenschaft.Immeubles.TableImmeubles.DonneesRef.AnneeConstruction",
			  "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.AnneeConstruction");
		IMMEUBLE_AGE = Collections.unmodifiableMap(immeubleAge);
	}

	public JuTaxFileImporter(final ImportContext ctx) {
		super(ctx);
	}

	@Override
	protected void importOldModelItems() throws ImportException {

		// on vérifie que l'année fiscale du formulaire est correcte
		Long taxYear = null;
		// Long values are taken as they are; any other type is parsed from its text, and a parse
		// failure leaves the year null.
		final ModelItemDTO taxYearItem = getImportContext().getOldDataModel().get("Stammdaten.Declaration.PeriodeTaxation");
		if (taxYearItem != null) {
			final Object value = taxYearItem.getValue();
			if (value != null) {
				if (value instanceof Long) {
					taxYear = (Long) value;
				} else {
					try {
						taxYear = Long.valueOf(value.toString());
					} catch (Exception e) {
						LOG.warn("tax year conversion failed", e);
						taxYear = null;
					}
				}
			}
		}

		// A missing, null or unparsable year is null here and fails the comparison, so the whole
		// import aborts before the inherited import runs.
		if (!TAX_YEAR_EXPECTED.equals(taxYear)) {
			throw new ImportException(TAX_YEAR_ERROR_CODE);
		}

		super.importOldModelItems();
	}

	@Override
	protected void storeInNewModel(final String key, ModelItemDTO value) throws ImportException {

		final String logicModelKey = EngineUtil.removeTableIndices(key);

		// Any filter returning true ends the method without calling the inherited store, so the
		// item is left out of the new model. The filters are checked left to right and stop at the
		// first hit.
		if (dontImportOldTitres(key, logicModelKey)
			|| dontImportCurrentAssuranceVie(key, logicModelKey)
			|| dontImportSoldImmeubles(key, logicModelKey)) {
			return;
		}

		//sur le formulaire jura l'âge de l'immeuble est l'anne de construction
		value = incrementAgeImmeuble(key, value, logicModelKey);

		// These rewrites run only after filtering, and each one matches a single exact key; the
		// last transformed value is what gets stored.
		value = determineEtatCivil(key, value);

		value = changementMonsieur(key, value);
		value = changementMadame(key, value);

		super.storeInNewModel(key, value);
	}

	private ModelItemDTO changementMadame(String key, ModelItemDTO value) {
		// Whenever the old model holds this key, the imported answer is reset to FALSE; if the key
		// is absent, the value passes unchanged.
		if (key.equals("Stammdaten.Madame.ChangementOuiNon")) {
			final ModelItemDTO mi = getImportContext().getOldDataModel().get(key);
			if (mi != null) {
				value = value.clone(Boolean.FALSE);
			}
		}
		return value;
	}

	private ModelItemDTO changementMonsieur(String key, ModelItemDTO value) {
		if (key.equals("Stammdaten.Monsieur.ChangementOuiNon")) {
			final ModelItemDTO mi = getImportContext().getOldDataModel().get(key);
			if (mi != null) {
				value = value.clone(Boolean.FALSE);
			}
		}
		return value;
	}

	private ModelItemDTO determineEtatCivil(String key, ModelItemDTO value) {
		if (key.equals("Stammdaten.SituationContribuable.MariageDansAnneeOuiNon")) {
			//check if marie
			final ModelItemDTO mi = getImportContext().getOldDataModel().get(key); //MariageDansAnneeOuiNon
			String etatCivil = "Stammdaten.SituationContribuable.EtatCivil";
			final ModelItemDTO miMarie = getImportContext().getOldDataModel().get(etatCivil);
			// A TRUE answer in the old file becomes FALSE, anything else (FALSE or null) becomes
			// null, and a missing old item leaves the value as given.
			if (mi != null) {
				if (Boolean.TRUE.equals(mi.getValue())) {
					value = value.clone(Boolean.FALSE);
				} else {
					value = value.clone(null);
				}
			}
			// An EtatCivil number equal to 2 forces FALSE, overriding the result of the step
			// above.
			if (miMarie != null && miMarie.getValue() instanceof Number && ((Number) miMarie.getValue()).longValue() == 2) {
				value = value.clone(Boolean.FALSE);
			}
		}
		return value;
	}

	private ModelItemDTO incrementAgeImmeuble(String key, ModelItemDTO value, String logicModelKey) {
		// Every key of a building row under the construction year prefix is handled, but only a
		// Long old value is used: 1985 is stored as 1986. Other number types leave the value
		// unchanged.
		for (String current : IMMEUBLE_AGE.keySet()) {
			// recherche de l'année de construction des immeubles
			if (logicModelKey.startsWith(current)) {
				final String lmkAufloesung = IMMEUBLE_AGE.get(current);
				final String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
				final ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
				if (mi != null && mi.getValue() != null) {
					Object ageObj = mi.getValue();
					if (ageObj instanceof Long) {
						long age = ((Long) ageObj).longValue();
						value = value.clone(age + 1);
					}
				}
			}
		}
		return value;
	}

	private boolean dontImportSoldImmeubles(String key, String logicModelKey) {
		// Returns true as soon as the row's old sale flag is a Boolean TRUE; a missing flag or a
		// non-Boolean value keeps the row.
		for (String current : IMMEUBLE_VENDU.keySet()) {
			// recherche des immeubles
			if (logicModelKey.startsWith(current)) {
				final String lmkAufloesung = IMMEUBLE_VENDU.get(current);
				final String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
				final ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
				if (mi != null && mi.getValue() != null) {
					// on vérifie si l'immeuble a été vendu
					Object vente = mi.getValue();
					if (vente instanceof Boolean) {
						Boolean val = (Boolean) vente;
						if (val.booleanValue() != IMMEUBLE_NON_VENDU.booleanValue()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private boolean dontImportCurrentAssuranceVie(String key, String logicModelKey) {
		for (String current : ASSURANCE_VIE_ECHUE.keySet()) {
			// recherche des assurances vie
			if (logicModelKey.startsWith(current)) {
				final String lmkAufloesung = ASSURANCE_VIE_ECHUE.get(current);
				final String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
				final ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
				if (mi != null && mi.getValue() != null) {
					// on vérifie si l'année d'échéance suit l'année de vorjahr
					Object verfall = mi.getValue();
					if (verfall instanceof Number) {
						long verfallJahr = ((Number) verfall).longValue();
						// With an expected year of 2023, only a maturity year of exactly 2024
						// drops the row; rows maturing in 2023 or 2025 are still imported.
						if (verfallJahr == TAX_YEAR_EXPECTED.intValue() + 1) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private boolean dontImportOldTitres(String key, String logicModelKey) {
		for (String current : TITRES_DATE_CLOTURE.keySet()) {
			// recherche des champs de date sur les titres
			if (logicModelKey.startsWith(current)) {
				// recherche de la date limite correspondante pour la vérification de la cloture
				final String lmkAufloesung = TITRES_DATE_CLOTURE.get(current);
				final String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
				final ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
				if (mi != null && mi.getValue() != null) {
					Object verfall = mi.getValue();
					if (verfall instanceof Date) {
						// on vérifie que l'année de cloture est postérieur à l'année de vorjahr
						Calendar cal = Calendar.getInstance();
						cal.setTime((Date) verfall);
						// With an expected year of 2023, a closing date in 2023 or earlier drops
						// the row, while a date in 2024 keeps it.
						if (cal.get(Calendar.YEAR) <= TAX_YEAR_EXPECTED.intValue()) {
							return true;
						}
					} else if (verfall instanceof Number) {
						// on vérifie que le nombre de titres est bien > 0
						double nombreTitres = ((Number) verfall).doubleValue();
						// A count of 0 or below, for example 0 shares at year end, drops the row;
						// any positive count, even a fraction, keeps it.
						if (nombreTitres <= 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
