package ch.fendenix.tax.common.engine.modelitems.optionitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * Dieser OptionItem-Factory-Typ liefert die Auswahl für eine Tabelle. ref
 * referenziert zum Tabellen-Element. die aktuellen Indices werden
 * entsprechen der Auswahl. DTO-OptionItem-value entspricht den
 * Index-Angaben aus ref. Der Index wird zus. als Kurztext eingetragen.
 */
public class TableOptionItem implements Select.OptionItemFactory {
	/**
	 * Referenz für den Tabellennamen
	 */
	private Reference ref;
	
	/**
	 * Angabe über Leaf-Attribut, welches zum Aufbau des Namens beigebracht wird.
	 */
	private String attribute;
	
	/**
	 * Map mit den DTO-OptionItems.
	 */
	private Map optionMap;
	
	/**
	 * Falls 'excludeKey' definiert wurde, wird der Tabellenindex, der im
	 * Element 'excludeKey' steht, von der Auswahl ausgeschlossen.
	 */
	private String excludeKey;
	
	/**
	 * Nach dem Initialisieren der Refs wird hier das ref-Objekt
	 *  für excludeKey inititalisiert, so dieses existiert.  
	 */
	private LogicModelItem excludeRef;

	public TableOptionItem(Reference ref, String attribute, String excludeKey) {
		this.ref = ref;
		this.attribute = attribute;
		this.excludeKey = excludeKey;
	}
	
	/** {@inheritDoc} */
	public OptionItemsDTO getOptionItems(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		ModelItemDTO miDTO;

		String excludeIdx = null;
		// While the exclude element has no value yet, no options are offered at all.
		if (excludeRef != null) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(excludeRef.getName(), dataModelKey));
			// Falls miDTO nicht vorhanden, wurde die Auswahl in der Tabelle noch nicht vorgenommen. Returniere null
			if (miDTO != null && miDTO.getValue() != null) {
				excludeIdx = miDTO.getValue().toString();
			} else {
				return null;
			}
		}
		
		// A TreeMap keeps the options sorted by their index string, so "10" comes before "2".
		optionMap = new TreeMap();
		Object table = null;
		
		if (ref != null) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(ref.getName(), dataModelKey));
			
			if (miDTO != null) {
				table = miDTO.getValue();
				
				String tableDmk = EngineUtil.mergeModelKey(ref.getName(), dataModelKey);
				// The table value is expected to be a Set of String row indices.
				Set indices = (Set)table;
				
				if (indices != null) {
					Iterator iter = indices.iterator();
					while (iter.hasNext()) {
						String index = (String)iter.next();
						
						if (excludeIdx == null || !index.equals(excludeIdx)) {
							// The option text is the given attribute of that row, e.g. key
							// "tbl.3.name" for index "3".
							ModelItemDTO itemMiDTO = dataModel.get(tableDmk + "." + index + "." + this.attribute);
							
							// Rows without that attribute entry are left out; a null value gives
							// an empty text.
							if (itemMiDTO != null) {
								OptionItemDTO optionItemDTO = new OptionItemDTO(
										index, 
										index, 
										(itemMiDTO.getValue() != null ? itemMiDTO.getValue().toString() : ""),
										false
								);
								
								optionMap.put(index, optionItemDTO);
							}
						}
					}
				}
				
			}
		}
		
		return new OptionItemsDTO(false, optionMap);
	}

	/** {@inheritDoc} */
	public void additionalInitializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		if (ref != null) {
			ref.registerListenerOnReference (logicModel, logicModelItem, true);
		}
		
		// excludeKey is looked up as an absolute key in the logic model; if it is not found, no
		// row is excluded.
		if (logicModel.get(excludeKey) != null) {
			excludeRef = (LogicModelItem)logicModel.get(excludeKey);
		}
	}

	/** {@inheritDoc} */
	public boolean hasLocalizedOptions() {
		return false;
	}
	
	/**
	 * Factory zum Einlesen der Beschreibung der Table-Option
	 */
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			Reference table_ref = null;
			if (element.getAttribute("rel-ref") != null) {
				table_ref = new Reference (element.getAttributeValue ("rel-ref"), true);
			}
			// abs-ref overrides rel-ref when both are given.
			if (element.getAttribute("abs-ref") != null) {
				table_ref = new Reference (element.getAttributeValue ("abs-ref"), false);
			}

			TableOptionItem result = new TableOptionItem(table_ref, element.getAttributeValue ("attribute"), element.getAttributeValue ("exclude-ref"));
			
			return new ClassObjectPair(tableOptionItemClass != null ? tableOptionItemClass : (tableOptionItemClass = classForName("ch.fendenix.tax.common.engine.modelitems.optionitems.TableOptionItem")), result);
		}
	}

	static Class tableOptionItemClass;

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
		throw (T) throwable;
	}
}
