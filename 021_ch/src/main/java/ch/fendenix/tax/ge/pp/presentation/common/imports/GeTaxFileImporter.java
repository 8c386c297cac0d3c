package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeTaxFileImporter extends TaxFileImporter {

	private static final Logger LOG = LoggerFactory.getLogger(GeTaxFileImporter.class);

	private static final Long TAX_YEAR_EXPECTED = (long) ApplicationConfig.getInstance().getVorjahr();
	private static final Long TAX_YEAR_ACTUAL_YEAR = (long) ApplicationConfig.getInstance().getJahr();

	private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";

	private static final String IS_CD_KEY = "Stammdaten.IsOfflineSelected";

	private static final String ASSURANCE_VIE_TABLE_LMK = "Deductions.AssurancesVie.AssurancesVie";
	private static final String ASSURANCE_VIE_ECHANCE_LMK =
		"Deductions.AssurancesVie.AssurancesVie.AnneeEcheance";

	private boolean allowOpenCurrentYear = false;

	/**
	 * Wird gesetzt, wenn $importOldModelItems die Steuerjahr-Daten bearbeitet.
	 */
	protected boolean currentYearImport;

	public GeTaxFileImporter(ImportContext ctx) {
		super(ctx);
	}

	public GeTaxFileImporter(ImportContext ctx, boolean allowOpenCurrentYear) {
		super(ctx);
		this.allowOpenCurrentYear = allowOpenCurrentYear;
	}

	/**
	 * Hook method, der das Steuerjahr überprüft, bevor der Rest der Attribute ausgelesen wird.
	 */
	protected void importOldModelItems() throws ImportException {
		// The tax year has to be checked and currentYearImport set before the base class imports
		// the remaining items, because that import depends on the flag.
		setImportCurrentYear(getImportContext().getOldDataModel()
			.get("Stammdaten.Declaration.PeriodeTaxation"));

		super.importOldModelItems(isCurrentYearImport());
	}

	/**
	 * Prüft, ob die Steuerjahr-Daten korrekt sind. Wenn nein, wird eine Exception geworfen, wenn ja, wird
	 * currentYearImport gesetzt.
	 *
	 * @param taxYearItem beinhaltet das Steuerperiode-Feld (Stammdaten.Declaration.PeriodeTaxation)
	 * @throws ImportException wirft eine Exception wenn das Steuerjahr weder das Vorjahr noch (falls erlaubt)
	 * das aktuelle Jahr ist.
	 */
	protected void setImportCurrentYear(ModelItemDTO taxYearItem) throws ImportException {
		// The previous year is always accepted. The current year is accepted only when
		// allowOpenCurrentYear is set, and any other year, or a year that cannot be read (null),
		// raises TAX_YEAR_ERROR_CODE.
		if (TAX_YEAR_EXPECTED.equals(getTaxYear(taxYearItem))) {
			currentYearImport = false;
		} else {
			if (!TAX_YEAR_ACTUAL_YEAR.equals(getTaxYear(taxYearItem))
				|| !allowOpenCurrentYear) {
				throw new ImportException(TAX_YEAR_ERROR_CODE);
			} else {
				currentYearImport = true;
			}
		}
	}

	/**
	 * Konvertiert ein value Objekt und gibt ein entsprechenes Long instanz zurück. Wenn die Operation nicht
	 * erfolgreich ist wird null zurückgegeben.
	 *
	 * @param taxYearItem beinhaltet das Steuerperiode-Feld (Stammdaten.Declaration.PeriodeTaxation)
	 */
	protected Long getTaxYear(ModelItemDTO taxYearItem) {
		// Returns null for a missing item, a null value or a value whose text is not a whole
		// number; the failure is only logged, so the caller sees null.
		Long taxYear = null;

		if (taxYearItem != null) {
			Object value = taxYearItem.getValue();
			if (value != null) {
				if (value instanceof Long) {
					taxYear = (Long) value;
				} else {
					try {
						taxYear = Long.valueOf(value.toString());
					} catch (Exception e) {
						LOG.warn("tax year conversion failed", e);
					}
				}
			}
		}

		return taxYear;
	}

	@Override
	protected void storeInNewModel(@NonNull String dmk, ModelItemDTO item) throws ImportException {
		String lmk = EngineUtil.removeTableIndices(dmk);
		item = importAssurancesVie(dmk, lmk, item);

		if (item != null) {
			// The offline flag is never carried over; it is always stored as FALSE whatever the
			// old value was.
			if (IS_CD_KEY.equals(dmk)) {
				ModelItemDTO newValue = new ModelItemDTO(Boolean.FALSE, ModelItemDTO.STATE_OK);
				super.storeInNewModel(dmk, newValue);
			} else {
				super.storeInNewModel(dmk, item);
			}
		}
	}

	private ModelItemDTO importAssurancesVie(String dmk, String lmk, ModelItemDTO item) {
		if (item != null && lmk.startsWith(ASSURANCE_VIE_TABLE_LMK)) {
			ModelItemDTO echanceItem = getImportContext().getOldDataModel()
				.get(EngineUtil.mergeModelKey(ASSURANCE_VIE_ECHANCE_LMK, dmk));
			// The cast assumes AnneeEcheance is stored as a Long; any other value type throws
			// ClassCastException here.
			Long echance = echanceItem != null ? (Long) echanceItem.getValue() : null;
			// Life insurance rows with no maturity year, or one before the current year, are
			// dropped: returning null makes storeInNewModel skip the item. Example: current year
			// 2024, maturity 2023 is dropped, maturity 2024 is kept.
			if (echance == null || echance < TAX_YEAR_ACTUAL_YEAR) {
				return null;
			}
		}
		return item;
	}

	@Override
	public @NonNull ImportContext getImportContext() {
		return super.getImportContext();
	}

	@Override
	public void doImport(@Nullable String password) throws ImportException {
		doImport(password, false);
	}

	public void doImport(@Nullable String password, boolean withDerivedValues) throws ImportException {
		if (withDerivedValues) {
			Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
			Map<String, ModelItemDTO> derivedValues = new HashMap<>();
			Map<String, ModelItemDTO> doubledPkeyItems = new HashMap<>();
			for (Map.Entry<String, ModelItemDTO> entry : oldDataModel.entrySet()) {
				// zuerst pruefen ob ein Doppelmapping vorkommt. Falls ja werden die Items fuer die andere
				// LMK Stelle ebenfalls kopiert.
				String dmk = findDoubledPKey(oldDataModel, entry.getKey());
				// The partner entry is collected in a separate map because putting into
				// oldDataModel while iterating its entry set would throw
				// ConcurrentModificationException.
				if (dmk != null) { // erst nach der Iteration hinzufuegen, um ConcurrentModification zu vermeiden
					ModelItemDTO newEntry = entry.getValue().cloneTouched(); // immer 'touched' damit es
					// verarbeitet wird
					doubledPkeyItems.put(dmk, newEntry);
				}
				// When a partner exists, derived values are keyed from the partner DMK, so the
				// derived copy follows the partner position rather than the original key.
				processDerivedValues(dmk != null ? dmk : entry.getKey(), entry.getValue(), derivedValues);
				entry.getValue().setTouched(); // immer 'touched' damit es verarbeitet wird
			}
			// Nun diese doppelten/zusaetzlichen Items wieder hinzufuegen
			oldDataModel.putAll(doubledPkeyItems);
			oldDataModel.putAll(derivedValues);
		}
		// process TitreFortune
		filterTitre();
		// process dettes chirographaires
		filterDettesChrirographaires();
		// process rente
		filterRentes();
		// process pension
		filterPension();
		// set date year to the current year
		updateDateTypeDM();
		// All filters run on oldDataModel before the base import reads it; each filter removes or
		// rewrites entries in place.
		super.doImport(password);
	}

	/**
	 * This method is to adjust the year of date items to the current year
	 */
	private void updateDateTypeDM() {
		Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
		Map<String, Date> datesToUpdate = new HashMap<>();
		// Matching entries are removed inside removeIf and put back afterwards, because putting
		// into the map during removeIf would modify it while it is being iterated. A matching
		// entry with a null date is removed and not restored.
		oldDataModel.entrySet().removeIf(entry -> {
			ModelItemDTO value = entry.getValue();
			if (keyShouldBefilter(entry.getKey(), value.toString())) {
				// Only the year changes; day and month stay, in the system time zone. Example:
				// 15.03.2023 with current year 2024 becomes 15.03.2024 at midnight. A 29 February
				// moved into a non-leap year becomes 28 February under LocalDate.withYear.
				Date oldDate = ((Date) value.getValue());
				if (oldDate != null) {
					// change year to the actual one
					LocalDate newDate = oldDate.toInstant()
						.atZone(ZoneId.systemDefault())
						.toLocalDate().withYear(
							ApplicationConfig.getInstance().getJahr());
					// recreate date
					Date updatedDate = Date.from(newDate.
						atStartOfDay(ZoneId.systemDefault())
						.toInstant());
					datesToUpdate.put(entry.getKey(), updatedDate);
				}
				return true;
			}
			return false;
		});
		// update old date
		datesToUpdate
			.forEach((key, value) ->
				oldDataModel.put(key, new ModelItemDTO(value)));
	}

	/**
	 * This method is used to check which key should be filtered
	 *
	 * @param key   for modelItem
	 * @param value for modelItem
	 * @return true if model item should be filtered else false
	 */
	private boolean keyShouldBefilter(String key, String value) {
		// Because && binds tighter than ||, the empty-value check applies only to the Titres
		// branch; Immeubles dates are matched even when their text is empty.
		return !value.isEmpty() && key.startsWith("Titres.Divers.DiversTable") && (key.endsWith(".Date")
			|| key.endsWith(".DateOperation"))
			|| key.startsWith("Immeubles.") && key.endsWith(".Date");
	}

	/**
	 * This method is to filter dettes chirographaires
	 */
	private void filterDettesChrirographaires() {
		Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
		List<String> listDettesCbdt = new ArrayList<>();
		String typeDebtToRemove = "cbdt";
		oldDataModel
			.entrySet()
			.stream()
			.filter(entry -> typeDebtToRemove
				.equals(entry.getValue().toString()) && entry.getKey().endsWith("TypeDeDette"))
			.forEach(entry -> {
				// get first sub key to filter
				String subKey = entry.getKey().substring(0,
					entry.getKey()
						.indexOf("TypeDeDette"));
				listDettesCbdt.add(subKey);
			});
		// filter dettes cbdt
		listDettesCbdt.forEach(
			key -> oldDataModel
				.entrySet()
				.removeIf(entry -> entry.getKey().startsWith(key)));
	}

	/**
	 * This method is to filter titres
	 */
	private void filterTitre() {
		// variable initialization
		Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
		String titreToModify = "AUT";
		Map<String, String> updates = new HashMap<>();
		oldDataModel.entrySet().removeIf(entry -> {
			String key = entry.getKey();
			ModelItemDTO value = entry.getValue();
			// An AUT type is replaced by PAR when the row has a non-empty TypeDeParticipation,
			// otherwise by CRY. The replacement is collected and put back after removeIf so the
			// map is not changed while it is iterated.
			if (titreToModify.equals(value.toString()) && key
				.endsWith("TypeDeFortune")) {
				String subKey = key.replace("TypeDeFortune", "Titres.TypeDeParticipation");
				if (oldDataModel.containsKey(subKey)
					&& (oldDataModel.get(subKey) != null
					&& oldDataModel.get(subKey).getValue() != null
					&& !oldDataModel.get(subKey).getValue().toString()
					.isEmpty())) {
					updates.put(key, "PAR");
				} else {
					updates.put(key, "CRY");
				}
				return true;
			}
			return false;
		});
		// update old data model
		updates.forEach((key, value) -> oldDataModel.put(key, new ModelItemDTO(value)));
	}

	/**
	 * This method is to filter rentes
	 */
	private void filterRentes() {
		Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
		List<String> listRenteEnfant = new ArrayList<>();
		// Every row of child maintenance payments with a non-empty NomPrenom is removed entirely,
		// using the key prefix up to NomPrenom.
		oldDataModel.entrySet().stream().filter(entry ->

			entry.getKey()
				.startsWith("Revenu.RentesPensions.PensionsAlimentaires.")
				&& entry.getKey().endsWith(".NomPrenom")
				&& !entry.getValue().toString().isEmpty())
			.forEach(entry -> {
				// get first sub key to filter
				String subKey = entry.getKey().substring(0,
					entry.getKey()
						.indexOf("NomPrenom"));
				listRenteEnfant.add(subKey);
			});
		listRenteEnfant.forEach(
			key -> oldDataModel
				.entrySet()
				.removeIf(entry -> entry.getKey().startsWith(key)));
	}

	/**
	 * This method is to filter pension
	 */
	private void filterPension() {
		Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
		List<String> listPensionEnfant = new ArrayList<>();

		// Same rule as filterRentes, applied to the pension deduction rows.
		oldDataModel.entrySet().stream().filter(entry ->

			entry.getKey()
				.startsWith("Deductions.Pensions.Pensions.")
				&& entry.getKey().endsWith(".NomPrenom")
				&& !entry.getValue().toString().isEmpty())
			.forEach(entry -> {
				// get first sub key to filter
				String subKey = entry.getKey()
					.substring(0, entry.getKey()
						.indexOf("NomPrenom"));
				listPensionEnfant.add(subKey);
			});

		listPensionEnfant.forEach(
			key -> oldDataModel
				.entrySet()
				.removeIf(entry -> entry.getKey().startsWith(key)));
	}

	private void processDerivedValues(String dmk, ModelItemDTO item, Map<String, ModelItemDTO> derivedValues)
		throws ImportException {
		// Der alte Wert muss dupliziert werden auf das neue Feld.
		String derivedLmk = (String) DerivedLMKMap.getDerivedLMK(EngineUtil.removeTableIndices(dmk));
		if (derivedLmk != null) {
			// The derived item shares the value but is new and touched, so the base import
			// processes it at the derived position.
			ModelItemDTO derivedItem = new ModelItemDTO(item.getValue());
			String derivedDmk = EngineUtil.mergeModelKey(derivedLmk, dmk);
			derivedItem.setTouched();
			derivedValues.put(derivedDmk, derivedItem);
		}

		// Bei RelevesFiscaux ohne TypeDeFortune wird dieser auf RF gesetzt
		if ("Titres.Divers.DiversTable.RelevesFiscaux.Appartenance".equals(EngineUtil.removeTableIndices(dmk))) {
			String typeFortuneDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortune", dmk);

			if (getImportContext().getOldDataModel().get(typeFortuneDMK) == null) {
				String typeTitre = GeConstants.TypeDeFortune.RF.name();
				ModelItemDTO typeItem = new ModelItemDTO(typeTitre);
				typeItem.setTouched();
				derivedValues.put(typeFortuneDMK, typeItem);
			}
		}
	}

	/**
	 * Ermittelt fuer doppelt gemappte LMK-Positionen den DMK der jeweils anderen Position (EReleves bzw. Titres),
	 * abhaengig vom TypeDeFortuneBarcode der Tabellenzeile. Gibt null zurueck, falls es keine solche Position gibt.
	 */
	@Nullable
	private String findDoubledPKey(Map<String, ModelItemDTO> oldData, String dmk) {
		String lmk = EngineUtil.removeTableIndices(dmk);
		String erfTypeFortuneDmk =
			EngineUtil.mergeModelKey("Titres.Divers.DiversTable.EReleves.TypeDeFortuneBarcode", dmk);
		ModelItemDTO erfTypeFortuneDTO = oldData.get(erfTypeFortuneDmk);
		if (erfTypeFortuneDTO == null) {
			return null;
		}
		Object erfTypeFortuneVal = erfTypeFortuneDTO.getValue();

		// A null barcode counts as ERF, so the key is treated as a Titres position and mapped to
		// its EReleves counterpart; any other value maps an EReleves position to its Titres
		// counterpart. The map lookup on the wrong side returns null, so only keys of the matching
		// side produce a partner.
		if (erfTypeFortuneVal == null || erfTypeFortuneVal.equals(GeConstants.TypeDeFortune.ERF.name())) {
			lmk = (String) DoubledPkeyMap.getEReleveLMK(lmk);
		} else {
			lmk = (String) DoubledPkeyMap.getTitreLMK(lmk);
		}
		return lmk == null ? null : EngineUtil.mergeModelKey(lmk, dmk);
	}

	public boolean isCurrentYearImport() {
		return currentYearImport;
	}

	static final class DerivedLMKMap {

		private static final ImmutableMap<Object, Object> DERIVED_LMK_MAP =
			new ImmutableMap.Builder<>().
				// Komptes
				put("Titres.Divers.DiversTable.Comptes.TypeDeFortuneBarcode",
					"Titres.Divers.DiversTable.TypeDeFortune").
					// Titres
					put("Titres.Divers.DiversTable.Titres.TypeDeFortuneBarcode",
						"Titres.Divers.DiversTable.TypeDeFortune").
					// EReleves
					put("Titres.Divers.DiversTable.EReleves.TypeDeFortuneBarcode",
						"Titres.Divers.DiversTable.TypeDeFortune").
					// RelevesFiscaux
					put("Titres.Divers.DiversTable.RelevesFiscaux.TypeDeFortuneBarcode",
						"Titres.Divers.DiversTable.TypeDeFortune").
					put("Titres.Divers.DiversTable.EReleves.GroupNoPrint",
						"Titres.Divers.DiversTable.EReleves.GroupNo").
					put("Titres.Divers.DiversTable.Comptes.RevenusAvecIA",
						"Titres.Divers.DiversTable.Comptes.RevenusAvecIAInput").
					put("Titres.Divers.DiversTable.Comptes.RevenusSansIA",
						"Titres.Divers.DiversTable.Comptes.RevenusSansIAInput").
					put("Titres.Divers.DiversTable.Comptes.FortuneImposable",
						"Titres.Divers.DiversTable.Comptes.FortuneImposableInput").
					put("Titres.Divers.DiversTable.Comptes.InteretsEchus",
						"Titres.Divers.DiversTable.Comptes.InteretsEchusInput").
					put("Titres.Divers.DiversTable.Comptes.InteretsDebiteurValue",
						"Titres.Divers.DiversTable.Comptes.InteretsDebiteurValueInput").
					put("Titres.Divers.DiversTable.Comptes.SoldeDebiteurValue",
						"Titres.Divers.DiversTable.Comptes.SoldeDebiteurValueInput").
					// Titres Kategorie
					put("Titres.Divers.DiversTable.Titres.RevenusAvecIA",
						"Titres.Divers.DiversTable.Titres.RevenusAvecIAInput").
					put("Titres.Divers.DiversTable.Titres.RevenusSansIA",
						"Titres.Divers.DiversTable.Titres.RevenusSansIAInput").
					put("Titres.Divers.DiversTable.Titres.FortuneImposable",
						"Titres.Divers.DiversTable.Titres.FortuneImposableInput").
					put("Titres.Divers.DiversTable.Titres.InteretsEchus",
						"Titres.Divers.DiversTable.Titres.InteretsEchusInput").
					// EReleves
					put("Titres.Divers.DiversTable.EReleves.FraisBancaires",
						"Titres.Divers.DiversTable.EReleves.FraisBancairesInput").
					// Hier die 'Print' Variante der LMK Positionen
					put("Titres.Divers.DiversTable.EReleves.PourcentagePossessionPrint",
						"Titres.Divers.DiversTable.EReleves.PourcentagePossession").
					put("Titres.Divers.DiversTable.EReleves.AvoirCommerciauxCheckPrint",
						"Titres.Divers.DiversTable.EReleves.AvoirCommerciauxCheck").

					build();

		private DerivedLMKMap() {
		}

		// key -> alte LMK Position, value -> LMK Position, auf die der Wert zusaetzlich kopiert wird
		@Nullable
		public static Object getDerivedLMK(@NonNull String lmk) {
			return DERIVED_LMK_MAP.get(lmk);
		}
	}

	/**
	 * Doppelt gemappte LMK-Positionen, deren Daten auf beide Positionen gegeben werden muessen.
	 */
	static final class DoubledPkeyMap {

		/**
		 * As a BiMap both directions must be unique; a duplicate key or value makes build() throw.
		 */
		private static final ImmutableBiMap<Object, Object> DOUBLED_PKEY_MAP = new ImmutableBiMap.Builder<>()
			// key -> eReleves LMK Position, value -> titre LMK Position
			.put("Titres.Divers.DiversTable.EReleves.TypeDeFortuneBarcode",
				"Titres.Divers.DiversTable.Titres.TypeDeFortuneBarcode")
			.put("Titres.Divers.DiversTable.EReleves.Appartenance",
				"Titres.Divers.DiversTable.Titres.Appartenance")
			.put("Titres.Divers.DiversTable.EReleves.Designation", "Titres.Divers.DiversTable.Titres.Designation")
			.put("Titres.Divers.DiversTable.EReleves.GroupNoPrint", "Titres.Divers.DiversTable.Titres.GroupNo")
			.put("Titres.Divers.DiversTable.EReleves.NoDepot", "Titres.Divers.DiversTable.Titres.NoValeur")
			.build();

		private DoubledPkeyMap() {
		}

		@Nullable
		public static Object getTitreLMK(@NonNull String erfLmk) {
			return DOUBLED_PKEY_MAP.get(erfLmk);
		}

		@Nullable
		public static Object getEReleveLMK(String titreLmk) {
			return DOUBLED_PKEY_MAP.inverse().get(titreLmk);
		}
	}
}
