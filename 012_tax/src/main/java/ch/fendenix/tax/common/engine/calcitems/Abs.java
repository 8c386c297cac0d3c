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
 * CalcItem for getting the absolute numeric value of
 * the calculation item on top of the known model stack.
 */
public class Abs implements CalcItem {

	/**
	 * Pops one object from the known model
	 * stack - gets it's absolute numeric value
	 * and pushes this value back to the stack.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey)
{ 
		Object arg1 = calculations.pop();
		// A null operand passes through as null instead of becoming zero.
		if (arg1 == null) { 
			calculations.push(null);
			return;
		} 
		// The null test here never holds after the check above; only an operand whose string form
		// is empty is turned into zero.
		if (arg1 == null || arg1.toString().length() == 0) { 
			arg1 = new Long(0l);
		} 
		if (arg1 instanceof Long) { 
			// Long operands are made positive as longs and then pushed as Double, so Abs always
			// yields a Double; for example, Long -5 gives 5.0.
			long result = Math.abs(((Long) arg1).longValue());
			calculations.push(new Double((double) result));
		} else if (arg1 instanceof Number) { 
			double result = Math.abs(((Number) arg1).doubleValue());
			calculations.push(new Double(result));
		} else { 
			// Operands that are neither empty nor numeric, such as a non-empty String, give null.
			calculations.push(null);
		} 
	} 
	/**
	 * Creates an instance of Abs from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			Abs abs = new Abs();
			return new ClassObjectPair(absClass == null ? (absClass = loadClass
("ch.fendenix.tax.common.engine.calcitems.Abs")) : absClass, abs);
		} 
	} 

	static Class absClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
