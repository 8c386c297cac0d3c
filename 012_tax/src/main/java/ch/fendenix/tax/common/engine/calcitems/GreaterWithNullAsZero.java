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
 * Comparison of two objects with 0 as default value if null is provided.
 * Behaviour:
 * arg1 = 5
 * arg2 = null
 * Compares arg1 GREATER arg2 will result in:
 * 5 > 0 = true
 *
 * arg1 = null
 * arg2 = null
 * Comapres arg1 GREATER arg2 will result in
 * null
 * Result == true if arg1 > arg2
 * Result == false if arg1 &lt;= arg2
 * Result == null if the arguments are not supported
 * </pre>
 */
public class GreaterWithNullAsZero implements CalcItem {

	private static final Integer ZERO = new Integer(0);

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The top of the stack is the right operand, so value1 is the second argument and value2
		// the first; the result is value2 > value1.
		Object value1 = stack.pop();
		Object value2 = stack.pop();

		// Numbers of mixed types, such as Long and Double, are compared as doubles, so 5L against
		// 4.5 gives true.
		if (value1 instanceof Number
			&& value2 instanceof Number) {
			stack.push(compare((Number)value1, (Number)value2));
		} else if (value1 instanceof Comparable
			&& value2 instanceof Comparable
			&& value1.getClass().equals(value2.getClass())) {
				// The operands are reversed so the first-pushed argument stays on the left,
				// matching compare.
				boolean b = ((Comparable)value2).compareTo(value1) > 0;
				stack.push(b);
		} else if (value1 instanceof Number && value2 == null) {
			stack.push(compare((Number)value1, ZERO));
		} else if (value1 == null && value2 instanceof Number) {
			stack.push(compare(ZERO, (Number)value2));
		} else {
			stack.push(null);
		}
	}

	/**
	 * Compares two numbers
	 */
	private Boolean compare(Number value1, Number value2) {
		// Both sides go through doubleValue, so Long values beyond 2^53 can lose precision and
		// compare as equal.
		boolean result = value2.doubleValue() > value1.doubleValue();
		return result ? Boolean.TRUE : Boolean.FALSE;
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			GreaterWithNullAsZero result = new GreaterWithNullAsZero();

			return new ClassObjectPair(( cachedClass == null
                    ?
                    (cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.GreaterWithNullAsZero"))
                    :
                    cachedClass),
                    result);
		}
	}
	static Class cachedClass;
	/**
	 * Looks up this class by name and caches it in cachedClass; a ClassNotFoundException surfaces
	 * as a NoClassDefFoundError.
	 */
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

	/**
	 * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
