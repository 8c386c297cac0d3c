/*
 * Item is one input field in a form row: an XML element is turned into an Item by XMLFactory,
 * additionalInitializeWizardDisplayModel then links it to the logic model, and getFormInfo builds
 * its render data. getFormInfo needs the link step to have run first, because it reads
 * valueModelItem and the readonly value filled in there. For rendering, the value key is merged
 * with the row key, and value, messages and state are read from the data model. The field's column
 * position comes from its parent Row and its span from the grandparent Section's column
 * definitions. The result is an ItemItemDTO, or null when every column it spans is hidden.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>
 * Darstellung eines Input-Items im Form
 * </p>
 */
public class Item extends WizardDisplayModelItem
{
	private int type;
	private String valueKey;
	private LogicModelItem valueModelItem;
	private int colspan; //XXXX-Siehe auch bei Button: Wird die 0 erreicht, so darf diese Item nicht
											// gerendert werden!
	private String stateKey;
	/**
	 * Null means no readonly attribute was given; the link step then copies the flag from the
	 * value's LogicModelItem.
	 */
	private java.lang.Boolean readonly;
	private String align;
	private String style;
	private String id;
	private Boolean negative;
	/**
	 * The converter chosen by WizardDisplayUtil.parseInputType, which may be the one parsed from
	 * the element's single child tag.
	 */
	private AbstractConverter rendererAndValidator;
	private boolean cleanOnLoad;
	private String scriptFile;
	private String javaScript;
	private String messageItemKey;
	private String fgColor;

	public Item(
		int type,
		String valueKey,
		int colspan,
		String stateKey,
		Boolean readonly,
		String align,
		String style,
		String id,
		Boolean negative,
		AbstractConverter rendererAndValidator,
		boolean cleanOnLoad,
		String scriptFile,
		String javaScript,
		String messageItemKey,
		String fgColor)
	{
		this.type = type;
		this.valueKey = valueKey;
		this.colspan = colspan;
		this.stateKey = stateKey;
		this.readonly = readonly;
		this.align = align;
		this.style = style;
		this.id = id;
		this.negative = negative;
		this.rendererAndValidator = rendererAndValidator;
		this.cleanOnLoad = cleanOnLoad;
		this.scriptFile = scriptFile;
		this.javaScript = javaScript;
		this.messageItemKey = messageItemKey;
		this.fgColor = fgColor;

		initializeParent();
	}// -----------------------------------------------------------------------

	/**
	 * 
	 * @see ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem#getChildren()
	 */
	public List getChildren()
	{
		// An item is a leaf with no child display items, so this returns null and not an empty
		// list.
		return null;
	}// -----------------------------------------------------------------------

	public int getColspan()
	{
		return colspan;
	}

// -----------------------------------------------------------------------

	public AbstractConverter getRendererAndValidator()
	{
		return rendererAndValidator;
	}

// -------------------------------------------------------------------------------

	/**
	 * Soll Referenz vom value holen und die State- und messageItem-Referenzen pruefen.
	 */
	public void additionalInitializeWizardDisplayModel(Map logicModelItems) throws InvalidModelException
	{
		// The value key is required and must name an existing logic model item; the state and
		// messageItem keys are optional but must also exist when given.
		if (valueKey == null || logicModelItems.get(valueKey) == null) {
			throw new InvalidModelException("invalid value-reference in item: " + valueKey);
		}
		valueModelItem = (LogicModelItem) logicModelItems.get(valueKey);

		//Existieren die angegebenen State- und messageItem-Keys überhaupt?
		if (stateKey != null) {
			if (logicModelItems.get(stateKey) == null) {
				throw new InvalidModelException("invalid state-reference in item: " + stateKey);
			}
		}
		if (messageItemKey != null) {
			if (logicModelItems.get(messageItemKey) == null) {
				throw new InvalidModelException(
					"invalid messageItem-reference in item: " + messageItemKey);
			}
		}

		// Darf Hauptattribut noch mutiert werden
		if (readonly == null) {
			// An explicit readonly attribute in the form wins; only when it was absent does the
			// model item's own setting apply.
			readonly = valueModelItem.isReadonly();
		}

	}// -----------------------------------------------------------------------

	/**
	 * Wird bei Rendering benutzt um Form-Info's zu setzen
	 * 
	 */
	public Object getFormInfo(ProtectedMap dataModel, String key)
	{

		// Value
		String dataModelKey = EngineUtil.mergeModelKey(valueKey, key);

		// OptionItems eventuel setzen
		OptionItemsDTO optionItems = null;
		// Only select items supply option lists; for every other type optionItems stays null.
		if (valueModelItem instanceof LogicModelItem.SelectItem) {
			optionItems =
				((LogicModelItem.SelectItem) valueModelItem).getOptionItems(dataModel, dataModelKey);
		}

		// Absolute position dieses Items in ColDefs
		int index = 0;
		// The column index is the item's position in the row plus colspan-1 for each earlier
		// Label, Button or Item wider than one column. Example: cols [Label colspan 2, Item
		// colspan 1, this] gives 1 at i=0, nothing at i=1, then 2 at i=2, so index 3.
		for (int i = 0; i < ((Row) getParent()).getCols().size(); i++) {
			WizardDisplayModelItem element = (WizardDisplayModelItem) ((Row) getParent()).getCols().get(i);
			if (element == this) {
				index += i;
				break;//Einmal genugt
			}
			else if (element instanceof Label && ((Label) element).getColspan() > 1) {
				index += ((Label) element).getColspan() - 1;
			}
			else if (element instanceof Button && ((Button) element).getColspan() > 1) {
				index += ((Button) element).getColspan() - 1;
			}
			else if (element instanceof Item && ((Item) element).getColspan() > 1) {
				index += ((Item) element).getColspan() - 1;
			}
		}

		// Daten fuellen
		ModelItemDTO modelItemDTO = dataModel.getModelItem(dataModelKey);

		// With clean-on-load the stored value is dropped and the field renders empty, but messages
		// and state are still taken from the stored item.
		Object value = (this.cleanOnLoad || modelItemDTO == null) ? null : modelItemDTO.getValue();

		Collection messages = (modelItemDTO == null) ? null : modelItemDTO.getMessages();

		// modelItemDTO may be null here, as the two lines above allow.
		int state = (modelItemDTO == null) ? ModelItemDTO.STATE_OK : modelItemDTO.getState();
		
		// eventuelle state key setzen
		if (stateKey != null) {
			// The state item is looked up under the same row context. Only states 11 and 12 on it
			// change the item's state, both to 11; any other state leaves it unchanged.
			ModelItemDTO stateDTO = dataModel.get(EngineUtil.mergeModelKey(stateKey, key));
			if (stateDTO != null) {
				switch (stateDTO.getState()) {
					case 11 :
						state = 11;
						break;
	
					case 12 :
						state = 11;
						break;
				}
			}
		}
		
		// eventuelle messages itemKey setzen
		if (messageItemKey != null) {
			
			ModelItemDTO messageItemDTO = dataModel.get(EngineUtil.mergeModelKey(messageItemKey, key));
			
			if (messageItemDTO != null) {
			
				if (messageItemDTO.getMessages() != null) {
					if (messages == null) {
						// When the value item has no messages, the message item's collection is
						// used directly; otherwise its messages are appended to the value item's
						// collection.
						messages = messageItemDTO.getMessages();
					}
					else {
						messages.addAll(messageItemDTO.getMessages());
					}
				}
				
				// The message item's state replaces the current one only if ModelItemDTO ranks it
				// as more important.
				if (ModelItemDTO.isMoreImportantState(messageItemDTO.getState(), state)) {
					state = messageItemDTO.getState();	
				}
				
			}
		}
		

		/*
		 * Maximal mögliche colspan bestimmen.
		 */
		int corrColspan = colspan;//Berechneter colspan, falls mehrere Items ausgeblendet werden... 
		// colDefState stays 11 unless some spanned column has a state other than 11 or 12, in
		// which case it becomes 1.
		int colDefState = 11;
		for (int i = 0; i < colspan; i++) {
			// The spanned columns are read from the Section's coldefs at index to index+colspan-1,
			// so that list must have at least index+colspan entries. Example: colspan 3 with
			// column states 11, 12, 12 gives corrColspan 1.
			ColDef coldef = (ColDef) ((Section) getParent().getParent()).getColdefs().get(index + i);
			WizardDisplayInfoDTO.ColDefItemDTO cdiDTO =
				(WizardDisplayInfoDTO.ColDefItemDTO) coldef.getFormInfo(dataModel, key);

			//Korrigierter colspan Berechnen
			switch (cdiDTO.getState()) {
				case 11 :
					//Unveränderter colspan
					break;
				case 12 :
					//Um Eins kleiner...
					corrColspan--;
					break;
				default:
					colDefState = 1;
			}
		}
		// Haben alle ColDefs den State 11, so wird dieser fuer das Item uebernommen
		if (colDefState == 11) {
			// If no spanned column had a state outside 11 and 12, the item takes state 11,
			// overriding the value, state and message results above.
			state = colDefState;
		}

		// Item nur anfuegen, wenn corrColspan > 0
		if (corrColspan > 0) {
			return new WizardDisplayInfoDTO.ItemItemDTO(
				new Long(getUniqueItemIdentifier()),
				state,
				type,
				dataModelKey,
				value,
				corrColspan,
				optionItems,
				messages, readonly,
				align,
				style,
				id,
				negative,
				rendererAndValidator,
				true,
				valueKey,
				scriptFile,
				javaScript,
				fgColor);
		}
		else {
			// Every spanned column had state 12, so corrColspan reached 0 and the item is left out
			// of the rendered row.
			return null;
		}
	}// -----------------------------------------------------------------------

// -----------------------------------------------------------------------

	protected void print()
	{
		System.out.println("Item - type=" + type + " value=" + valueKey);
	}// -----------------------------------------------------------------------

	/**
	 * Klasse zum Parsen der Form-Beschreibung und zum spaeteren Creieren der effektiven
	 * Instanzen
	 * 
	 */
	public static class XMLFactory implements ElementParser
	{

		/**
		 * Parsen und registrieren der Parser der konkreten abstrakten Objekte
		 * 
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		public ClassObjectPair parse(Element element, ParserFactory factory)
		throws ElementParserException
		{
			// At most one child element is allowed, and it must parse to an AbstractConverter.
			List elements = element.getChildren();

			/* Es darf nur ein allfaelliges Renderer und Validator-Tag sein */
			AbstractConverter rendererAndValidator = null;
			if (elements.size() > 1) {
				throw new ElementParserException("invalid child element in: " + element);

			}
			else if (elements.size() == 1) {
				// Subelement extrahieren
				Element subElement = (Element) elements.get(0);

				// Passenden ElementParser suchen
				try {
					String subElementName = subElement.getName();
					// The child's tag name selects the parser registered in the factory; an
					// unregistered name is rethrown as ElementParserException.
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);

					Object ref = cop.getObject();
					if (ref instanceof AbstractConverter) {
						rendererAndValidator = (AbstractConverter) ref;
					}
					else {
						throw new ElementParserException("invalid child element type: " + ref);
					}

				}
				catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException(
						"could not locate parser for " + subElement.getName(),
						pnre);

				}
			}

			// Typ und Converter bestimmen
			WizardDisplayUtil.TypeAndConverter typeAndConverter =
				WizardDisplayUtil.parseInputType(element, rendererAndValidator);

			Boolean readonly = null;
			// readonly stays null when the attribute is absent, so the model's setting can fill it
			// in later; negative and clean-on-load simply become false when absent, because
			// Boolean.valueOf(null) is false.
			if (element.getAttribute("readonly") != null) {
				readonly =
					Boolean.valueOf(element.getAttributeValue("readonly"));
			}

			Boolean negative = Boolean.valueOf(element.getAttributeValue("negative"));
			
			String fgColor = element.getAttributeValue("fgColor");
			if (fgColor != null) {
				// A foreground colour must name an entry in GuiUtil's colour registry, so a bad
				// name fails while the form is parsed, not later during rendering.
				if (GuiUtil.getColorRegistry().get(fgColor) == null) {
					throw new ElementParserException("invalid color definition in element "+ element.getName());
				}
			}
			
			// Zurueckgeben
			return new ClassObjectPair(
				Item.class,
				new Item(
					typeAndConverter.type,
					element.getAttributeValue("value"),
					element.getAttribute("colspan") != null
						? Integer.parseInt(element.getAttributeValue("colspan"))
						: 1,
					element.getAttributeValue("state"),
					readonly,
					typeAndConverter.alignment,
					element.getAttributeValue("style"),
					element.getAttributeValue("id"),
					negative,
					typeAndConverter.converter,
					
					Boolean.valueOf(element.getAttributeValue("clean-on-load")).booleanValue(),
					element.getAttributeValue("scriptFile"),
					element.getAttributeValue("javaScript"),
					element.getAttributeValue("messageItem"),
					fgColor));
		}// -----------------------------------------------------------------------

	}// XMLFactory
	// -----------------------------------------------------------------------

}
