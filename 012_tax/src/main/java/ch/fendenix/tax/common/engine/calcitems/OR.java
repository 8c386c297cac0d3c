/*
 * Logical OR over the two topmost calculation stack entries, replacing them with one Boolean. The
 * XML factory builds an instance without reading the element. Only Boolean TRUE counts as true;
 * null, numbers, strings and everything else count as false, so the pushed result is never null.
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

public class OR implements CalcItem {

	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element e, ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(OR.class, new OR());
		}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack calcStack, String dataModelKey) {
		// Checked before either pop, so a stack holding fewer than two entries is left untouched
		// when the exception is thrown.
		if (calcStack.size() < 2) {
			throw new IllegalArgumentException("OR needs 2 elements on stack");
		}
		Object o1 = calcStack.pop();
		Object o2 = calcStack.pop();
		// Example: popping TRUE then null pushes TRUE; popping Long 1 then the string "true"
		// pushes FALSE because neither operand is a Boolean.
		if (o1 instanceof Boolean && ((Boolean) o1).booleanValue()) {
			calcStack.push(Boolean.TRUE);
		} else if (o2 instanceof Boolean && ((Boolean) o2).booleanValue()) {
			calcStack.push(Boolean.TRUE);
		} else {
			calcStack.push(Boolean.FALSE);
		}
	}
}
