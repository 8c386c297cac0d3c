/*
 * Pops two values and pushes TRUE when they differ and FALSE when they match. Two Longs are
 * compared exactly with equals, other pairs of numbers by their double values within a tolerance,
 * other non-null pairs with equals, and nulls by presence: two nulls match, and one null against a
 * value differs. The result is always a Boolean, never null.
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

public class NotEquals implements CalcItem {

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

        final Object value1 = stack.pop();
        final Object value2 = stack.pop();

        if (value1 instanceof Long
				  && value2 instanceof Long) {
			stack.push(value1.equals(value2) ? Boolean.FALSE : Boolean.TRUE);
		} else if (value1 instanceof Number 
						&& value2 instanceof Number) {
				// Differences of 1e-8 or less count as equal: Integer 1 and Double 1.000000001
				// differ by 1e-9, so FALSE is pushed. Two Integers also come here, since only Long
				// pairs take the exact branch.
				boolean b = Math.abs(((Number) value2).doubleValue() - ((Number) value1).doubleValue()) > 0.00000001d;
				stack.push(b ? Boolean.TRUE : Boolean.FALSE);
		} else if (value1 != null && value2 != null) {

        	// Types must match for equals, so Long 1 against String "1" gives TRUE.
        	stack.push(value1.equals(value2) ? Boolean.FALSE : Boolean.TRUE);
        } else if (value1 == null && value2 == null) {
        	stack.push(Boolean.FALSE);
        } else {
        	stack.push(Boolean.TRUE);
        }
    }

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			NotEquals result = new NotEquals();

			return new ClassObjectPair((   cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.NotEquals"))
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
