/*
 * Supplies select options in two forms: one fixed OptionItemDTO built from the XML description, or
 * one option built on each call from the value that a relative reference points to in the data
 * model. Optional calc items are evaluated on a stack first, and a Boolean false result hides the
 * option. The nested XMLFactory reads child elements as calc items and reads attributes to choose
 * between the two constructors. additionalInitializeReferences registers the owning item as
 * listener on the reference and on every calc item that is itself a Reference.
 */
package ch.fendenix.tax.common.engine.modelitems.optionitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.calcitems.RelRef;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Ein Item dieser Klasse entspricht generell einem DTO-OptionItem
 * aufgrund einer Referenz.
 */
public class SimpleOptionItem implements Select.OptionItemFactory {
	/**
	 * Map mit den DTO-OptionItem-Informationen.
	 */
	private Map optionMap;
	
	/**
	 * Referenz zum Value-Element, aufgrund dessen
	 * ein fiktives DTO-OptionItem erstellt werden soll.
	 */
	private RelRef ref;
	
	/**
	 * Bezeichnet generich die Klasse des Wertes aus ref.
	 * clazz muss über Konstruktoren aus einem String heraus erstellbar sein.
	 */
	private Class clazz;
	
	/**
	 * Text-Kurzdarstellung
	 */
	private String shortText;
	
	/**
	 * Text-Langdarstellung
	 */
	private String text;
	
	/**
	 * Wenn true, soll die Auswahl übersetzt werden.
	 */
	private boolean toBeTranslated;
	
	/**
	 * Auf Basis dieser CalcItems wird entschieden, ob diese OptionItemDTO in die Auswahl gelangt.
	 */	
	private List calcItems;
	
	/**
	 * Fixed form: the option value must not be null, because its string form is the map key; ref
	 * stays null.
	 */
	public SimpleOptionItem(OptionItemDTO option, List calcItems) {
		this.optionMap = new LinkedHashMap();
		this.optionMap.put (option.getValue().toString(), option);
		
		this.calcItems = calcItems;
	}
	
	/**
	 * Reference form: optionMap stays null, so getOptionItems builds the option anew from ref on
	 * each call.
	 */
	public SimpleOptionItem(RelRef ref, Class clazz, String shortText, String text, boolean toBeTranslated, List calcItems) {
		this.ref = ref;
		this.clazz = clazz;
		this.shortText = shortText;
		this.text = text;
		this.toBeTranslated = toBeTranslated;
		this.calcItems = calcItems;
	}
	
	/** {@inheritDoc} */
	public OptionItemsDTO getOptionItems(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		
		/*
		 * Führe die conditional CalcItems aus
		 */
		if (calcItems != null && calcItems.size() > 0) {
			// Each call gets a fresh stack; the calc items work on it in list order, and whatever
			// is on top after the last one is the condition.
			FastStack stack = new FastStack ();

			Iterator i = calcItems.iterator();
			while (i.hasNext()) {
				CalcItem ci = (CalcItem)i.next();

				ci.evaluate(dataModel, stack, dataModelKey);
			}

			// Resultat vom Stack holen
				Object bValue = stack.size() > 0 ? stack.pop() : null;
			// Only a Boolean false excludes the option; an empty stack, null or a non-Boolean top
			// value keeps it.
			if (bValue != null && bValue instanceof Boolean) {
				boolean b = ((Boolean)bValue).booleanValue();
				if (!b) {
					//Nicht mit in Auswahl berücksichtigen aufgrund calcItems - Resultat
					return null;
				}
			}
		}
		
		// The fixed form returns the same map on every call, always marked as not localized.
		if (optionMap != null) {
			return new OptionItemsDTO(false, optionMap);
		}
		
		if (ref != null) {
			Map result = new LinkedHashMap();
			
			try {
				// clazz must have a public constructor taking one String; the String class is
				// looked up once and cached.
				Constructor constructor = clazz.getConstructor(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
				ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(ref.getName(), dataModelKey));
				// A missing DTO or null value yields an empty map rather than null, so the select
				// still gets a result.
				if (miDTO != null && miDTO.getValue() != null) {
					// For example, with clazz Long and a stored value "42", this builds Long 42
					// and the map key becomes "42".
					Object value = constructor.newInstance (new Object [] {miDTO.getValue().toString()});
					OptionItemDTO optionItemDTO = new OptionItemDTO (value, shortText, text, toBeTranslated);
					result.put (optionItemDTO.getValue().toString(), optionItemDTO);
				}
			} catch (Exception e) {
				// Any reflection or conversion failure is only printed, and the result map stays
				// empty.
				e.printStackTrace();
			}
			
			return new OptionItemsDTO(false, result);
		}
		
		// Reached only with neither fixed map nor ref; the caller sees the same null as for an
		// excluded option.
		return null;
	}

	/** {@inheritDoc} */
	public void additionalInitializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		if (ref != null) {
			ref.registerListenerOnReference (logicModel, logicModelItem, false);
		}
		
		/*
		 * Registriere die conditional CalcItems
		 */
		Iterator i = calcItems.iterator();
		// Unlike getOptionItems, this loop needs calcItems to be non-null; the XML factory always
		// passes a list.
		while (i.hasNext()) {
			CalcItem ci = (CalcItem)i.next();
			
			// Only calc items that are References get a listener; others are evaluated but not
			// watched.
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	/** {@inheritDoc} */
	public boolean hasLocalizedOptions() {
		// Options are never marked localized as a whole; translation is set per option through
		// toBeTranslated.
		return false;
	}
	
	/**
	 * Factory zum Einlesen der Beschreibung der List-Optione
	 */
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			List calcItems = new ArrayList();
			
			List elements = element.getChildren();
			Iterator i = elements.iterator();

			// Every child element must parse to a CalcItem; any other object, or a name without a
			// registered parser, aborts parsing.
			while (i.hasNext()) {
				Element subElement = (Element) i.next();
				
				try {	
					String subElementName = subElement.getName();
					ElementParser parser;
					ClassObjectPair cop;

					parser = factory.getParser (subElementName);
					cop = parser.parse (subElement, factory);
					
					Object ref = cop.getObject ();
					
					if (ref instanceof CalcItem) {
						calcItems.add(ref);
					} else {
						throw new ElementParserException ("invalid child element type: " + ref);
					} 
					
				} catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException ("could not locate parser for " + subElement.getName(), pnre);
				}
			}
			
			// The value class defaults to Long unless a class attribute names another class.
			Class clazz = longClass != null ? longClass : (longClass = classForName("java.lang.Long"));
			if (element.getAttributeValue ("class") != null) {
				try {
					clazz = Class.forName(element.getAttributeValue("class"));
				} catch (ClassNotFoundException cnfe) {
					throw new ElementParserException (cnfe);
				}
			}
			
			Object value = null;
			// The value attribute is converted through the String constructor, e.g. value="3" with
			// the default class gives Long 3; any failure is wrapped.
			if (element.getAttribute("value") != null) {
				String sValue = element.getAttributeValue("value");
				try {
					Constructor constructor = clazz.getConstructor(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
					value = constructor.newInstance (new Object [] {sValue});
				} catch (Throwable t) {
					throw new ElementParserException(t);
				}
			}
			
			RelRef ref = null;
			if (element.getAttribute("ref") != null) {
				ref = new RelRef (element.getAttributeValue ("ref"));
			}
			
			String text = element.getAttributeValue ("text");
			String shortText = element.getAttributeValue ("shortText");
			boolean toBeTranslated = true;
			// Without a text attribute, the id attribute serves as text.
			if (text == null) {
				text = element.getAttributeValue ("id");
			}

			// toBeTranslated stays true unless the attribute is present.
			if (element.getAttribute("toBeTranslated") != null) {
				toBeTranslated = Boolean.valueOf(element.getAttributeValue("toBeTranslated")).booleanValue();
			}
			
			SimpleOptionItem result;
			// When ref is given, the dynamic form is built and any parsed value is not used.
			if (ref == null) {
				OptionItemDTO optionItemDTO = new OptionItemDTO (value, shortText, text, toBeTranslated);
				result = new SimpleOptionItem(optionItemDTO, calcItems);
			} else {
				result = new SimpleOptionItem(ref, clazz, shortText, text, toBeTranslated, calcItems);
			}

			//Einhaengen in Liste
			return new ClassObjectPair(simpleOptionItemClass != null ? simpleOptionItemClass : (simpleOptionItemClass = classForName("ch.fendenix.tax.common.engine.modelitems.optionitems.SimpleOptionItem")), result);
		}
	}

	/**
	 * These Class fields are filled on first use by classForName and reused afterwards.
	 */
	static Class stringClass;

	static Class longClass;

	static Class simpleOptionItemClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError with the original exception as its cause.
	 */
	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException cnfe) {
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
		// The cast is erased at runtime, so the throwable is thrown unchanged without a checked
		// declaration; the RuntimeException return type only lets callers write throw.
		throw (T) throwable;
	}
}
