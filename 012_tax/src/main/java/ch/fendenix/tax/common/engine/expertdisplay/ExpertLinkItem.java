/*
 * Describes a link placed on an expert form that carries text, a formularKey and three colours,
 * and converts it into a LinkItemDTO. XMLFactory.parse reads these values, the position and the
 * languages from attributes, and accepts only font children. Unlike the label and list items in
 * this package, getItemDTO uses nothing from the request: the font is passed as parsed and the
 * identifier is not prefixed.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LinkItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ExpertLinkItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement
{
	private int x;
	private int y;
	private int width;
	private int height;
	private String text;
	private String formularKey;
	private ColorDTO color;
	private ColorDTO colorMouseOver;
	private ColorDTO bgColor;
	private FontDTO font;
	
	public ExpertLinkItem(
		int x,
		int y,
		int width,
		int height,
		String text,
		String formularKey,
		ColorDTO color,
		ColorDTO colorMouseOver,
		ColorDTO bgColor,
		FontDTO font,
		Set languages)
	{
		// Print mode 0 and inputItem true are fixed here; no attribute controls them for links.
		super(languages, 0, true);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
		this.formularKey = formularKey;
		this.color = color;
		this.colorMouseOver = colorMouseOver;
		this.bgColor = bgColor;
		this.font = font;
	}

	/**
	 * A link has no nested model items.
	 */
	public List getChildren()
	{
		return null;
	}

	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#additionalInitialization(java.util.Map, java.util.Map)
	 */
	protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException
	{
		// Adds nothing to the inherited initialization; a link holds no references to resolve.
		super.additionalInitialization(logicModelItems, navigationItems);
	}
	
	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#getItemDTO(RequestContext)
	 */
	public ItemDTO getItemDTO(RequestContext requestContext)
		throws InvalidModelItemKeyException
	{
		// A null font stays null instead of falling back to the request's default font. The
		// identifier is the bare unique identifier, without the form access key the label item
		// prepends.
		return new LinkItemDTO(
			this.x,
			this.y,
			this.width,
			this.height,
			this.text,
			this.formularKey,
			this.color,
			this.colorMouseOver,
			this.bgColor,
			this.font,
			getUniqueItemIdentifier());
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
    		FontDTO font = null;
    		// Each child element is parsed by the parser registered under its name. Only a FontDTO
    		// is accepted, and with several the last one wins. Any other result, or an
    		// unregistered name, raises ElementParserException.
    		for (Iterator i = elements.iterator(); i.hasNext();)
    		{
    			Element subElement = (Element) i.next();
    			try
    			{
    				String subElementName = subElement.getName();
    				ElementParser parser = factory.getParser(subElementName);
    				ClassObjectPair cop = parser.parse(subElement, factory);
    				Object ref = cop.getObject();
    				if (ref instanceof FontDTO)
	    				font = (FontDTO)ref;
	    			else
	    				throw new ElementParserException("invalid child element type: " + ref);
    			}
    			catch (ParserNotRegisteredException pnre)
    				{
    					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
    				}
    		}
    		// text and formularKey are taken from the attributes as written and are null when
    		// absent; each colour attribute is parsed on its own.
    		ExpertLinkItem eli =
    			new ExpertLinkItem(
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
    				element.getAttributeValue("text"),
    				element.getAttributeValue("formularKey"),
    				ExpertDisplayUtil.parseColor(element.getAttributeValue("color")),
    				ExpertDisplayUtil.parseColor(element.getAttributeValue("colorMouseOver")),
    				ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
    				font,
    				ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")));
    		// As in the other form elements, the result is paired with the FormElement interface
    		// class, which is loaded by name on the first parse and cached in FORM_ELEMENT_CLASS.
    		return new ClassObjectPair(FORM_ELEMENT_CLASS == null ? (FORM_ELEMENT_CLASS =
    			loadClass("ch.fendenix.tax.common.engine.expertdisplay.ExpertFormItem$FormElement")) : FORM_ELEMENT_CLASS,
    			eli);
    	}
	};
	
	static Class FORM_ELEMENT_CLASS;
	
	/**
	 * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as the cause.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
}
