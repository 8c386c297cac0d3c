package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.jdom.Element;

/**
 * CalcItem for pushing the value of the referenced
 * model item on top of the known model stack.
 */
public class AbsRef extends Reference implements CalcItem {

	/**
	 * The second argument to the superclass constructor is always false for this reference type.
	 */
	public AbsRef(String name) { 
		super(name, false);
	} 
	/**
	 * Gets the ModelItem referenced by this Reference and pushes its value,
	 * or null if there is no such item.
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack calculations, String dataModelKey) { 

		// The lookup key combines the reference name with dataModelKey, so the same name can resolve to
		// different items per dataModelKey.
		ModelItemDTO item = model.get(EngineUtil.mergeModelKey(getName(), dataModelKey));

		if (item != null) { 

			// The item's value is pushed as it is, and it may itself be null.
			calculations.push(item.getValue());
		} else { 
			calculations.push(null);
		} 
	} 
	/**
	 * Creates an instance of AbsRef from the corresponding element
	 * description.
	 */
	public static class XMLFactory implements ElementParser { 

		/**
		 * Parses the XMLElement, creates an instance of AbsRef for it and returns
it.
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws
ElementParserException { 

			// The pair is registered under Reference rather than AbsRef.
			return new ClassObjectPair(referenceClass == null ? (referenceClass =
loadClass("ch.fendenix.tax.common.engine.Reference")) : referenceClass, new AbsRef 
(element.getAttributeValue("name")));
		} 
	} 

	static Class referenceClass;


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
