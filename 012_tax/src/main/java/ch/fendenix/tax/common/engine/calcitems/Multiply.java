/*
 * Pops two values and pushes their product, with null or an empty text form standing in for a Long
 * zero. Only when both values are null does null remain the result, so null times 5 gives Long 0
 * rather than null. Two Longs multiply as longs, any other two numbers multiply as doubles giving
 * a Double, and a pair with any non-number pushes null.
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

/**
 * <pre>
 * Multiplication of two objects where NULL is interpreted as ZERO.
 * Behaviour:
 * arg1 = 5
 * arg2 = null
 * Compares arg1 * arg2 will result in:
 * 5 * 0 = 0
 *
 * arg1 = null
 * arg2 = null
 * Comapres arg1 * arg2 will result in
 * null
 *
 * Result == Depends on Class of input data
 * </pre>
 */
public class Multiply implements CalcItem {

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

	    Object value1 = stack.pop();
	    Object value2 = stack.pop();

	    if (value1 == null && value2 == null) {
	    	stack.push(null);
	    	return;
	    }
	    // The test applies to any object whose toString is empty; a non-empty string such as "2"
	    // is left as it is and later yields null.
	    if (value1 == null || value1.toString().length() == 0) {
	    	value1 = new Long(0);
	    }
	    if (value2 == null || value2.toString().length() == 0) {
	    	value2 = new Long(0);
	    }

		if (value1 instanceof Long && value2 instanceof Long) {
			// Popping Long 4 then Long 5 gives Long 20; a product beyond the long range wraps
			// silently under Java arithmetic.
			long l = ((Long) value2).longValue() * ((Long) value1).longValue();

			stack.push(new Long(l));

		} else if (value1 instanceof Number && value2 instanceof Number) {
			// An Integer or Double operand routes here, so Integer 2 times Long 3 gives Double
			// 6.0.
			double d =((Number) value2).doubleValue() * ((Number) value1).doubleValue();

			stack.push(new Double(d));

		} else {
			stack.push(null);
		}
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			Multiply result = new Multiply();

			return new ClassObjectPair(( cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.Multiply"))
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
