/*
 * Pops two operands and pushes their product divided by 100. Two nulls give null, while a single
 * null or empty-text operand counts as Long 0. Two Longs give a Long when the product divides
 * evenly by 100 and a Double otherwise; other Number pairs give a Double, and anything else gives
 * null.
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

public class Percent implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Percent.class, new Percent());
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
			// Example: 250 and 4 give 1000, which divides evenly, so Long 10 is pushed; 15 and 3
			// give 45, so Double 0.45 is pushed.
			if (o2 instanceof Long && o1 instanceof Long) {
				// stay integral only if the product divides evenly by 100
				if (((((Long) o2).longValue() * ((Long) o1).longValue()) % 100) == 0) {
					long res = ((Long) o2).longValue() * ((Long) o1).longValue() / 100;
					calcStack.push(new Long(res));
				} else {
					// Recomputed in double so the fraction is kept; for very large Longs the long
					// product in the test above can overflow and wrap before the modulo.
					double res = ((Number) o2).doubleValue() * ((Number) o1).doubleValue() / 100;
					calcStack.push(new Double(res));
				}
			} else if (o2 instanceof Number && o1 instanceof Number) {
				double res = ((Number) o2).doubleValue() * ((Number) o1).doubleValue() / 100;
				calcStack.push(new Double(res));
			} else {
				// Non-empty strings, dates and other non-numbers end here and push null.
				calcStack.push(null);
			}
		}
	}
}
