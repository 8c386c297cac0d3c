/*
 * Base for distribution calculations: it keeps the logic data model and the data resource for
 * subclasses, and routes every lookup through one DataModelUtil built over that model.
 */
package ch.fendenix.tax.ge.pp.calculimpot;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;

import java.util.Collection;

public abstract class RepartitionCalculAbstract {
	protected LogicModelItem.ProtectedMap dataModel = null;
	protected DataResource dataResource= null;
    private DataModelUtil dmUtil = null;
	
	/**
	 * The helper is built from the model passed here, so reassigning the protected dataModel field
	 * later does not change what the lookup methods read.
	 */
	public RepartitionCalculAbstract(LogicModelItem.ProtectedMap dataModel ,DataResource dataResource){
		this.dataModel = dataModel;
		this.dataResource = dataResource;
        dmUtil = new DataModelUtil(this.dataModel);
	}
	protected Object getValue(String dmk) {
        return dmUtil.getValue(dmk);
	}
	@SuppressWarnings("unchecked")
	protected Collection<String> getTableRowIndexes(String dmk) {
        // The double cast only relabels the helper's collection as strings; it neither converts
        // nor copies the elements.
        return (Collection<String>) (Collection<?>) dmUtil.getTableRowIndexes(dmk);
	}
	protected long getItemLongValue(String dmk) {
        return dmUtil.getLong(dmk);
	}
}
