/*
 * Empties the evaluation stack and pushes back the smallest number among the popped items,
 * ignoring every item that is not a Number. When nothing numeric was popped, including the case of
 * an already empty stack, null is pushed instead. The result keeps the type of the chosen Number
 * object, and the XMLFactory builds a new instance for each parsed element.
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

public class MinValue implements CalcItem {

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Number min = null;
        while (!stack.isEmpty()) {
            // get the next item on the stack
            Object stackItem = stack.pop();

            // if it's a Number, use it for comparison
            if (stackItem instanceof Number) {
                Number n = (Number) stackItem;

                // Comparison runs on doubleValue with a strict less-than, so equal values keep the
                // first one popped; popping 3, then -2.5, then Long -2 leaves -2.5 as the minimum.
                if (min == null || n.doubleValue() < min.doubleValue()) {
                    min = n;
                }
            }
        }
        // The stack now holds only this value.
        stack.push(min);
    }

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			MinValue result = new MinValue();

			return new ClassObjectPair(( cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.MinValue"))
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
