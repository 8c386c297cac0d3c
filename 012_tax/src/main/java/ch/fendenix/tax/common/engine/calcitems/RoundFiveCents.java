/*
 * Rounds the top stack entry to the nearest multiple of 0.05 by scaling it by 20, rounding and
 * scaling back. Only Double and Float operands change; Long values and other types pass through
 * unchanged, and an empty stack results in a pushed null.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.jdom.Element;

public class RoundFiveCents implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(RoundFiveCents.class, new RoundFiveCents());
		}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		Object o1 = calcStack.isEmpty() ? null : calcStack.pop();
		if (o1 instanceof Double || o1 instanceof Float) {
			// round to the nearest multiple of 0.05
			long rounded = Math.round(((Number) o1).doubleValue() * 20);
			o1 = new Double(rounded / 20.0);
		}
		calcStack.push(o1);
	}
}
