/*
 * Specializes the generic income calculation for the intercantonal split. It selects only ICC-base
 * variables, splits the select between the net-income repartition mode and all other modes, and
 * keeps the cantonal key. Results go to a cantonal holder preloaded from the data model.
 * computeRevenuDeterminantTaux derives three figures from the per-canton column sums: the income
 * determining the rate, the part taxable in Geneva (column GE) and the non-taxable remainder.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercantonale.results.RepartitionIntercantonaleResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;

/**
 * Implementation pour la repartition intercantonale pour les revenus.
 *
 */
public class RepartitionIntercantonaleRevenuCalcul extends RepartitionRevenuCalcul {

	/**
	 * Built with initValue true, so the six income and wealth values start from those stored in
	 * the data model.
	 */
	private final RepartitionIntercantonaleResults results;
	/**
	 * Constructeur.
	 *
	 * @param dataModel le dataModel
	 * @param dataResource le dataResource
	 * @param hierarchie le hierarchie
	 */
	public RepartitionIntercantonaleRevenuCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource,
			RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
		this.results = new RepartitionIntercantonaleResults(dataModel, true);
	}

	@Override
	public RepartitionResults getResults() {
		return results;
	}

	@Override
	protected void setSelectParticipeAssieteType(RepartitionVariableSelect selectVariable) {
		selectVariable.setWhereICCParticipeAssiette(Boolean.TRUE);
	}

	@Override
	protected void setSelectRevenuRepartitionRevenusNets(RepartitionVariableSelect selectVariable) {
		// Selects variables whose cantonal repartition mode is net income.
		selectVariable.setWhereRevenuRepartitionCantonale(RepartitionMode.REVENUS_NETS);
	}

	@Override
	protected void setSelectRevenuRepartitionTypeNotRevenusNets(RepartitionVariableSelect selectVariable) {
		// Selects the complementary set: variables whose cantonal repartition mode is anything but
		// net income.
		selectVariable.setWhereRevenuRepartitionCantonaleNot(RepartitionMode.REVENUS_NETS);
	}

	@Override
	protected String getSelectedKey(RepartitionVariable variable, String key, String keyInternationale,
			String keyCommunale) {
		return key;
	}

	@Override
	protected RepartitionType getTypeRepartition() {
		return RepartitionType.REVENU_CANTONAL;
	}

	@Override
	protected void computeRevenuDeterminantTaux() {
		// Example: columns GE 80000 and VD 20000 give a rate-determining income of 100000, a
		// Geneva part of 80000 and a non-taxable part of 20000.
		Long revenuDeterminant = columnsSum.getSumAllColumns();
		Long geneveValue = 0L;
		if (columnsSum.getColumns().containsKey("GE")) {
			geneveValue = columnsSum.getColumnValue("GE");
		}
		Long nonImposableValue = columnsSum.getSumAllColumns() - geneveValue;
		// Without a positive Geneva column all three figures are zeroed; for instance GE -5000
		// with VD 30000 stores 0, 0, 0.
		if (geneveValue <= 0) {
			revenuDeterminant = 0L;
			geneveValue = 0L;
			nonImposableValue = 0L;
		}
		getResults().setRevenuDeterminantPourLeTaux(revenuDeterminant);
		getResults().setRevenuTotalImposable(geneveValue);
		getResults().setRevenuTotalNonImposable(nonImposableValue);
	}

}
