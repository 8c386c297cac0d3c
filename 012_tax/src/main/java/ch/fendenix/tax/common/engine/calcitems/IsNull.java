/*
 * Tests the value on top of the evaluation stack for emptiness and replaces it with a Boolean. One
 * class serves both checks: the flag chosen at construction, passed from XMLFactory into each new
 * instance, selects whether emptiness yields TRUE or FALSE. The class object paired with each
 * parsed instance is looked up by name on the first parse and kept in a static field.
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

public class IsNull implements CalcItem {

	boolean booleanExpression; // true = IsNull; false = IsNotNull

	public IsNull(boolean booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object result = stack.pop();

        // null and the empty string both count as null
        if (booleanExpression == (result == null || result instanceof String && ((String)result).length() <= 0)) {
            stack.push(Boolean.TRUE);
        } else {
            stack.push(Boolean.FALSE);
        }
    }

	public static class XMLFactory implements ElementParser {
		private boolean booleanExpression; // true = IsNull; false = IsNotNull

		public XMLFactory(boolean booleanExpression) {
			this.booleanExpression = booleanExpression;
		}

		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			IsNull result = new IsNull(booleanExpression);
			return new ClassObjectPair(( cachedClass == null ? (cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.IsNull")) : cachedClass), result);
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
