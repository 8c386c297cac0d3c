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
 * CalcItem for pushing the result of an equality comparision
 * operation on the calculation stack.
 */
public class Equals implements CalcItem {

	/**
	 * Pops two Object from the known model
	 * stack - if both objects are of Long type,
	 * their equality in terms of the equals() method
	 * is pushed back to the stack; if both are Numbers,
	 * their equality within a small tolerance is pushed
	 * back - else their equality in terms of the equals()
	 * methods is pushed back to the stack (two nulls are equal).
	 * 
	 * Note: all arithmetic calculations are based on double values!
	 *  exception to reals are longs (Integer/BigInteger)
	 * 
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey) { 

		Object arg1 = calculations.pop();
		Object arg2 = calculations.pop();
		// Two Longs are compared exactly, so large values that differ by less than the tolerance
		// still count as unequal.
		if (arg1 instanceof Long && arg2 instanceof Long) { 

			calculations.push(Boolean.valueOf(arg1.equals(arg2)));
		} else if (arg1 instanceof Number && arg2 instanceof Number) { 

			// Mixed or floating-point numbers count as equal within 1e-8, so Long 3 and Double 3.0
			// are equal.
			boolean test = Math.abs(((Number) arg2).doubleValue() - ((Number) arg1).doubleValue()) < 0.00000001;
			calculations.push(Boolean.valueOf(test));
		} else if (arg1 == null && arg2 == null) { 

			calculations.push(Boolean.TRUE);
		} else if (arg1 != null) {
			// Values that are not both numbers use equals, so Long 3 and String "3" are unequal.
			calculations.push(arg1.equals(arg2) ? Boolean.TRUE : Boolean.FALSE);
		} else { 

			// Reached only when arg1 is null and arg2 is not, which gives FALSE.
			calculations.push(Boolean.FALSE);
		} 
	} 
	/**
	 * Creates an instance of Equals from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			Equals logicOperation = new Equals();
			return new ClassObjectPair(equalsClass == null ? (equalsClass = loadClass 
("ch.fendenix.tax.common.engine.calcitems.Equals")) : equalsClass, logicOperation);
		} 
	} 

	static Class equalsClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
