/*
 * Computes the intercantonal split of wealth by specializing the generic wealth calculation. It
 * selects only variables that take part in the ICC base and uses the cantonal key as given.
 * Results go into a cantonal results holder whose session attributes are reset rather than read
 * from the data model. computeSurestimation first sums real-estate wealth (rubric 15.00) per
 * canton of taxation through getTotalFortuneImmeubles. Then, for each canton with a configured
 * overvaluation rate, it writes the rounded difference to the table, to the canton's column total
 * and to the surestimation map.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionFortuneCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale.results.RepartitionIntercantonaleResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.RepartitionColumnSum;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation pour la repartition intercantonale de la fortune.
 *
 */
public class RepartitionIntercantonaleFortuneCalcul extends RepartitionFortuneCalcul {

	/**
	 * Returned by getResults; built with initValue false, so no rate-determining or taxable values
	 * are carried over from the data model.
	 */
	private final RepartitionIntercantonaleResults results;

	/**
	 * Constructeur.
	 *
	 * @param dataModel le dataModel
	 * @param dataResource le dataResource
	 * @param hierarchie le hierarchie
	 */
	public RepartitionIntercantonaleFortuneCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource,
			RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
		this.results = new RepartitionIntercantonaleResults(dataModel, false);
	}

	@Override
	public RepartitionResults getResults() {
		return results;
	}

	@Override
	protected void setSelectParticipeAssieteType(RepartitionVariableSelect selectVariable) {
		// Restricts the select to variables flagged as participating in the ICC base.
		selectVariable.setWhereICCParticipeAssiette(Boolean.TRUE);
	}

	@Override
	protected String getSelectedKey(RepartitionVariable variable, String key, String keyInternationale,
			String keyCommunale) {
		// Always keeps the cantonal key; the international and communal keys are ignored.
		return key;
	}

	@Override
	protected void computeSurestimation(RepartitionVariableSelect selectVariable) throws SQLException {
		// Recuperer la fortune de tous les immeubles suivant la localite
		RepartitionColumnSum valeurImmeubles = getTotalFortuneImmeubles(selectVariable);
		// With no real estate or a zero total there is nothing to overvalue, so no row is written
		// and rowIndex stays unchanged.
		if (valeurImmeubles.getColumns().isEmpty() || valeurImmeubles.getSumAllColumns().longValue() == 0) {
			return;
		}

		// Ajout des immeubles surestimes par canton
		List<Object> sortedKeys = new ArrayList<>(valeurImmeubles.getColumns().keySet());
		// Maps a canton code to its overvaluation rate in percent; cantons missing from this map
		// are skipped.
		Map<String, Long> surestimationParameters =
			dataResource.get(ResourceEnum.SURESTIMATION_IMMEUBLES.code(), null, null);
		Iterator<Object> it = sortedKeys.iterator();
		// Running sum over the cantons processed so far; each row shows the total accumulated up
		// to and including its canton.
		Long surestimationTotal = 0L;
		boolean valuesAdded = false;
		while (it.hasNext()) {
			String canton = (String) it.next();
			if (surestimationParameters.containsKey(canton)) {
				Long taux = surestimationParameters.get(canton);
				Long value = valeurImmeubles.getColumnValue(canton);
				// A rate of 100 or a zero value yields no difference, so the canton adds nothing.
				if (taux.longValue() == Long.valueOf(100).longValue() || value.longValue() == 0) {
					continue;
				}
				// (Fortune immeubles * taux) / 100
				double valueSurestimee = taux.doubleValue() / 100;
				valueSurestimee = valueSurestimee * value.doubleValue();
				// Example: rate 120 on 500000 gives 1.2 * 500000 = 600000, a difference of 100000;
				// rate 90 gives 450000, a difference of -50000.
				long difference = Math.round(valueSurestimee) - value;
				surestimationTotal = surestimationTotal + difference;

				// Trace ligne de la table de repartition
				table.addRow(rowIndex, "15.90",
					SharedUtils.translate("label.recapitulation.repartition.totalsurestimationifd"),
					RepartitionCivilite.FO,
					surestimationTotal,
					canton,
					difference,
					0.0d,
					"");

				// Ajouter au total de tous les montants a repartir par canton
				addToColumnTotal(canton, difference);

				// Ajout des montant surestimes par canton
				surestimation.put(canton, difference);

				// Every canton is written at the same rowIndex, so their entries share one table
				// row.
				valuesAdded = true;
			}
		}
		// The shared row index advances once after the loop, and only if at least one canton added
		// an entry.
		if (valuesAdded) {
			rowIndex++;
		}
	}

	/**
	 * Builds per-canton real-estate wealth from the selected variables, resolving each amount and
	 * its canton of taxation through the inherited getValue and getCommuneOuCantonTaxation.
	 */
	private RepartitionColumnSum getTotalFortuneImmeubles(RepartitionVariableSelect selectVariable) throws SQLException {
		List<RepartitionVariable> variables = selectVariable.getVariable();
		RepartitionColumnSum valeurImmeubles = new RepartitionColumnSum();
		for (RepartitionVariable variable: variables) {
			// Only rubric 15.00 variables feed the real-estate total.
			if ("15.00".equals(variable.getRubrique())) {
				// Le 3eme niveau est un tableau
				if (variable.getTable() == null || "".equals(variable.getTable())) {
					Long value = getValue(variable, variable.getKeyCantonaleFortune(), variable.getReferencedKey());
					Object canton = getCommuneOuCantonTaxation(variable.getCanton(), variable.getLocalite());
					valeurImmeubles.put(canton, value);
				} else {
					Collection<?> coll = getTableRowIndexes(variable.getTable());
					if (coll != null && !coll.isEmpty()) {
						for (Object aColl : coll) {
							String key = (String) aColl;
							String basekey = variable.getTable() + "." + key;
							Long value = getValue(variable, basekey + "." + variable.getKeyCantonaleFortune(),
								basekey + "." + variable.getReferencedKey());
							Object canton = getCommuneOuCantonTaxation(basekey + "." + variable.getCanton(),
								basekey + "." + variable.getLocalite());
							valeurImmeubles.put(canton, value);
						}
					}
				}
			}
		}
		return valeurImmeubles;
	}

	@Override
	protected RepartitionType getTypeRepartition() {
		return RepartitionType.FORTUNE;
	}

}
