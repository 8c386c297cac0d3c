/*
 * Recalculates a single logic-model item, found by key at initialisation, each time the wizard
 * display requests this item's form info. Initialisation has to come first: it looks up the key,
 * rejects a missing one and gives the item its data resource. getFormInfo then calls dataChanged
 * on that stored item.
 */
package ch.fendenix.tax.ge.pp.engine.wizarddisplay.items;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.ge.pp.engine.modelitems.PPLogicModelItem;

import java.util.List;
import java.util.Map;

public class RecalcSteuerberechnungOnLoadItem extends WizardDisplayModelItem {

	private final DataResource dataResource;
	private final String steuerberechnungKey;
	private PPLogicModelItem item;

	public RecalcSteuerberechnungOnLoadItem(DataResource dataResource, String steuerberechnungKey) {
		this.dataResource = dataResource;
		this.steuerberechnungKey = steuerberechnungKey;
	}

	@Override
	protected void additionalInitializeWizardDisplayModel(Map logicModel) throws InvalidModelException {
		// A value under the key that is not a PPLogicModelItem fails with ClassCastException
		// before the null check is reached.
		item = (PPLogicModelItem) logicModel.get(steuerberechnungKey);
		if (item == null)
			throw new InvalidModelException("invalid key: " + steuerberechnungKey);
		item.setDataResource(dataResource);
		super.additionalInitializeWizardDisplayModel(logicModel);
	}

	public List getChildren() {
		return null;
	}

	public Object getFormInfo(WizardDisplayModelItem.ProtectedMap map, String dmk) {
		item.dataChanged(map, dmk, null, null, "false");
		return null;
	}
}
