package ch.fendenix.tax.common.engine.modelitems.optionitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Dieser {@link Select.OptionItemFactory}-Typ ist in der Lage, DropDown-Optionen
 * abhängig von aktuellen Datenreferenzen und vorgegebenen DataResource-Elementen
 * aufzubauen.
 */
public class ListOptionItem implements Select.OptionItemFactory {
	/**
	 * Map mit den DTO-OptionItems.
	 */
	private Map optionMap;
	
	/**
	 * Code zur vorgegebenen DataResource-Liste.
	 */
	private String code;
	
	/**
	 * Optionale Referenz zu ref1 gelöst durch DataResource.
	 */
	private Reference relRef1;
	
	/**
	 * Optionale Referenz zu ref2 gelöst durch DataResource.
	 */
	private Reference relRef2;
	
	/**
	 * DataResource, aus der die Daten bezogen werden.
	 */
	private DataResource dataResource;
	
	/**
	 * Wenn true wird der Text-Eintrag der DTO-OptionItems
	 * für eine Übersetzung durch den Client präpariert.
	 */
	private boolean localized;
	
	/**
	 * Liefert die gewünschte List - OptionItem-Factory 
	 * @param code Code zur vorgegebenen DataResource-Liste.
	 * @param relRef1 Optionale Referenz zu ref1 gelöst durch DataResource.
	 * @param relRef2 Optionale Referenz zu ref2 gelöst durch DataResource.
	 * @param dataResource DataResource, aus der die Daten bezogen werden.
	 * @param localized Wenn true wird der Text-Eintrag der DTO-OptionItems für eine Übersetzung durch den Client präpariert.
	 */
	public ListOptionItem(String code, Reference relRef1, Reference relRef2, DataResource dataResource, boolean localized) {
		this.code = code;
		this.relRef1 = relRef1;
		this.relRef2 = relRef2;
		this.dataResource = dataResource;
		this.localized = localized;
	}

	/** {@inheritDoc} */
	public OptionItemsDTO getOptionItems(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		ModelItemDTO miDTO;
		
		Object ref1 = null;
		if (relRef1 != null) {
			// The reference name is combined with the current key so that a reference inside a
			// table resolves to the same row.
			miDTO = dataModel.get(EngineUtil.mergeModelKey(relRef1.getName(), dataModelKey));
			if (miDTO != null) {
				ref1 = miDTO.getValue();
			}
		}
		
		Object ref2 = null;
		if (relRef2 != null) {
			miDTO	= dataModel.get(EngineUtil.mergeModelKey(relRef2.getName(), dataModelKey));
			if (miDTO != null) {
				ref2 = miDTO.getValue();
			}
		}
		
		// With no dataResource, optionMap is not reset, so the result from the previous call is
		// returned again.
		if (dataResource != null) {
			if (localized) {
				optionMap = dataResource.getLocalized(code, ref1, ref2);
			} else {
				optionMap = dataResource.get(code, ref1, ref2);
			}
		}

		// A missing list gives an empty map, never a null in the DTO.
		if (optionMap == null) {
			optionMap = new HashMap();
		}
		
		return new OptionItemsDTO(localized, optionMap);
	}

	/** {@inheritDoc} */
	public void additionalInitializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		if (relRef1 != null) {
			// Changes to either reference must rebuild the options, so this item listens on both.
			relRef1.registerListenerOnReference (logicModel, logicModelItem, true);
		}
		if (relRef2 != null) {
			relRef2.registerListenerOnReference (logicModel, logicModelItem, true);
		}
	}

	/** {@inheritDoc} */
	public boolean hasLocalizedOptions() {
		return localized;
	}
	
	/**
	 * Factory zum Einlesen der Beschreibung der List-Optione
	 */
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			DataResource dataResource = null;
			
			List elements = element.getChildren();
			Iterator i = elements.iterator();

			while (i.hasNext()) {
				Element subElement = (Element) i.next();
				
				try {	
					String subElementName = subElement.getName();
					ElementParser parser;
					ClassObjectPair cop;

					// Every child goes through its registered parser; a name with no parser aborts
					// the whole parse.
					parser = factory.getParser (subElementName);
					cop = parser.parse (subElement, factory);
					
					Object ref = cop.getObject ();
					
					// Only DataResource children are accepted; with several, the last one wins.
					if (ref instanceof DataResource) {
						dataResource = (DataResource)ref;
					} else {
						throw new ElementParserException ("invalid child element type: " + ref);
					} 
					
				} catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException ("could not locate parser for " + subElement.getName(), pnre);
				}
			}
			
			Reference ref1 = null;
			Reference ref2 = null;
			if (element.getAttribute ("ref1") != null)	{
				ref1 = new Reference (element.getAttributeValue ("ref1"), true);
			}
			// An absolute reference overrides a relative one given in the same element.
			if (element.getAttribute ("absRef1") != null)	{
				ref1 = new Reference (element.getAttributeValue ("absRef1"), false);
			}
			if (element.getAttribute ("ref2") != null)	{
				ref2 = new Reference (element.getAttributeValue ("ref2"), true);
			}
			if (element.getAttribute ("absRef2") != null)	{
				ref2 = new Reference (element.getAttributeValue ("absRef2"), false);
			}
			
			// A missing or unreadable "localized" attribute gives false.
			boolean localized = Boolean.valueOf (element.getAttributeValue("localized")).booleanValue();
			
			ListOptionItem result = new ListOptionItem (element.getAttributeValue("list"), ref1, ref2, dataResource, localized);
			
			//Einhaengen in Liste
			return new ClassObjectPair(listOptionItemClass != null ? listOptionItemClass : (listOptionItemClass = classForName("ch.fendenix.tax.common.engine.modelitems.optionitems.ListOptionItem")), result);
		}
	}

	static Class listOptionItemClass;

	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException cnfe) {
				// A missing class becomes a NoClassDefFoundError, which is passed on unchecked.
				throw new NoClassDefFoundError().initCause(cnfe);
			}
		} catch (Throwable  e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Wirft das übergebene Throwable ungeprüft weiter.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		// Erasure makes this cast unchecked, so checked exceptions leave the method without being
		// declared.
		throw (T) throwable;
	}
}
