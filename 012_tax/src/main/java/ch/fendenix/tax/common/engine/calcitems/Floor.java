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
 * CalcItem for pushing the floor of the object last pushed onto the stack.
 */
public class Floor implements CalcItem {

	/**
	 * Pops one object from the known model
	 * stack, and pushes it's floor value back onto the
	 * stack - else the object is pushed back.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, 
						 String dataModelKey) { 
		// An empty stack is tolerated here and treated as a null operand, whereas the other items
		// pop without checking.
		Object theVal = calculations.isEmpty() ? null : calculations.pop();
		// check for Number
		if (theVal != null && theVal instanceof Number) {
			// The result is always a Double, even for Long input; -2.5 becomes -3.0.
			calculations.push(new Double (Math.floor(((Number)theVal).doubleValue()))); 
		} else {  // notNumber
		  // Null and non-numeric values are pushed back unchanged.
		  calculations.push(theVal);
		}
	} 
	/**
	 * Creates an instance of Floor from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) 
  		    throws ElementParserException { 

			Floor theOp = new Floor();
			return new ClassObjectPair(floorClass == null ? (floorClass = loadClass 
("ch.fendenix.tax.common.engine.calcitems.Floor")) : floorClass, theOp);
		} 
	} 

	static Class floorClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
