/*
 * Shows the current value of a referenced logic-model item as a label, with an optional converter,
 * length and fill pattern. The nested XMLFactory builds an instance from an element's "ref",
 * "length" and "fillpattern" attributes and at most one converter child.
 * additionalInitializeWizardDisplayModel then resolves the reference against the logic model.
 * getFormInfo reads the value stored under the merged model key and packs it into a LabelAddOnDTO,
 * adding option items when the reference is a select item.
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
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class LabelAddOn extends WizardDisplayModelItem {
	/**
	 * Name of the logic-model item whose value is shown; it is resolved into refModelItem during
	 * initialization.
	 */
	private String logicModelItemName;	
	private LogicModelItem refModelItem;
	
	private AbstractConverter rendererAndInputValidator;
	
	private Integer length;
	private String fillpattern;
	
	public LabelAddOn(String logicModelItemName,  AbstractConverter rendererAndInputValidator, Integer length, String fillpattern) {
		this.logicModelItemName = logicModelItemName;
		this.rendererAndInputValidator = rendererAndInputValidator;
		this.length = length;
		this.fillpattern = fillpattern;
	}

	/**
	 * A label add-on has no child display items, which is signalled by null rather than an empty
	 * list.
	 */
	public List getChildren() {
		return null;
	}

	/**
	 * A null name or a name missing from the map fails with InvalidModelException, so a dangling
	 * "ref" is caught at model initialization instead of at render time.
	 */
	public void additionalInitializeWizardDisplayModel(Map logicModelItems) throws InvalidModelException {
		if (logicModelItemName!=null && logicModelItems.get(logicModelItemName)!=null) {
			refModelItem = (LogicModelItem)logicModelItems.get(logicModelItemName);
		} else {
			throw new InvalidModelException("invalid value-reference in item: "+logicModelItemName);
		}
	}


	public WizardDisplayInfoDTO.LabelAddOnDTO getFormInfo(ProtectedMap dataModel, String key) {
		//find refered logicModelItem
		ModelItemDTO dto = dataModel.get(EngineUtil.mergeModelKey(logicModelItemName, key));
		OptionItemsDTO optionItems = null;
		// Option items are looked up only when a value entry exists and the resolved item is a
		// select item; in every other case the DTO gets null option items.
		if (dto!=null && refModelItem instanceof LogicModelItem.SelectItem ) {
			optionItems = ((LogicModelItem.SelectItem)refModelItem).getOptionItems(dataModel, EngineUtil.mergeModelKey(logicModelItemName, key));
		}
		if (dto!=null) {
			// A null value becomes an empty string, so the DTO never carries a null value.
			if (dto.getValue()==null) {
				return new WizardDisplayInfoDTO.LabelAddOnDTO("", rendererAndInputValidator, optionItems, length, fillpattern);
			} else {
				return new WizardDisplayInfoDTO.LabelAddOnDTO(dto.getValue(), rendererAndInputValidator, optionItems, length, fillpattern);
			}
		} else {
			// With no entry under the merged key there is nothing to show, and the caller receives
			// null instead of a DTO.
			return null;
		}		
	}


	protected void print() {
	}
	
	
	static public class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			List elements = element.getChildren();
			AbstractConverter rendererAndValidator = null;
			// More than one child element is rejected; with no child the converter stays null and
			// parseInputType alone decides it.
			if (elements.size()>1) {
				throw new ElementParserException("invalid child element in: "+element);
			}
			if (elements.size()==1) {
				Element subElement = (Element)elements.get(0);
				
				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
				
					// The single child must parse to an AbstractConverter, which serves as both
					// renderer and input validator.
					if (!(ref instanceof AbstractConverter)) {
						throw new ElementParserException("invalid child element type: "+ref);
					}
					rendererAndValidator = (AbstractConverter)ref;
				} catch(ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for "+subElement.getName(), pnre);
				} 
			}
			// parseInputType combines the element's attributes with the optional child converter;
			// only the resulting converter is kept.
			WizardDisplayUtil.TypeAndConverter typeAndConverter = WizardDisplayUtil.parseInputType(element, rendererAndValidator);

			Integer length = null;
			if (element.getAttributeValue("length")!=null) {
				// A non-numeric "length" makes the Integer constructor throw
				// NumberFormatException, which is not turned into an ElementParserException.
				length = new Integer(element.getAttributeValue("length"));
			}
			String fillpattern = null;
			if (element.getAttributeValue("fillpattern")!=null) {
				fillpattern = element.getAttributeValue("fillpattern");
			}
			
			return new ClassObjectPair(LabelAddOn.class, new LabelAddOn(element.getAttributeValue("ref"), typeAndConverter.converter, length, fillpattern));
		}
			
	}
}
