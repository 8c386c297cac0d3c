/*
 * Plugs the international revenu repartition calculation into the generic RepartitionItem. The
 * constructor hands every argument to the parent, and the one override supplies the calculator.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems.repartition.internationale;

import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale.RepartitionInternationaleRevenuCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

public class RepartitionInternationaleRevenuItem extends RepartitionItem {

	/**
	 * All ten arguments go unchanged to RepartitionItem; the parent constructor declares
	 * ElementParserException, so callers must handle it.
	 */
	public RepartitionInternationaleRevenuItem(String name, Reference sourceItems, Reference table, Reference code,
			Reference libelle, Reference civilite, Reference admis, DataResource dataResource, String listname,
			String listnameParam) throws ElementParserException {
		super(name, sourceItems, table, code, libelle, civilite, admis, dataResource, listname, listnameParam);
	}

	/**
	 * Factory override: each call builds a fresh RepartitionInternationaleRevenuCalcul for the
	 * given data model and resource, always at the FEDERAL hierarchy level.
	 */
	@Override
	protected RepartitionCalcul getRepartitionCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource) {
		return new RepartitionInternationaleRevenuCalcul(dataModel, dataResource, RepartitionHierarchie.FEDERAL);
	}

}
