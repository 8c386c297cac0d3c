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
 * CalcItem for pushing the result of a greater-than comparison
 * operation on the calculation stack.
 */
public class Greater implements CalcItem {

	/**
	 * Pops two Object from the known model
	 *  tests if the first popped is 
	 *   less than
	 *  the second popped;
	 *  (but only if they are of Numeric type - or both are of the same Comparable 
	 *   type using it's implementation of Comparable#compareTo)
	 * pushes the result back onto the
	 * stack - else null is pushed.
	 * !! Note !!: second operand is less than first operand, as first is pushed last!
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey) { 

		// arg1 is the second operand, pushed last, so the test is whether arg2 > arg1, meaning the
		// earlier push is the greater one.
		Object arg1 = calculations.pop();
		Object arg2 = calculations.pop();
		if (arg1 instanceof Number && arg2 instanceof Number) { 

			// Any two Numbers are compared as doubles, so Long and Double can be mixed.
			boolean test = ((Number) arg2).doubleValue() > ((Number) 
arg1).doubleValue();
			calculations.push(Boolean.valueOf(test));
		} else if (arg1 instanceof Comparable && arg2 instanceof Comparable && 
			arg1.getClass().equals(arg2.getClass())) { 

			boolean test = ((Comparable)arg2).compareTo(arg1) > 0;
			calculations.push(Boolean.valueOf(test));
		} else { 

			// Null or mismatched operands give null rather than a Boolean, unlike AND, which gives
			// FALSE.
			calculations.push(null);
		} 
	} 
	/**
	 * Creates an instance of Greater from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			Greater logicOperation = new Greater();
			return new ClassObjectPair(greaterClass == null ? (greaterClass = loadClass 
("ch.fendenix.tax.common.engine.calcitems.Greater")) : greaterClass, logicOperation);
		} 
	} 

	static Class greaterClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
