/*
 * Unary negation of the top stack entry. Long operands stay Long, other Number types become
 * Double, and null, empty-text or non-numeric operands yield null.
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

public class Opposite implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Opposite.class, new Opposite());
		}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		Object o1 = calcStack.pop();
		// Null and empty-text operands give null, the same result as any other non-number.
		if (o1 == null || o1.toString().length() == 0) {
			calcStack.push(null);
		} else {
			if (o1 instanceof Long) {
				// Subtracting from 0 keeps integral values exact; Long.MIN_VALUE wraps around and
				// stays Long.MIN_VALUE.
				long res = 0 - ((Long) o1).longValue();
				calcStack.push(new Long(res));
			} else if (o1 instanceof Number) {
				// Integer, Float, BigDecimal and other Number types are widened to double, so
				// Integer 3 becomes Double -3.0.
				double res = 0 - ((Number) o1).doubleValue();
				calcStack.push(new Double(res));
			} else {
				calcStack.push(null);
			}
		}
	}
}
