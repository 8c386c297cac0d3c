/*
 * Builds a positioned text label for an expert form from an XML element and turns it, per request,
 * into a LabelDTO. XMLFactory.parse reads coordinates, styling and the key from attributes. It
 * hands each child element to the parser that the ParserFactory registers for that element's name,
 * and keeps the add-ons and a font. additionalInitialization then resolves the optional state
 * reference against the logic model items. getItemDTO later uses it to drop the label when that
 * item is disabled, and gathers one DTO per add-on.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ExpertLabelItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement
{
	private String key;
	private int x;
	private int y;
	private int width;
	private int height;
	private int alignment;
	private FontDTO font;
	private ColorDTO bgColor;
	/**
	 * ExpertLabelAddOn instances in document order; null rather than empty when the element had no
	 * add-on children.
	 */
	private List labelAddOns;
	/**
	 * When false, any add-on whose value is null or an empty string switches the label's output
	 * mode to OUTPUT_NO_PAGE.
	 */
	private boolean printIfAddOnEmpty;
	
	private String stateItemName;
	/**
	 * Resolved from stateItemName by additionalInitialization; stays null when no state attribute
	 * was given.
	 */
	private LogicModelItem stateItem;
	
	public ExpertLabelItem(
		String key,
		int x,
		int y,
		int width,
		int height,
		int alignment,
		FontDTO font,
		ColorDTO bgColor,
		List labelAddOns,
		int printMode,
		boolean inputItem,
		Set languages,
		boolean printIfAddOnEmpty,
		String stateItemName)
	{
		super(languages, printMode, inputItem);
		this.key = key;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.alignment = alignment;
		this.font = font;
		this.bgColor = bgColor;
		this.labelAddOns = labelAddOns;
		this.printIfAddOnEmpty = printIfAddOnEmpty;
		this.stateItemName = stateItemName;
	}

	public List getChildren()
	{
		return labelAddOns;
	}

	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#additionalInitialization(java.util.Map, java.util.Map)
	 */
	protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException
	{
		super.additionalInitialization(logicModelItems, navigationItems);
		// Checked only when a state attribute was given; a name absent from logicModelItems is
		// reported as a model error during setup rather than during rendering.
		if (this.stateItemName != null)
		{
			this.stateItem = (LogicModelItem)logicModelItems.get(this.stateItemName);
			if (this.stateItem == null)
				throw new InvalidModelException("invalid state-reference in e-label: " + this.stateItemName);
		}
	}
	
	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#getItemDTO(ExpertDisplayModel.RequestContext)
	 */
	public ItemDTO getItemDTO(RequestContext requestContext)
		throws InvalidModelItemKeyException
	{
		int outputMode = getPrintMode();
		
		// stateItem is set only after additionalInitialization, so before that no disabled check
		// happens. A disabled state item hides the label completely by returning null, while a
		// missing DTO for the key leaves the label visible.
		if (this.stateItem != null)
		{
			String dmk = ExpertDisplayUtil.getModelItemKey(this.stateItem, requestContext.getFormAccessKey());
			ModelItemDTO stateDTO = requestContext.getDataModel().get(dmk);
			if (stateDTO != null && stateDTO.getState() == ModelItemDTO.STATE_DISABLED)
				return null;
		}
		
		List labelAddOnDTOs = null;
		if (this.labelAddOns != null && this.labelAddOns.size() > 0)
		{
			labelAddOnDTOs = new ArrayList();
			for (Iterator i = this.labelAddOns.iterator(); i.hasNext();)
			{
				ExpertLabelAddOn labelAddOn = (ExpertLabelAddOn)i.next();
				LabelAddOnDTO labelAddOnDTO = labelAddOn.getLabelAddOnDTO(requestContext);
				labelAddOnDTOs.add(labelAddOnDTO);

				// Every add-on DTO is still collected, and one empty value is enough to switch the
				// mode. Example: add-on values "12" and "" with printIfAddOnEmpty false give
				// OUTPUT_NO_PAGE; the same values with it true keep the item's print mode.
				if (!this.printIfAddOnEmpty
					&& (labelAddOnDTO.getValue() == null || labelAddOnDTO.getValue().toString().length() == 0))
					outputMode = ExpertDisplayInfoDTO.OUTPUT_NO_PAGE;
			}
		}
		
		// The font falls back to the request's default font when the element had none. The
		// identifier is the form access key, a dot and this item's unique identifier, so it is
		// scoped by the form.
		return new LabelDTO(
			this.x,
			this.y,
			this.width,
			this.height,
			this.font != null ? this.font : requestContext.getDefaultFont(),
			this.bgColor,
			this.alignment,
			this.key,
			labelAddOnDTOs,
			outputMode,
			requestContext.getFormAccessKey() + "." + getUniqueItemIdentifier());
	}
	
	public static class XMLFactory implements ElementParser
	{
		public XMLFactory()
		{
		}

		/**
    	 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
    	 */
    	public ClassObjectPair parse(Element element, ParserFactory factory)
    		throws ElementParserException
    	{
    		List elements = element.getChildren();
			List labelAddOns = null;
			FontDTO font = null;

    		// Each child goes to the parser registered under its element name. Add-ons keep
    		// document order, and with several font children the last one wins. Any other result
    		// type, or a name with no parser, aborts with ElementParserException.
    		for (Iterator i = elements.iterator(); i.hasNext();)
    		{
    			Element subElement = (Element) i.next();
    			try
    			{
    				String subElementName = subElement.getName();
    				ElementParser parser = factory.getParser(subElementName);
    				ClassObjectPair cop = parser.parse(subElement, factory);
    				Object ref = cop.getObject();
    				if (ref instanceof ExpertLabelAddOn)
					{
    					if (labelAddOns == null)
    						labelAddOns = new ArrayList();
						labelAddOns.add(ref);
					}
					else if (ref instanceof FontDTO)
					{
						font = (FontDTO)ref;
					}
					else
						throw new ElementParserException("invalid child element type: " + ref);
    			}
    			catch (ParserNotRegisteredException pnre)
    			{
    				throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
    			}
    		}
    		// The label key comes from the key attribute, then name, then i18nKey; if all three
    		// are absent it stays null.
    		String key = element.getAttributeValue("key");
    		if (key == null)
    		key = element.getAttributeValue("name");
    		if (key == null)
    		key = element.getAttributeValue("i18nKey");
    		
    		// Both inputItem and printIfAddOnEmpty get true as the fallback value for an absent
    		// attribute; state is passed as raw text for later resolution.
    		ExpertLabelItem eli =
    			new ExpertLabelItem(
    				key,
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
    				ExpertDisplayUtil.parseHAlignment(element.getAttributeValue("halign")),
					font,
    				ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
    				labelAddOns,
    				ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
    				ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true),
    				ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
    				ExpertDisplayUtil.getBoolean(element.getAttributeValue("printIfAddOnEmpty"), true),
    				element.getAttributeValue("state"));
   			// The pair names the FormElement interface as its class, not ExpertLabelItem. That
   			// Class object is looked up by name on the first parse and kept in FORM_ELEMENT_CLASS
   			// for later parses.
   			return new ClassObjectPair(FORM_ELEMENT_CLASS == null ? (FORM_ELEMENT_CLASS =
   				loadClass("ch.fendenix.tax.common.engine.expertdisplay.ExpertFormItem$FormElement")) : FORM_ELEMENT_CLASS, eli);    			
    	}
	};
	
	static Class FORM_ELEMENT_CLASS;
	
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class surfaces as an unchecked NoClassDefFoundError with the
			// ClassNotFoundException as its cause, so callers need not declare a checked
			// exception.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
}
