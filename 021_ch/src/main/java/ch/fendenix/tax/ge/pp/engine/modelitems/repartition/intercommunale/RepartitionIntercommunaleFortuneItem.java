package ch.fendenix.tax.ge.pp.engine.modelitems.repartition.intercommunale;

import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.RepartitionIntercommunaleFortuneCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.engine.modelitems.repartition.RepartitionItem;

/**
 * A calculation of the inter-communal repartition of wealth must be made. Some
 * intermediate results are dispatched to their target in the model.
 *
 */
public class RepartitionIntercommunaleFortuneItem extends RepartitionItem {

	/**
	 * Creates a new RepartitionIntercommunaleFortuneItem object.
	 * @param name the name of the element
	 * @param sourceItems reference to the string of the sources
	 * @param table the values
	 * @param code Label
	 * @param libelle Label
	 * @param civilite Label
	 * @param admis Label
	 * @param dataResource data resource
	 * @param listname list name dataResource
	 * @param listnameParam listname param dataResource
	 * @throws ElementParserException throw in parser exception
	 */
	@SuppressWarnings("unchecked")
	public RepartitionIntercommunaleFortuneItem(String name, Reference sourceItems, Reference table, Reference code, Reference libelle, Reference civilite, Reference admis, DataResource dataResource, String listname, String listnameParam) throws ElementParserException {
		// All column setup comes from the list named by listname and listnameParam in the data
		// resource, done in the parent constructor.
		super(name, sourceItems, table, code, libelle, civilite, admis, dataResource, listname, listnameParam);
	}

	@Override
	protected RepartitionCalcul getRepartitionCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource) {
		// Unlike the cantonal items, the communal wealth calculation is also given this item, so
		// it works at the communal level with a reference back to the table it fills.
		return new RepartitionIntercommunaleFortuneCalcul(dataModel, dataResource, RepartitionHierarchie.COMMUNAL, this);
	}

}
