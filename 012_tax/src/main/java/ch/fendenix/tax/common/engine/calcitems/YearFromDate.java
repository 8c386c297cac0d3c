/*
 * Turns the Date on top of the calculation stack into its calendar year and puts that year back on
 * the stack as a Long; any other value becomes null. Its nested XMLFactory builds the item from an
 * XML element without reading any attributes.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

public class YearFromDate implements CalcItem {

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack,
			String dataModelKey) {
		// One value is popped and one is pushed, so the stack depth stays the same for any input;
		// a null operand fails the instanceof test and yields null.
		Object value = stack.pop();

		if(value instanceof Date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date)value);
			int year = calendar.get(Calendar.YEAR);
			stack.push(new Long(year));
		} else {
			stack.push(null);
		}
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory)
				throws ElementParserException {

			YearFromDate result = new YearFromDate();

			return new ClassObjectPair(YearFromDate.class, result);
		}
	}
}
