/*
 * Specialises RepartitionItem by supplying, through its getRepartitionCalcul override, a
 * RepartitionIntercommunaleRevenuCalcul fixed at the COMMUNAL hierarchy level; everything else is
 * inherited.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems.repartition.intercommunale;

import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.RepartitionIntercommunaleRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

public class RepartitionIntercommunaleRevenuItem extends RepartitionItem {


	/**
	 * Adds no state: every argument, including both list names, goes unchanged to the
	 * RepartitionItem constructor, whose ElementParserException propagates.
	 */
	public RepartitionIntercommunaleRevenuItem(String name, Reference sourceItems, Reference table, Reference code, Reference libelle,
		Reference civilite, Reference admis, DataResource dataResource, String listname, String listnameParam)
		throws ElementParserException {
		super(name, sourceItems, table, code, libelle, civilite, admis, dataResource, listname, listnameParam);
	}

	@Override
	protected RepartitionCalcul getRepartitionCalcul(ProtectedMap dataModel, DataResource dataResource) {
		// Each call creates a new calculator, handing it the given data model and resource plus
		// this item; the hierarchy level is always COMMUNAL here.
		return new RepartitionIntercommunaleRevenuCalcul(dataModel, dataResource, RepartitionHierarchie.COMMUNAL, this);
	}


}
