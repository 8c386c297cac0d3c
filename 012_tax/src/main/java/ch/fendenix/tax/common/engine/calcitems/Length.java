/*
 * Pops one value and pushes the character count of its text form as a Long. Longs are formatted
 * without decimals, other numbers with exactly one decimal digit, and anything else through
 * toString; null counts as length 0. The two formatters are created per instance in the
 * constructor and reused on each evaluation.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.text.DecimalFormat;

import org.jdom.Element;

/**
 * Calculate length of the textual representation of a value
 */
public class Length implements CalcItem {

	private DecimalFormat longFormat = null;
	private DecimalFormat doubleFormat = null;

	public Length() {
		longFormat = new DecimalFormat("0");
		doubleFormat = new DecimalFormat("0.0");
	}

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		int result = 0;

		Object value = stack.pop();

		if (value instanceof Number) {
			if (value instanceof Long) {
				Long l = (Long) value;
				// A minus sign counts toward the length: -123 formats as "-123", giving 4.
				result = longFormat.format(l.longValue()).length();
			} else {
				Number n = (Number) value;
				// The "0.0" pattern rounds to one decimal, so Double 3.14 gives "3.1" (length 3)
				// and Integer 42 gives "42.0" (length 4), not 2.
				result = doubleFormat.format(n.doubleValue()).length();
			}
		} else if (value != null) {
			// A string's own length is used here, so an empty string also gives 0.
			result = value.toString().length();
		}

		// The count is always pushed as a Long, even when the input was null.
		stack.push(new Long(result));
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			Length result = new Length();

			return new ClassObjectPair(( cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.Length"))
			 	:
			 	cachedClass),
				 result);
		}
	}
	static Class cachedClass;
	static Class loadClass(String className) {
        try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
			    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
			}
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
