/*
 * Specialises the income distribution calculation for the federal level, choosing selection
 * filters and the distribution type from the inherited quasiResident flag. Unlike the wealth
 * counterpart, its results object is created with initValue true. It therefore starts from the
 * rate-determining, Swiss-taxable and non-taxable income already stored in the data model instead
 * of clearing the session sums. computeRevenuDeterminantTaux splits the summed columns into a
 * taxable part and a foreign part held in column EX, then stores the three figures in the results.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale.results.RepartitionInternationaleResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;

public class RepartitionInternationaleRevenuCalcul extends
	RepartitionRevenuCalcul {

	private final RepartitionInternationaleResults results;

	public RepartitionInternationaleRevenuCalcul(LogicModelItem.ProtectedMap dataModel,
		DataResource dataResource, RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
		this.results = new RepartitionInternationaleResults(dataModel, true);
	}

	@Override
	public RepartitionResults getResults() {
		return this.results;
	}

	@Override
	protected void setSelectParticipeAssieteType(
		RepartitionVariableSelect selectVariable) {
		selectVariable.setWhereIFDParticipeAssiette(Boolean.TRUE);
	}

	@Override
	protected void setSelectRevenuRepartitionRevenusNets(
		RepartitionVariableSelect selectVariable) {
		// Quasi-resident cases filter on their own federal distribution-mode column; both branches
		// keep only variables whose mode is REVENUS_NETS.
		if (this.quasiResident) {
			selectVariable
				.setWhereRevenuRepartitionFederaleQuasiResident(RepartitionMode.REVENUS_NETS);
		} else {
			selectVariable
				.setWhereRevenuRepartitionFederale(RepartitionMode.REVENUS_NETS);
		}
	}

	@Override
	protected void setSelectRevenuRepartitionTypeNotRevenusNets(
		RepartitionVariableSelect selectVariable) {
		// Complement of the previous hook: it uses the same column choice but keeps the variables
		// whose mode is not REVENUS_NETS.
		if (this.quasiResident) {
			selectVariable
				.setWhereRevenuRepartitionFederaleQuasiResidentNot(RepartitionMode.REVENUS_NETS);
		} else {
			selectVariable
				.setWhereRevenuRepartitionFederaleNot(RepartitionMode.REVENUS_NETS);
		}
	}

	@Override
	protected String getSelectedKey(RepartitionVariable variable, String key,
		String keyInternationale, String keyCommunale) {
		// The same rule as the wealth calculator, applied to the income key: null or empty falls
		// back to the generic key.
		if ((variable.getKeyRevenuInternational() != null)
			&& (variable.getKeyRevenuInternational().length() > 0)) {
			return keyInternationale;
		}
		return key;
	}

	@Override
	protected RepartitionType getTypeRepartition() {
		if (this.quasiResident) {
			return RepartitionType.REVENU_NATIONAL_QUASI_RESIDENT;
		}
		return RepartitionType.REVENU_NATIONAL;
	}

	@Override
	protected void computeRevenuDeterminantTaux() {

		// The rate-determining income is the sum over every column, the foreign column included.
		Long revenuDeterminant = this.columnsSum.getSumAllColumns();

		Long etrangerValue = 0L;
		// Without an EX column the foreign part stays zero, so the whole sum counts as taxable.
		if (this.columnsSum.getColumns().containsKey("EX")) {
			etrangerValue = this.columnsSum.getColumnValue("EX");
		}
		Long imposableValue = this.columnsSum.getSumAllColumns() - etrangerValue;

		// A zero or negative taxable part zeroes all three figures. Example: GE=1000 and EX=3000
		// give a determinant of 4000, taxable 1000 and non-taxable 3000; GE=-500 and EX=3000 give
		// a taxable part of -500, so all three become 0.
		if (imposableValue <= 0) {
			revenuDeterminant = 0L;
			imposableValue = 0L;
			etrangerValue = 0L;
		}

		getResults().setRevenuDeterminantPourLeTaux(revenuDeterminant);
		getResults().setRevenuTotalImposable(imposableValue);
		getResults().setRevenuTotalNonImposable(etrangerValue);

	}
}
