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
 * Calculate NOT from input value
 * If the input is a boolean [true, false] a logical NOT is performed.
 * If the input isn't a boolean, then null is returned.
 *
 * Precondition: 1 Boolean value
 * Result should be NOT(arg1)
 * </pre>
 */
public class NOT implements CalcItem {

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Exactly one operand is consumed.
		Object value1 = stack.pop();

		// Only a Boolean is inverted; null, a String "true" and any other value push null.
		if (value1 instanceof Boolean) {
			// Autoboxed to Boolean before being pushed.
			stack.push(!((Boolean) value1).booleanValue());
		} else {
			stack.push(null);
		}
    }

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			NOT result = new NOT();

			return new ClassObjectPair((cachedClass == null
				? 
			 	(cachedClass = loadClass("ch.fendenix.tax.common.engine.calcitems.NOT"))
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
