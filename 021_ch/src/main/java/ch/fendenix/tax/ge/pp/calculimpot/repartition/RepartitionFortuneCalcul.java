package ch.fendenix.tax.ge.pp.calculimpot.repartition;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionTable;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.RepartitionColumnSum;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RevenuFortune;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RepartitionFortuneCalcul extends RepartitionCalcul {
	
	/** SLF4J Logger */
	private static final Logger LOG = LoggerFactory.getLogger(RepartitionFortuneCalcul.class);

	/** Surestimation */
	protected final RepartitionColumnSum surestimation;
	

	/**
	 * Constructor
	 *
	 * @param dataModel    see super
	 * @param dataResource see super
	 * @param hierarchie   see super
	 */
	public RepartitionFortuneCalcul(final LogicModelItem.ProtectedMap dataModel, final DataResource dataResource,
			RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
		this.surestimation = new RepartitionColumnSum();
	}

	/**
	 * Start of the calcul
	 *
	 * @return {@link RepartitionTable} table result.
	 * @throws SQLException with {@link java.sql.Connection} or
	 *                      {@link java.sql.Statement} failure
	 */
	@Override
	public RepartitionTable compute() throws SQLException {
		// initialisation
		initKeyTaxation();
		// Both inits run before any computation, since the steps below rely on the taxation key
		// and the quasi-resident state.
		initQuasiResident();

		// Actifs bruts en fortune (+)
		try {
			// A failure in one step is logged and passed on to the caller, so no later step
			// runs on a partial columnsSum.
			computeActifsBrutsFortune();
		} catch (SQLException ex) {
			LOG.error("Error computing actifs bruts fortune", ex);
			throw ex;
		}

		// fortune nette (-)
		try {
			computeFortuneNette();
		} catch (SQLException ex) {
			LOG.error("Error computing fortune nette", ex);
			throw ex;
		}

		// fortune imposable (-)
		try {
			computeFortuneImposable();
		} catch (SQLException ex) {
			LOG.error("Error computing fortune imposable", ex);
			throw ex;
		}

		// sauvegarde de la fortune totale
		saveFortuneTotale();

		// compute fortune determinante
		computeFortuneDeterminanteTaux();

		// ligne vide de la fortune totale finale
		computeAucuneFortuneImposable();
			

		return table;
	}

	/**
	 * Ajoute une ligne vide "fortune totale finale" dans la table
	 */
	protected void computeAucuneFortuneImposable() {
		// Adds the 99.00 line at the end of every compute, even when fortune imposable was
		// skipped.
		addResultBlankLine(
		    "99.00",
		    SharedUtils.translate("label.recapitulation.repartition.fortunetotalefinale"),
		    RepartitionCivilite.FO);
	}

	/**
	 * compute Fortune determinante pour le taux
	 */
	private void computeFortuneDeterminanteTaux() {
		// The rate base is the sum over all columns, EX included.
		this.getResults().setFortuneDeterminantePourLeTaux(columnsSum.getSumAllColumns());

		// Recuperer la somme de la valeur GE
		Long geneveValue = 0L;
		// When there is no GE column, GE is counted as 0 and the whole sum is reported as
		// non-taxable.
		if(columnsSum.getColumns().containsKey("GE")) {
			geneveValue = columnsSum.getColumnValue("GE");
		}

		// Retirer GE de ce total
		Long nonImposableValue = columnsSum.getSumAllColumns() - geneveValue;

		// GE plus the non-taxable part always equals the total set just above.
		this.getResults().setFortuneTotalImposableGeneve(geneveValue);
		this.getResults().setFortuneTotalNonImposable(nonImposableValue);
	}

	/**
	 * Save the Fortune totale
	 */
	private void saveFortuneTotale() {
		// Saves a snapshot of the running column sums after fortune imposable. It runs even when
		// that step was skipped or failed.
		this.getResults()
		    .getFortuneTotale()
		    .setColumns(columnsSum.getColumns());
		this.getResults()
		    .getFortuneTotale()
		    .setSumAllColumns(columnsSum.getSumAllColumns());
	}

	/**
	 * compute Fortune nette
	 */
	private void computeTotalFortuneNette() {
		this.computeFortuneWithCompensation(
		    "92.15", SharedUtils.translate("label.recapitulation.repartition.fortunenette"),
		    SharedUtils.translate("label.recapitulation.repartition.fortunenettefinale"), RepartitionCivilite.FO);
	}

	/**
	 * Deductions fortune nette
	 *
	 * @throws SQLException
	 */
	private void computeDeductionsFortuneNette() throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// condition "fortune nette"
		selectVariable.setWhereFortuneRepartitionCantonale(RepartitionMode.FORTUNE_NETTE);

		this.processVariables(selectVariable, RevenuFortune.FORTUNE, this.getTypeRepartition());
	}

	/**
	 * compute fortune imposable
	 *
	 * @throws SQLException
	 */
	private void computeFortuneImposable() throws SQLException {
		// si la fortune nette est deja à 0, pas d'abattement, etc...
		if (this.getResults()
		    .getFortuneNette()
		    .getSumAllColumns() != 0) {
			computeDeductionsFortuneNette();
	
			computeAbbatements();
	
			// exemption de la surestimation
			computeExemptionSurestimation();
	
			computeFortuneTotale();
		}
	}

	/**
	 * Ajoute une ligne dans la table pour l'exemption de la surestimation de chaque canton
	 */
	private void computeExemptionSurestimation() {
		// A null or empty surestimation adds no row.
		if (this.surestimation != null
		    && this.surestimation.getColumns() != null
		    && !this.surestimation.getColumns().isEmpty()) {
			final List<Object> sortedKeys = new ArrayList<>(this.surestimation.getColumns().keySet());
			
			// Iterate on cantons
			Iterator<Object> it = sortedKeys.iterator();

			boolean valuesAdded = false;

			while (it.hasNext()) {
				String canton = (String)it.next();
				Long value = this.surestimation.getColumns().get(canton);
				// The surestimation is subtracted: each canton's amount and the row total are
				// written negated, and the negated amount is also added to the column totals.
				value *= -1;
				Long sum = this.surestimation.getSumAllColumns() * -1;

				// Each canton is added at the same rowIndex, so all cantons share a single
				// exemption row.
				table.addRow(rowIndex, "94.10",
				    SharedUtils.translate("label.recapitulation.repartition.exemptionsurestimation"),
				    RepartitionCivilite.FO,
				    sum,
				    "" + canton,
				    value,
				    0.0,
				    "");
				this.addToColumnTotal(canton, value);

				// Mark as added
				valuesAdded = true;
			}

			// The row index moves on only when a row was actually written, so an empty
			// surestimation leaves no gap.
			if (valuesAdded) {
				rowIndex++;
			}
		}
	}

	/**
	 * compute abbatements
	 *
	 * @throws SQLException
	 */
	private void computeAbbatements() throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// condition "deduction fortune"
		selectVariable.setWhereRubrique("94.20");

		this.processVariables(selectVariable, RevenuFortune.FORTUNE, this.getTypeRepartition());
	}

	/**
	 * Compute the fortune totale
	 */
	private void computeFortuneTotale() {
		this.computeFortuneWithCompensation(
		    "99.00", SharedUtils.translate("label.recapitulation.repartition.fortunetotale"),
		    SharedUtils.translate("label.recapitulation.repartition.fortunetotalefinale"), RepartitionCivilite.FO);
	}

	/**
	 * Process compensations
	 *
	 * @param code
	 * @param libelleIntermediaire
	 * @param libelleFinal
	 * @param civilite
	 */
	private void computeFortuneWithCompensation(
	        final String code,
	        final String libelleIntermediaire,
	        final String libelleFinal,
	        final RepartitionCivilite civilite) {

		// Both loops walk the columns in this sorted order, so the order of the compensation rows
		// and which canton takes the rounding clip depend on sortByValue.
		final Map<Object,Long> sortedColumnsSum = this.sortByValue(this.columnsSum.getColumns());

		// on somme les cantons en fonction de leur solde positif/negatif
		final Iterator<Map.Entry<Object,Long>> it = sortedColumnsSum.entrySet().iterator();
		Long totalPositif = 0L;
		Long totalNegatif = 0L;
		Long totalPositifCH = 0L;
		Long totalNegatifCH = 0L;
		while (it.hasNext()) {
			final Map.Entry<Object, Long> entry = it.next();
			final String canton = (String)entry.getKey();
			final Long value = entry.getValue();

			// Zero counts as positive here; it has no effect on the totals, and
			// computeValueAndAdmis skips zero values.
			if (value.longValue() < 0) {
				totalNegatif += value;

				if (!"EX".equals(canton)) {
					totalNegatifCH += value;
				}
			}
			else {
				totalPositif += value;

				if (!"EX".equals(canton)) {
					totalPositifCH += value;
				}
			}
		}

		// calculer les admis par rapport au montant negatif
		if (totalNegatif < 0) {
			// Compensation only runs when at least one canton is negative; otherwise only the
			// final total is added.
			this.computeValueAndAdmis(code, libelleIntermediaire,
				civilite, sortedColumnsSum, totalPositif, totalNegatif, totalPositifCH, totalNegatifCH);
		}

		// add total to table
		this.addTotalToTable(code, libelleFinal, civilite, true);
 	}

	/**
	 * Compute the value and the admis
	 *
	 * @param code
	 * @param libelleIntermediaire
	 * @param civilite
	 * @param sortedColumnsSum
	 * @param totalPositif
	 * @param totalNegatif
	 * @param totalPositifCH
	 * @param totalNegatifCH
	 */
	private void computeValueAndAdmis(
	        final String code,
	        final String libelleIntermediaire,
	        final RepartitionCivilite civilite,
	        final Map<Object,Long> sortedColumnsSum,
	        final Long totalPositif,
	        final Long totalNegatif,
	        final Long totalPositifCH,
	        final Long totalNegatifCH) {

		// The intermediate total goes into the table before any compensation row, so the
		// compensations appear under it.
		this.addTotalToTable(code, libelleIntermediaire, civilite, false);

		final Iterator<Map.Entry<Object,Long>> it = sortedColumnsSum.entrySet().iterator();
		Long admis = 0L;
		Long total = 0L;

		while (it.hasNext()) {
			final Map.Entry<Object, Long> entry = it.next();
			final String canton = (String)entry.getKey();
			Long value = entry.getValue();

			if (value != 0) {

				// si la valeur absolue de la part negative
				// est superieure ou egale à la part positive
				// alors on admet le montant.
				// Sinon, on repartit le montant proportionnellement
				if (((totalNegatif * -1) >= totalPositif)) {

					// admission du montant
					value *= -1;
					admis = this.addCompensation(admis, canton, value);
				}
				else {
					// In the proportional case EX is never compensated: it is left out of both CH
					// totals, so its balance stays as it is.
					if (!"EX".equals(canton)) {

						// A negative Swiss canton is compensated by its own absolute value, so its
						// column ends at zero.
						if (value < 0) {
							value *= -1;
						}
						else {
							// Spreads the Swiss negative total over positive non-EX cantons by
							// their share of the positive total. Example: value 300,
							// totalPositifCH 1000, totalNegatifCH -200 gives round(0.3 * -200) =
							// -60.
							double tmp = value / totalPositifCH.doubleValue();
							tmp *= totalNegatifCH;
							value = Math.round(tmp);

							// Rounding can leave the running total short of totalNegatifCH; since
							// both are negative, a sum that would fall below it is clipped so the
							// compensations add up to exactly totalNegatifCH.
							if ((total + value) < totalNegatifCH) {
								value = totalNegatifCH - total;
							}

							total += value;
						}

						admis = this.addCompensation(admis, canton, value);
					}
				}
			}
		}
		// Every compensation above goes into the same row, so the row index moves on once, after
		// the loop.
		rowIndex++;

	}

	/**
	 * Add compensation to the table
	 *
	 * @param admis
	 * @param canton
	 * @param value
	 * @return Long
	 */
	private Long addCompensation(final Long admis, final String canton, final Long value) {

		Long newAdmis = admis;
		// The running admis is the row's cumulated amount, so each compensation row shows the
		// total so far, including this canton.
		newAdmis += value;

		final String libelleCompensation =
		    SharedUtils.translate("label.recapitulation.repartition.compensation");

		table.addRow(rowIndex, "94.75",
		    libelleCompensation,
		    RepartitionCivilite.FO,
		    newAdmis,
		    canton,
		    value,
		    0.0,
		    "");
		// Compensations change the running column sums, which the following totals then read.
		this.addToColumnTotal(canton, value);
		return newAdmis;
	}

	/**
	 * Passif repartis (-)
	 *
	 * @throws SQLException
	 */
	private void computePassifsRepartis() throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// variable with sign = false
		selectVariable.setWhereSigne(Boolean.FALSE);

		// variables not empty in fortune label field
		selectVariable.setWhereFortuneLibelleNotEmpty(true);
		this.setSelectParticipeAssieteType(selectVariable);

		// selection that have a repartition different to 'fortune nette'
		selectVariable.setWhereFortuneRepartitionCantonaleNot(RepartitionMode.FORTUNE_NETTE);

		// variables that are not calculated
		selectVariable.setWhereCalcule(Boolean.FALSE);

		this.processVariables(selectVariable, RevenuFortune.FORTUNE, this.getTypeRepartition());
	}

	/**
	 * Actifs bruts en fortune (+)
	 *
	 * @throws SQLException
	 */
	private void computeActifsBrutsFortune() throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// variable with sign = true
		selectVariable.setWhereSigne(Boolean.TRUE);

		// variables not empty in fortune label field
		selectVariable.setWhereFortuneLibelleNotEmpty(true);
		this.setSelectParticipeAssieteType(selectVariable);

		final ArrayList<String> codeNotIn = new ArrayList<>();
		// 12.70 is processed separately as fonds propres, so it is left out here to avoid counting
		// it twice.
		codeNotIn.add("12.70");
		codeNotIn.add("12.80");
		// The surestimation step takes the same selection object, so it also sees these filters.
		selectVariable.setWhereCodeNotIn(codeNotIn);

		// actif brut local
		this.computeActifBrutLocalise(selectVariable);

		// Surestimation
		this.computeSurestimation(selectVariable);

		// add total to table
		this.addTotalToTable("90.00", SharedUtils.translate("label.recapitulation.repartition.actifbrutlocalise"),
		    RepartitionCivilite.FO, true);

		// save Actifs Bruts localises
		this.saveActifsBrutsLocalises();
	}

	/**
	 * Save Actifs Bruts localises
	 */
	private void saveActifsBrutsLocalises() {
		this.getResults()
		    .getActifsBrutsLocalises()
		    .setColumns(columnsSum.getColumns());
		this.getResults()
		    .getActifsBrutsLocalises()
		    .setSumAllColumns(columnsSum.getSumAllColumns());
	}

	/**
	 * compute SURESTIMATION
	 *
	 * @param selectVariable variable selection
	 * @throws SQLException
	 */
	protected abstract void computeSurestimation(final RepartitionVariableSelect selectVariable) throws SQLException;

	/**
	 * compute Fortune nette
	 *
	 * @throws SQLException
	 */
	private void computeFortuneNette() throws SQLException {
		// fonds propres (-)
		this.computeFondsPropres();

		// passif repartis (-)
		this.computePassifsRepartis();

		// Compensation has to run after the fonds propres and passifs have been added, and before
		// saveFortuneNette, so the saved fortune nette already holds the compensated columns.
		this.computeTotalFortuneNette();

		// fortune nette
		this.saveFortuneNette();
	}

	/**
	 * Save the fortune nette
	 */
	private void saveFortuneNette() {
		this.getResults()
		    .getFortuneNette()
		    .setColumns(columnsSum.getColumns());
		this.getResults()
		    .getFortuneNette()
		    .setSumAllColumns(columnsSum.getSumAllColumns());
	}

	/**
	 * compute Actif brut local
	 *
	 * @param selectVariable variable selection
	 * @throws SQLException
	 */
	private void computeActifBrutLocalise(final RepartitionVariableSelect selectVariable) throws SQLException {
		this.processVariables(selectVariable, RevenuFortune.FORTUNE, this.getTypeRepartition());
	}

	/**
	 * compute Fonds propres
	 *
	 * @throws SQLException
	 */
	private void computeFondsPropres() throws SQLException {
		final RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// tax code select
		final ArrayList<String> codeIn = new ArrayList<>();
		// Selects only code 12.70, which the actifs bruts step leaves out.
		codeIn.add("12.70");
		selectVariable.setWhereCodeIn(codeIn);

		this.processVariables(selectVariable, RevenuFortune.FORTUNE, this.getTypeRepartition());
	}
}
