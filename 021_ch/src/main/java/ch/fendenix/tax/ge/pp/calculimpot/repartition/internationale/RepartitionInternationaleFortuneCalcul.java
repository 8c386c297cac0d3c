/*
 * Specialises the wealth distribution calculation for the federal level by overriding hooks of
 * RepartitionFortuneCalcul. Its results object is created with initValue false, so constructing
 * this calculator clears the FEDERAL session column sums. Variable selection is limited to
 * variables flagged as participating in the federal base. A variable's international key is used
 * when it defines one, and the overestimation step does nothing.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionFortuneCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale.results.RepartitionInternationaleResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.results.RepartitionResults;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;

public class RepartitionInternationaleFortuneCalcul extends
	RepartitionFortuneCalcul {

	private final RepartitionInternationaleResults results;

	public RepartitionInternationaleFortuneCalcul(LogicModelItem.ProtectedMap dataModel,
		DataResource dataResource, RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
		// Until this line runs getResults returns null, so anything the superclass constructor
		// reaches through getResults sees no results object.
		this.results = new RepartitionInternationaleResults(dataModel, false);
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
	protected String getSelectedKey(RepartitionVariable variable, String key,
		String keyInternationale, String keyCommunale) {
		// A null or empty international fortune key falls back to the generic key; any non-empty
		// value selects keyInternationale. keyCommunale is never used at this level.
		if ((variable.getKeyFortuneInternationale() != null)
			&& (variable.getKeyFortuneInternationale().length() > 0)) {
			return keyInternationale;
		}
		return key;
	}

	@Override
	protected void computeSurestimation(RepartitionVariableSelect selectVariable) {
		// nothing to do on federal level
	}

	@Override
	protected RepartitionType getTypeRepartition() {
		return RepartitionType.FORTUNE;
	}

}
