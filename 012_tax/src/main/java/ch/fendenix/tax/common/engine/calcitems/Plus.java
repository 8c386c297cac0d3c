/*
 * Adds the two topmost stack entries and pushes one result. Two nulls give null, while a single
 * null or empty-text operand counts as Long 0. Two Longs add exactly as long, any other pair of
 * Numbers adds as double, and a pair containing a Date adds millisecond values into a new Date.
 * Every other combination yields null.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Date;

import org.jdom.Element;

public class Plus implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Plus.class, new Plus());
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
			// Long plus Long is tested before the general Number case so that integer sums stay
			// Long instead of turning into Double.
			if (o1 instanceof Long && o2 instanceof Long) {
				long res = ((Long) o1).longValue() + ((Long) o2).longValue();
				calcStack.push(new Long(res));
			} else if (o1 instanceof Number && o2 instanceof Number) {
				double res = ((Number) o1).doubleValue() + ((Number) o2).doubleValue();
				calcStack.push(new Double(res));
			} else if (o1 instanceof Date || o2 instanceof Date) {
				// dates and longs are added as milliseconds
				long res = 0l;
				if (o1 instanceof Date) {
					res += ((Date) o1).getTime();
				}
				// Non-Long operands paired with a Date are skipped, so a Date plus Double 1.5
				// gives back a Date with the same time.
				if (o1 instanceof Long) {
					res += ((Long) o1).longValue();
				}
				if (o2 instanceof Date) {
					res += ((Date) o2).getTime();
				}
				if (o2 instanceof Long) {
					res += ((Long) o2).longValue();
				}
				// Two Dates add both epoch times, so Dates at 1000 ms and 500 ms give a Date at
				// 1500 ms.
				calcStack.push(new Date(res));
			} else {
				calcStack.push(null);
			}
		}
	}
}
