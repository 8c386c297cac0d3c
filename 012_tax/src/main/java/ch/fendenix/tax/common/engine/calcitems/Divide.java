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
 * CalcItem for pushing the result of an 
 * arithmetic division operation on the calculation stack.
 */
public class Divide implements CalcItem {

	/**
	 * Pops two Number objects from the known model
	 * stack - if both objects are of Numeric type,
	 * their arithmetic division result is pushed back to
	 * the stack.
	 * If the first argument (the divisor) is null, empty or zero,
	 * null is pushed onto the stack.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey) { 

		// arg1, the top of the stack, is the divisor; arg2, pushed first, is the dividend.
		Object arg1 = calculations.pop();
		Object arg2 = calculations.pop();
		if (arg1 == null && arg2 == null) { 

			calculations.push((Object)null);
			return;
		} else if (arg1 == null || arg1.toString().length() == 0) { 

			calculations.push((Object)null);
			return;
		} else if (arg1 instanceof Number && ((Number) arg1).doubleValue() == 0.0) { 

			calculations.push((Object)null);
			return;
		}

		// A null or empty dividend counts as zero, so nothing divided by 5 gives Long 0.
		if (arg2 == null || arg2.toString().length() == 0) { 

			arg2 = new Long(0l);
		} 

		if (arg1 instanceof Long && arg2 instanceof Long) { 

			// check if the division is exact..
			if (((Long) arg2).longValue() % ((Long) arg1).longValue() == 0) { 

				long result = ((Long) arg2).longValue() / ((Long)
arg1).longValue();
				calculations.push(new Long(result));
			} else { 

				// if not exact, make it a double.
				double result = ((Number) arg2).doubleValue() / ((Number)
arg1).doubleValue();
				calculations.push(new Double(result));
			} 
		} else if (arg1 instanceof Number && arg2 instanceof Number) { 

			double result = ((Number) arg2).doubleValue() / ((Number) 
arg1).doubleValue();
			calculations.push(new Double(result));
		} else { 

			// A non-numeric operand that is neither null nor empty gives null.
			calculations.push(null);
		} 
	} 
	/**
	 * Creates an instance of Divide from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			Divide logicOperation = new Divide();
			return new ClassObjectPair(divideClass == null ? (divideClass = loadClass 
("ch.fendenix.tax.common.engine.calcitems.Divide")) : divideClass, logicOperation);
		} 
	} 

	static Class divideClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
