/*
 * Pops two values and pushes their difference, taking the second value popped minus the first, so
 * the operand nearer the top of the stack is the one subtracted. Null or an empty text form counts
 * as a Long zero unless both values are null, in which case null is pushed. Two Longs give a Long
 * result, any other pair of numbers gives a Double, and anything non-numeric gives null.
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
 * Subtraction of two objects where NULL is interpreted as ZERO.
 * Behaviour:
 * arg1 = 5
 * arg2 = null
 * Compares arg1 MINUS arg2 will result in:
 * 5 - 0 = 5
 *
 * arg1 = null
 * arg2 = null
 * Comapres arg1 MINUS arg2 will result in
 * null
 *
 * Result == Depends on Class of input data
 * </pre>
 */
public class Minus implements CalcItem {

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
	    // Any object whose toString is empty is treated as zero, not only strings; a non-empty
	    // string such as "5" stays a String and ends in the null branch.
	    if (value1 == null || value1.toString().length() == 0) {
	    	value1 = new Long(0);
	    }
	    if (value2 == null || value2.toString().length() == 0) {
	    	value2 = new Long(0);
	    }
		if (value1 instanceof Long && value2 instanceof Long) {
			// E.g. popping Long 3 then Long 10 gives 10 - 3 = 7; Java long arithmetic wraps
			// silently on overflow.
			long l = ((Long) value2).longValue() - ((Long) value1).longValue();

			stack.push(new Long(l));

		} else if (value1 instanceof Number && value2 instanceof Number) {
			// Mixed types such as Integer 3 and Long 10 land here and give Double 7.0.
			double d = ((Number) value2).doubleValue() - ((Number) value1).doubleValue();

			stack.push(new Double(d));

		} else {
			stack.push(null);
		}
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			Minus result = new Minus();

			return new ClassObjectPair(( cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.Minus"))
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
