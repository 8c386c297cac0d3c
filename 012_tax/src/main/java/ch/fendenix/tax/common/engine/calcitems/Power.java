/*
 * Exponentiation of the two topmost stack entries, with the entry below the top as the base and
 * the top entry as the exponent. Two nulls give null, while a single null or empty-text operand
 * becomes Long 0, so a missing exponent gives 1. Long pairs yield a Long when the result is whole
 * and a Double otherwise; other Number pairs always yield a Double.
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

public class Power implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Power.class, new Power());
		}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		Object o1 = calcStack.pop();
		Object o2 = calcStack.pop();
		if (o1 == null && o2 == null) {
			calcStack.push(null);
		} else {
			if (o1 == null || o1.toString().length() == 0) {
				o1 = new Long(0);
			}
			if (o2 == null || o2.toString().length() == 0) {
				o2 = new Long(0);
			}
			if (o1 instanceof Long && o2 instanceof Long) {
				// Example: base 2 with exponent 3 gives 8.0, pushed as Long 8; base 2 with
				// exponent -1 gives 0.5, pushed as Double.
				double res = Math.pow(((Long) o2).longValue(), ((Long) o1).longValue());
				// stay integral unless a negative exponent yields a fraction
				if (res == Math.floor(res)) {
					// A whole double above Long.MAX_VALUE saturates to Long.MAX_VALUE in this
					// cast.
					calcStack.push(new Long((long) res));
				} else {
					calcStack.push(new Double(res));
				}
			} else if (o1 instanceof Number && o2 instanceof Number) {
				double res = Math.pow(((Number) o2).doubleValue(), ((Number) o1).doubleValue());
				calcStack.push(new Double(res));
			} else {
				calcStack.push(null);
			}
		}
	}
}
