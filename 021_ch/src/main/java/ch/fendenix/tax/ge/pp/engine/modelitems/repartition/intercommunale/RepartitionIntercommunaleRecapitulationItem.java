/*
 * Builds the intercommunal recapitulation table whenever the data model changes, and stores the
 * resulting communal tax. dataChanged reads the per-commune taxable income and wealth columns and
 * the base cantonal taxes, then takes the privileged part for the taxation commune.
 * buildAutresPartsEtTotaux spreads the remainder over the communes in proportion to their taxable
 * amounts, using getPart. Every row is written through addRow, addRowTotal or addRowImpot into the
 * eight column references, so additionalInitializeReferences must run before any row is written.
 * The communal total is rounded down to 5 centimes and written to
 * Recapitulation.CalculImpot.ImpotsCommunaux.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems.repartition.intercommunale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.CentimesAdditionnelsPartPrivilegieeItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.results.RepartitionIntercommunaleResults;
import ch.fendenix.tax.ge.pp.engine.modelitems.PPLogicModelItem;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;
import ch.fendenix.tax.ge.pp.utils.CommuneOuCantonComparator;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Each row of the table is one commune, except row 0 (the privileged part) and the two closing
 * rows (taxable totals and tax totals).
 */
public class RepartitionIntercommunaleRecapitulationItem extends PPLogicModelItem {

	/**
	 * Translation key prefix, completed with "total" or "impot" for the labels of the two closing
	 * rows.
	 */
	private static final String ROW_PREFIX = "label.recapitulation.repartition.montantImpot.";

	/**
	 * Commune key used when Stammdaten.CommuneTaxationEffective is missing, null, or has no entry
	 * in the centimes additionnels resource.
	 */
	private static final Long COMMUNE_PAR_DEFAUT_PART_PRIV = 6621L;

	/**
	 * Supplies the centimes additionnels map, keyed by Long commune id, and the Geneva commune
	 * map, keyed by the same id as a String.
	 */
	private final DataResource dataResource;

	/**
	 * Column references of the table; addRow, addRowTotal and addRowImpot write one cell into each
	 * for a given row index.
	 */
	private final Reference communes;
	private final Reference partPriviligiees;

	private final Reference revenusImposables;
	private final Reference fortunesImposables;
	private final Reference impotsCantonauxRevenus;
	private final Reference impotsCantonauxFortunes;
	private final Reference impotsCommunauxTaux;
	private final Reference impotsCommunauxMontants;


	/**
	 * sourceItems and table go to the parent item; the column references stay unbound until
	 * additionalInitializeReferences resolves them.
	 */
	public RepartitionIntercommunaleRecapitulationItem(String name, Reference sourceItems, Reference table,
	        Reference communes, Reference partPriviligiees, Reference revenusImposables, Reference fortunesImposables,
	        Reference impotsCantonauxRevenus, Reference impotsCantonauxFortunes, Reference impotsCommunauxTaux,
	        Reference impotsCommunauxMontants, DataResource dataResource) {
		super(name, sourceItems, table);

		this.dataResource = dataResource;

		this.communes = communes;
		this.partPriviligiees = partPriviligiees;

		this.revenusImposables = revenusImposables;
		this.fortunesImposables = fortunesImposables;
		this.impotsCantonauxRevenus = impotsCantonauxRevenus;
		this.impotsCantonauxFortunes = impotsCantonauxFortunes;
		this.impotsCommunauxTaux = impotsCommunauxTaux;
		this.impotsCommunauxMontants = impotsCommunauxMontants;
	}

	/**
	 * Returns a commune's share of a total. A commune that is not the last in iteration order gets
	 * montant / totalImposableCommune, or 0 when the total is zero or its amount is not positive.
	 * The last commune gets 1 minus the shares already handed out, so the shares sum to exactly 1
	 * and any floating-point drift lands on it. Example: totals 300, A = 100, B = 200 gives A
	 * 0.333…, then B 1 − 0.333… = 0.666….
	 */
	private static double getPart(double totalPart, boolean hasNext, double totalImposableCommune, double montant) {
		double part;

		if (hasNext) {
			if (totalImposableCommune != 0 && montant > 0) {
				part = montant / totalImposableCommune;
			} else {
				part = 0;
			}
		} else {
			part = 1 - totalPart;
		}
		return part;
	}

	/**
	 * Binds all eight column references against the logic model, so createTableCell can address
	 * them when rows are written.
	 */
	@Override
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);

		communes.initializeReference(logicModel, this, true);
		partPriviligiees.initializeReference(logicModel, this, true);

		revenusImposables.initializeReference(logicModel, this, true);
		fortunesImposables.initializeReference(logicModel, this, true);
		impotsCantonauxRevenus.initializeReference(logicModel, this, true);
		impotsCantonauxFortunes.initializeReference(logicModel, this, true);
		impotsCommunauxTaux.initializeReference(logicModel, this, true);
		impotsCommunauxMontants.initializeReference(logicModel, this, true);
	}

	/**
	 * Recomputes the whole table on every data change. Nothing is written when either per-commune
	 * column map is unavailable.
	 */
	@Override
	public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue,
	        ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);

		final RepartitionIntercommunaleResults results =
			new RepartitionIntercommunaleResults(dataModel, true);

		Map<Object, Long> fortuneColumns = results.getRecapitulationFortuneColumns();
		Map<Object, Long> revenuColumns = results.getRecapitulationRevenuColumns();

		long revenuTotalImposable = results.getRevenuTotalImposable();
		long fortuneTotalImposable = results.getFortuneTotalImposableGeneve();

		if (fortuneColumns == null || revenuColumns == null) {
			return;
		}

		DataModelUtil dataModelUtil = new DataModelUtil(dataModel);

		// Base cantonal taxes on wealth and on income; the privileged part and each commune's
		// share are fractions of these.
		double impotDeBaseFortune = dataModelUtil.getDouble("Recapitulation.CalculImpot.ImpotDeBaseSurFortune");
		double impotDeBaseRevenu = dataModelUtil.getDouble("Recapitulation.CalculImpot.ImpotDeBaseSurRevenu");

		Map<Long, CentimesAdditionnelsPartPrivilegieeItem> optionMap =
			dataResource.get(ResourceEnum.CENTIMES_ADDITIONNELS.code(), null, null);

		Map<String, CommuneDTO> communesGeneve = dataResource.get(ResourceEnum.COMMUNES_PAR_CANTON.code(), "GE", null);

		// The effective taxation commune is accepted only if the centimes resource knows it.
		// Otherwise the default is kept, so that optionMap.get below finds an entry. The default
		// must also exist in communesGeneve.
		Long communeTaxation = COMMUNE_PAR_DEFAUT_PART_PRIV;
		Long communeTaxationTmp = null;

		if(dataModel.get("Stammdaten.CommuneTaxationEffective") != null &&
			dataModel.get("Stammdaten.CommuneTaxationEffective").getValue() != null) {

			communeTaxationTmp = Long.valueOf(dataModel.get("Stammdaten.CommuneTaxationEffective").getValue().toString());
			if(optionMap.containsKey(communeTaxationTmp)) {
				communeTaxation = communeTaxationTmp;
			}
		}

		String nomCommuneTaxation = communesGeneve.get(communeTaxation.toString()).getNom();

		CentimesAdditionnelsPartPrivilegieeItem partPrivilegieeItem = optionMap.get(communeTaxation);
		double centimesAdditionnels = partPrivilegieeItem.getCentimesAdditionnels();
		double partPrivilegiee = partPrivilegieeItem.getPartPrivilegiee();

		// Privileged part in francs, e.g. a share of 0.2 on a base income tax of 1000 gives 200.
		// The communal tax on it applies the commune's centimes additionnels to the sum of the
		// wealth and income parts.
		double partPrivilegieeFortune = partPrivilegiee * impotDeBaseFortune;
		double partPrivilegieeRevenu = partPrivilegiee * impotDeBaseRevenu;

		double partPrivilegieeImpotCommunal =
			centimesAdditionnels * (partPrivilegieeFortune + partPrivilegieeRevenu);

		// Row 0 is written only when the declaration is neither QuasiResident nor PPHCsuisse. In
		// those two cases the privileged amounts are zeroed, so the whole base tax is distributed
		// across the communes instead.
		if(!dataModelUtil.getBoolean("Stammdaten.Declaration.QuasiResident")
			&& !dataModelUtil.getBoolean("Stammdaten.Declaration.PPHCsuisse")) {

			addRow(dataModel, 0, nomCommuneTaxation, partPrivilegieeItem.getPartPrivilegieeLabel(),
				partPrivilegieeItem.getCentimesAdditionnelsLabel(), 0L, 0L, partPrivilegieeRevenu,
				partPrivilegieeFortune, partPrivilegieeImpotCommunal);
		} else {
			partPrivilegieeRevenu = 0.0;
			partPrivilegieeFortune = 0.0;
			partPrivilegieeImpotCommunal = 0.0;
		}

		// The returned total already includes the privileged part's communal tax, because the
		// running totals start from it.
		double total = buildAutresPartsEtTotaux(dataModel, communesGeneve, revenuColumns, fortuneColumns,
				impotDeBaseRevenu, impotDeBaseFortune, communeTaxation.toString(), partPrivilegieeRevenu,
			partPrivilegieeFortune, partPrivilegieeImpotCommunal, optionMap, revenuTotalImposable, fortuneTotalImposable);

		// Doit etre arrondi vers le bas au 5ct
		total = BigDecimal.valueOf(total).divide(new BigDecimal("0.05"), 0, RoundingMode.DOWN)
				.multiply(new BigDecimal("0.05")).doubleValue();

		// Rounding example: 123.47 / 0.05 = 2469.4, truncated to 2469, times 0.05 gives 123.45.
		// DOWN truncates toward zero.
		setValue(dataModel, "Recapitulation.CalculImpot.ImpotsCommunaux",
				new ModelItemDTO(total), "true");

	}

	/**
	 * Writes one row per listed commune starting at row 1, then the total row and the tax row, and
	 * returns the summed communal tax including the privileged part passed in.
	 */
	private double buildAutresPartsEtTotaux(LogicModelItem.ProtectedMap dataModel, Map<String, CommuneDTO> communesGeneve,
		Map<Object, Long> revenuColumns, Map<Object, Long> fortuneColumns, double impotDeBaseRevenu,
		double impotDeBaseFortune, String communeTaxation, double partPrivilegieeRevenu,
		double partPrivilegieeFortune, double partPrivilegieeImpotCommunal,
		Map<Long, CentimesAdditionnelsPartPrivilegieeItem> optionMap, long revenuTotalImposable, long fortuneTotalImposable) {

		// Only the base tax left after the privileged part is shared out; with a zeroed privileged
		// part this is the full base tax.
		double revenuPourRepartition = impotDeBaseRevenu - partPrivilegieeRevenu;
		double fortunePourRepartition = impotDeBaseFortune - partPrivilegieeFortune;

		// Keys from both column maps are merged into one ordered set, so a commune holding both
		// income and wealth appears once. The comparator receives the taxation commune.
		Set<Object> communesDisponibles = new TreeSet<>(new CommuneOuCantonComparator(communeTaxation, null));
		communesDisponibles.addAll(fortuneColumns.keySet());
		communesDisponibles.addAll(revenuColumns.keySet());
		// EX is dropped before the pre-totals, so the shares are computed only among the communes
		// kept here.
		communesDisponibles.remove("EX"); // On enlève l'ex commune du calcul pour les affichages et la répartition

		long revenuTotalImposableCommunes = 0;
		long fortuneTotalImposableCommunes = 0;

		Iterator<Object> itr = communesDisponibles.iterator();

		// On fait un pre-calcul total des imposables (sans EX et part priv)
		while (itr.hasNext()) {
			String commune = (String) itr.next();

			// Pre-totals used as the denominators in getPart. A commune missing from one map
			// counts as 0 there.
			revenuTotalImposableCommunes += revenuColumns.containsKey(commune) ? revenuColumns.get(commune) : 0;
			fortuneTotalImposableCommunes += fortuneColumns.containsKey(commune) ? fortuneColumns.get(commune) : 0;
		}

		itr = communesDisponibles.iterator();

		// Running totals start from the privileged amounts, so the tax row also covers row 0.
		double impotCantonalRevenuTotal = partPrivilegieeRevenu;
		double impotCantonalFortuneTotal = partPrivilegieeFortune;
		double impotCommunalTotal = partPrivilegieeImpotCommunal;

		// Row 0 belongs to the privileged part, so commune rows begin at 1 whether or not row 0
		// was written.
		int rowIndex = 1;

		double totalPartRevenu = 0.0;
		double totalPartFortune = 0.0;

		while (itr.hasNext()) {
			String commune = (String) itr.next();
			CommuneDTO communeDTO = communesGeneve.get(commune);

			// Communes without a DTO get no row, though their amounts remain in the pre-totals.
			if (communeDTO == null) {
				continue;
			}

			String nomCommune = communeDTO.getNom();

			long revenuImposableCommune = revenuColumns.containsKey(commune) ? revenuColumns.get(commune) : 0;
			long fortuneImposableCommune = fortuneColumns.containsKey(commune) ? fortuneColumns.get(commune) : 0;
			// The key is parsed as a Long to look up the centimes; every listed commune with a DTO
			// needs an entry in optionMap.
			CentimesAdditionnelsPartPrivilegieeItem centimesAdditionnelsItem = optionMap.get(Long.valueOf(commune));
			double centimesAdditionnels = centimesAdditionnelsItem.getCentimesAdditionnels();

			// hasNext is read before the next iteration, so the commune sorted last takes the
			// remaining share of income and of wealth.
			double partRevenu =
				getPart(totalPartRevenu, itr.hasNext(), revenuTotalImposableCommunes, revenuImposableCommune);

			totalPartRevenu += partRevenu;

			double partFortune =
				getPart(totalPartFortune, itr.hasNext(), fortuneTotalImposableCommunes, fortuneImposableCommune);

			totalPartFortune += partFortune;

			// The cantonal amounts are the share times the base tax left to distribute; the
			// communal tax applies this commune's centimes to their sum.
			double impotCantonalRevenu = partRevenu * revenuPourRepartition;
			double impotCantonalFortune = partFortune * fortunePourRepartition;
			double impotCommunal =
				centimesAdditionnels * (impotCantonalRevenu + impotCantonalFortune);

			impotCantonalRevenuTotal += impotCantonalRevenu;
			impotCantonalFortuneTotal += impotCantonalFortune;
			impotCommunalTotal += impotCommunal;

			addRow(dataModel, rowIndex, nomCommune, "", centimesAdditionnelsItem.getCentimesAdditionnelsLabel(),
				revenuImposableCommune, fortuneImposableCommune, impotCantonalRevenu, impotCantonalFortune,
				impotCommunal);

			rowIndex++;
		}

		// The total row shows the totals from the results object, not the per-commune sums
		// computed above, which leave out EX.
		addRowTotal(dataModel, rowIndex++, revenuTotalImposable, fortuneTotalImposable);
		addRowImpot(dataModel, rowIndex, impotCantonalRevenuTotal, impotCantonalFortuneTotal, impotCommunalTotal);

		return impotCommunalTotal;
	}

	/**
	 * Fills all eight cells of one commune row. Unlike the closing rows, the taxable and tax
	 * columns hold numbers here.
	 */
	private void addRow(LogicModelItem.ProtectedMap dataModel, int rowIndex, String communeTaxation,
		String partPrivilegieeLabel, String centimesAdditionnelsLabel, long revenuImposable, long fortuneImposable,
		double impotCantonalRevenu, double impotCantonalFortune, double impotCommunalMontant) {

		createTableCell(this.communes, dataModel, rowIndex, communeTaxation);
		createTableCell(this.partPriviligiees, dataModel, rowIndex, partPrivilegieeLabel);
		createTableCell(this.revenusImposables, dataModel, rowIndex, revenuImposable);
		createTableCell(this.fortunesImposables, dataModel, rowIndex, fortuneImposable);
		createTableCell(this.impotsCantonauxRevenus, dataModel, rowIndex, impotCantonalRevenu);
		createTableCell(this.impotsCantonauxFortunes, dataModel, rowIndex, impotCantonalFortune);
		createTableCell(this.impotsCommunauxTaux, dataModel, rowIndex, centimesAdditionnelsLabel);
		createTableCell(this.impotsCommunauxMontants, dataModel, rowIndex, impotCommunalMontant);
	}

	/**
	 * Shows only the taxable totals; every other cell is set to an empty string so the row has no
	 * stale values.
	 */
	private void addRowTotal(LogicModelItem.ProtectedMap dataModel, int rowIndex, long revenuImposable, long fortuneImposable) {

		createTableCell(this.communes, dataModel, rowIndex,
			SharedUtils.translate(ROW_PREFIX + "total"));
		createTableCell(this.partPriviligiees, dataModel, rowIndex, "");
		createTableCell(this.revenusImposables, dataModel, rowIndex, revenuImposable);
		createTableCell(this.fortunesImposables, dataModel, rowIndex, fortuneImposable);
		createTableCell(this.impotsCantonauxRevenus, dataModel, rowIndex, "");
		createTableCell(this.impotsCantonauxFortunes, dataModel, rowIndex, "");
		createTableCell(this.impotsCommunauxTaux, dataModel, rowIndex, "");
		createTableCell(this.impotsCommunauxMontants, dataModel, rowIndex, "");
	}

	/**
	 * Shows the summed cantonal income and wealth taxes and the communal total, with the label and
	 * rate columns blank.
	 */
	private void addRowImpot(LogicModelItem.ProtectedMap dataModel, int rowIndex, double impotCantonalRevenu, double impotCantonalFortune, double impotCommunalMontant) {

		createTableCell(this.communes, dataModel, rowIndex, SharedUtils.translate(ROW_PREFIX + "impot"));
		createTableCell(this.partPriviligiees, dataModel, rowIndex, "");
		createTableCell(this.revenusImposables, dataModel, rowIndex, "");
		createTableCell(this.fortunesImposables, dataModel, rowIndex, "");
		createTableCell(this.impotsCantonauxRevenus, dataModel, rowIndex, impotCantonalRevenu);
		createTableCell(this.impotsCantonauxFortunes, dataModel, rowIndex, impotCantonalFortune);
		createTableCell(this.impotsCommunauxTaux, dataModel, rowIndex, "");
		createTableCell(this.impotsCommunauxMontants, dataModel, rowIndex, impotCommunalMontant);
	}
}
