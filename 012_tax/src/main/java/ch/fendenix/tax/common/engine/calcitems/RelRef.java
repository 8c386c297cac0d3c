/*
 * Reads a value from the data model, looking it up by this item's name merged with the key of the
 * item being evaluated. It pushes that value, or null when no entry exists. The XML factory takes
 * the name from the element's name attribute and pairs the instance with the Reference class
 * instead of RelRef.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.jdom.Element;

public class RelRef extends Reference implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Reference.class, new RelRef(e.getAttributeValue("name")));
		}
	}

	public RelRef(String name) {
		super(name, true);
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		// the name is resolved relative to the current data model key
		ModelItemDTO item = dataModel.get(EngineUtil.mergeModelKey(getName(), dataModelKey));
		if (item != null) {
			// The item's value is pushed as it is and may itself be null.
			calcStack.push(item.getValue());
		} else {
			calcStack.push(null);
		}
	}
}
