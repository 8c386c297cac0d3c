/*
 * Drains the whole evaluation stack, not just two operands, and pushes back the largest number
 * found among the popped items. Items that are not numbers are dropped without effect, and if the
 * stack was empty or held no numbers, null is pushed. The pushed value is the original Number
 * object, so its type is kept.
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

public class MaxValue implements CalcItem {

  /* (non-Javadoc)
   * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
   */
  public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
    Number max = null;

    while (!stack.isEmpty()) {
      // get the next item on the stack
      Object stackItem = stack.pop();

      // if it's a Number, use it for comparison
      if (stackItem instanceof Number) {
        Number n = (Number) stackItem;

        // Values are compared as doubles with a strict greater-than, so on a tie the first one
        // popped stays; with Long 5 above Double 5.0, the Long 5 is the result.
        if (max == null || n.doubleValue() > max.doubleValue()) {
          max = n;
        }
      }
    }
    // Afterwards this single value is the only item on the stack.
    stack.push(max);
  }

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			MaxValue result = new MaxValue();

			return new ClassObjectPair(( cachedClass == null
				?
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.MaxValue"))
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
