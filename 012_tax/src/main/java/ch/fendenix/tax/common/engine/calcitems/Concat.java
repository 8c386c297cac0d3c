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
 * CalcItem for concatenating the calculation item(s)
 * on top of the known model stack using a defined separator.
 */
public class Concat implements CalcItem {

	private String separator;

	public Concat(String separator) { 
		this.separator = separator;
	} 

	/**
	 * Pops all objects from the top of the stack and
	 * concatenates them in the order they were pushed, using the separator.
	 *
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, ch.fendenix.tax.common.engine.util.FastStack,  java.lang.String)
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey)
{ 
		StringBuffer result = new StringBuffer();
		// This drains the entire stack, not just a fixed number of operands, so Concat leaves
		// exactly one String behind.
		while (!calculations.isEmpty()) { 
			Object o = calculations.pop();
			String str = o != null ? o.toString() : "";

			// Null and empty values are skipped and get no separator, so pushes of "a", null, "b"
			// with "," give "a,b".
			if (str.length() > 0) { 
				// The separator is inserted only between non-empty parts; a null or empty
				// separator joins the parts directly.
				if (result.length() > 0 && separator != null && separator.length() > 0) 
					result.insert(0, separator);
				// Inserting at the front reverses the pop order, so the parts come out in the
				// order they were pushed.
				result.insert(0, str);
			} 
		} 

		// On an empty stack the result is the empty string.
		calculations.push(result.toString());
	} 
	/**
	 * Creates an instance of Concat from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * Parses the XMLElement, creates an instance of Concat for it and returns
it.
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			Concat concat = new Concat(element.getAttributeValue("separator"));
			return new ClassObjectPair(concatClass == null ? (concatClass =
loadClass("ch.fendenix.tax.common.engine.calcitems.Concat")) : concatClass, concat);
		} 
	} 

	static Class concatClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
