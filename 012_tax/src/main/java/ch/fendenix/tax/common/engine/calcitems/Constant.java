/*
 * Constant holds a fixed value that evaluate pushes onto the calculation stack unchanged, whatever
 * the model or key. Its nested XMLFactory builds that value from an element's "value" attribute:
 * Long when the text has no dot, else Double, unless a "class" attribute names another class. The
 * value is then made through the chosen class's constructor taking one String. Static Class fields
 * cache each class once it is first loaded.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.lang.reflect.Constructor;

import org.jdom.Element;

/**
 * CalcItem carrying a Constant.
 */
public class Constant implements CalcItem {

	private Object value;

	public Constant(Object value) { 
		this.value = value;
	} 
	/**
	 * Gives the stored constant.
	 */
	public Object getValue() { 
		return value;
	} 
	/**
	 * Pushes the stored constant onto the known model stack.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey)
{ 
		calculations.push(value);
	} 
	/**
	 * Creates an instance of Constant from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * Parses the XMLElement, creates an instance of Constant for it and returns
it.
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			String value = element.getAttributeValue("value");
			// For example, "12" gives Long 12 and "2.5" gives Double 2.5.
			Class cl = value.indexOf(".") == -1 ? (longClass == null ? (longClass =
loadClass("java.lang.Long")) : longClass) : (doubleClass == null ? (doubleClass =
loadClass("java.lang.Double")) : doubleClass);

			if (element.getAttributeValue("class") != null) { 

				try { 

					// The "class" attribute replaces the Long/Double choice, so that class must
					// offer a public constructor taking one String.
					cl = Class.forName(element.getAttributeValue("class"));
				} catch (ClassNotFoundException cnfe) { 

					throw new ElementParserException(cnfe);
				} 
			} 
			Object valueObject = null;
			try { 

				Constructor constructor = cl.getConstructor(new Class[] 
{(stringClass == null ? (stringClass = loadClass("java.lang.String")) :
stringClass)});
				valueObject = constructor.newInstance(new Object[] { value });
			} catch (Throwable t) { 

				// Any failure is wrapped here, such as a NumberFormatException from "abc" under
				// Long, or a class with no String constructor.
				throw new ElementParserException(t);
			} 

			return new ClassObjectPair(constantClass == null ? (constantClass =
loadClass("ch.fendenix.tax.common.engine.calcitems.Constant")) : constantClass, new
Constant(valueObject));
		} 
	} 

	/**
	 * Each cache stays null until loadClass first fills it.
	 */
	static Class longClass;
	static Class doubleClass;
	static Class stringClass;
	static Class constantClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A failed lookup of these fixed names surfaces as an Error, not a checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
