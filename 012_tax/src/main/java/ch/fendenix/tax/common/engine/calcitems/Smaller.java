/*
 * Less-than comparison of the two topmost stack entries that pushes true when the entry below the
 * top is smaller than the top entry. Numbers of any type are compared as doubles, and other values
 * of the same Comparable class are compared with compareTo. Any other pair, including one with a
 * null, pushes null.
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

public class Smaller implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(Smaller.class, new Smaller());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		Object o1 = calcStack.pop();
		Object o2 = calcStack.pop();

		if (o1 instanceof Number && o2 instanceof Number) {
			// Comparing as doubles lets mixed types meet, so Integer 3 below Double 3.5 gives
			// true.
			boolean res = ((Number) o2).doubleValue() < ((Number) o1).doubleValue();
			calcStack.push(res);
		} else if (o1 instanceof Comparable && o2 instanceof Comparable && o1.getClass().equals(o2.getClass())) {
			boolean res = ((Comparable) o2).compareTo(o1) < 0;
			calcStack.push(res);
		} else {
			calcStack.push(null);
		}
	}
}
