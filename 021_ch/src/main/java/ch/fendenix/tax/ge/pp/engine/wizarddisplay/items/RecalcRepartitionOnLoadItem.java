/*
 * Recalculates one or more logic-model items each time the wizard display asks for this item's
 * form info. Initialisation looks up each configured key in the logic model, gives any
 * PPLogicModelItem the data resource, and keeps the found listeners. getFormInfo then fires
 * dataChanged on each of them, so initialisation has to run first.
 */
package ch.fendenix.tax.ge.pp.engine.wizarddisplay.items;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.ModelChangeListener;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.ge.pp.engine.modelitems.PPLogicModelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecalcRepartitionOnLoadItem extends WizardDisplayModelItem {

	private final DataResource dataResource;
	private final String[] recalcItems;
	private ModelChangeListener item;
	private final List<ModelChangeListener> items = new ArrayList<ModelChangeListener>();

	public RecalcRepartitionOnLoadItem(DataResource dataResource, String[] recalcItems) {
		this.dataResource = dataResource;
		// The array is cloned so later changes to the caller's array do not alter the key list.
		this.recalcItems = recalcItems.clone();
	}

	public RecalcRepartitionOnLoadItem(DataResource dataResource, String repartition) {
		this.dataResource = dataResource;
		this.recalcItems = new String[]{repartition};
	}

	@Override
	protected void additionalInitializeWizardDisplayModel(Map logicModel) throws InvalidModelException {
		// Cleared so that a repeated initialisation does not fire each listener twice.
		items.clear();
		for (String key : recalcItems) {
			// A value under the key that is not a ModelChangeListener fails here with
			// ClassCastException.
			item = (ModelChangeListener) logicModel.get(key);
			if (item == null)
				throw new InvalidModelException("invalid key: " + key);
			items.add(item);
			if (item instanceof PPLogicModelItem)
				((PPLogicModelItem) item).setDataResource(dataResource);
			super.additionalInitializeWizardDisplayModel(logicModel);
		}
	}

	public List getChildren() {
		return null;
	}

	public Object getFormInfo(WizardDisplayModelItem.ProtectedMap map, String dmk) {
		// Every configured key's item is recalculated here; nothing is recalculated before
		// initialisation.
		for (ModelChangeListener recalcItem : items)
			recalcItem.dataChanged(map, dmk, null, null, "false");
		return null;
	}
}
