/*
 * Rounds the top stack entry to the number of decimal places given by the decimalPlaces attribute,
 * which defaults to 0. Only Double and Float operands change; Long values, other types and null
 * are pushed back untouched, and an empty stack results in a pushed null.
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

public class Round implements CalcItem {

	/**
	 * Count of fractional digits kept; zero or a negative value rounds to a whole Long.
	 */
	int decimalPlaces = 0;

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			int decimalPlaces = 0;
			if (e.getAttributeValue("decimalPlaces") != null) {
				// A non-numeric attribute makes parseInt throw NumberFormatException out of parse.
				decimalPlaces = Integer.parseInt(e.getAttributeValue("decimalPlaces"));
			}
			return new ClassObjectPair(Round.class, new Round(decimalPlaces));
		}
	}

	public Round(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		Object o1 = calcStack.isEmpty() ? null : calcStack.pop();
		if (o1 instanceof Double || o1 instanceof Float) {
			if (decimalPlaces > 0) {
				// Example: with 2 places, 3.14159 is scaled by 100 to 314.159, rounds to 314 and
				// is pushed as Double 3.14.
				double shift = Math.pow(10, decimalPlaces);
				long rounded = Math.round(((Number) o1).doubleValue() * shift);
				o1 = new Double(rounded / shift);
			} else {
				// Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
				o1 = new Long(Math.round(((Number) o1).doubleValue()));
			}
		}
		calcStack.push(o1);
	}
}
