/*
 * Replaces the value on top of the evaluation stack with a Boolean that reports whether it is
 * null, an empty string or a number equal to zero, or the reverse of that. The flag given to
 * XMLFactory is handed to every instance it builds and picks which of the two answers is pushed.
 * The paired class object is resolved by name on the first parse and cached in a static field.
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

public class IsNullOrZero implements CalcItem {

	boolean booleanExpression; // true = IsNullOrZero; false = IsNotNullOrZero

	public IsNullOrZero(boolean booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object result = stack.pop();
        boolean bCalculated = false;
        if (result == null) {
        	bCalculated = true;
        } else if (result instanceof String && ((String)result).length() <= 0) {
        	bCalculated = true;
        } else if (result instanceof Number && ((Number)result).doubleValue() == 0) {
			bCalculated = true;
		}

        // With the flag false the answer is inverted: a value of 7 gives bCalculated false, which
        // matches the flag, so TRUE is pushed.
        if (booleanExpression == bCalculated) {
            stack.push(Boolean.TRUE);
        } else {
            stack.push(Boolean.FALSE);
        }
    }

	public static class XMLFactory implements ElementParser {
		private boolean booleanExpression; // true = IsNullOrZero; false = IsNotNullOrZero

		public XMLFactory(boolean booleanExpression) {
			this.booleanExpression = booleanExpression;
		}

		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			IsNullOrZero result = new IsNullOrZero(booleanExpression);
			return new ClassObjectPair(( cachedClass == null ? (cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.IsNullOrZero")) : cachedClass), result);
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
