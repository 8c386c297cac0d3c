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
 * CalcItem for pushing the result of an logical AND operation
 * on the calculation stack.
 */
public class AND implements CalcItem {

	/**
	 * Pops two Boolean objects from the known model
	 * stack - if both objects are of Boolean type,
	 * their logical operation result is pushed back to
	 * the stack - else FALSE is pushed back.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String
dataModelKey) { 
		// Both operands are always popped before either is tested, so the stack shrinks by two
		// even when the result is FALSE.
		Object arg1 = calculations.pop();
		Object arg2 = calculations.pop();
		// A null or non-Boolean operand on either side makes the result FALSE rather than failing.
		if (arg1 instanceof Boolean && arg2 instanceof Boolean) { 
			calculations.push(((Boolean) arg1).booleanValue() && ((Boolean)
arg2).booleanValue());
		} else { 
			calculations.push(Boolean.FALSE);
		}
	} 
	/**
	 * Creates an instance of AND from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			AND logicOperation = new AND();
			// The Class object is resolved on first use and cached in the static field; concurrent
			// first calls may both resolve it, which yields the same Class.
			return new ClassObjectPair(andClass == null ? (andClass = loadClass 
("ch.fendenix.tax.common.engine.calcitems.AND")) : andClass, logicOperation);
		} 
	} 

	static Class andClass; 

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an error with the original exception as its cause, so
			// the caller needs no checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
