/*
 * Models a list on an expert form whose rows come from two kinds of children: single row items and
 * iterator items that yield any number of rows per request. XMLFactory.parse collects those
 * children in document order, plus an optional font. getItemDTO then asks each child for its row
 * DTOs against the request context and concatenates them into a ListDTO, filling in the default
 * font when none was parsed.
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
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ExpertListItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement
{
	private int x;
	private int y;
	private int width;
	private int height;
	private int rowHeight;
	private FontDTO font;
	private ColorDTO bgColor;
	/**
	 * A mix of ExpertListRowItem and ExpertListIteratorItem objects in document order; the parser
	 * always supplies a list, which is empty when the element had no row children.
	 */
	private List rows;
	
	public ExpertListItem(
		int x,
		int y,
		int width,
		int height,
		int rowHeight,
		FontDTO font,
		ColorDTO bgColor,
		List rows,
		int printMode,
		Set languages)
	{
		// Lists are never input items; the false flag is fixed here rather than read from an
		// attribute.
		super(languages, printMode, false);
		// A height smaller than one row is replaced by Integer.MAX_VALUE, so the stored height is
		// never below rowHeight. Example: height 0 with rowHeight 18 becomes Integer.MAX_VALUE,
		// while height 90 with rowHeight 18 is kept.
		if (height < rowHeight)
			height = Integer.MAX_VALUE;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.rowHeight = rowHeight;
		this.font = font;
		this.bgColor = bgColor;
		
		this.rows = rows;
	}

	public List getChildren()
	{
		return this.rows;
	}

	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#additionalInitialization(java.util.Map, java.util.Map)
	 */
	protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException
	{
		// Adds nothing to the inherited initialization.
		super.additionalInitialization(logicModelItems, navigationItems);
	}

	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#getItemDTO(RequestContext)
	 */
	public ItemDTO getItemDTO(RequestContext requestContext)
		throws InvalidModelItemKeyException
	{
		// Rows keep document order. A row item contributes at most one DTO and is skipped when it
		// returns null. An iterator item contributes its whole list, possibly several rows, and a
		// null list adds nothing. Objects of any other type are ignored.
		List rowDTOs = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();)
		{
			Object listItem = it.next();
			if (listItem instanceof ExpertListRowItem)
			{
				ExpertListRowItem item = (ExpertListRowItem)listItem;
				ListDTO.RowDTO rowDTO = item.getRowDTO(requestContext);
				if (rowDTO != null)
					rowDTOs.add(rowDTO);
			}
			if (listItem instanceof ExpertListIteratorItem)
			{
				ExpertListIteratorItem item = (ExpertListIteratorItem)listItem;
				List l = item.getRowDTOs(requestContext);
				if (l != null)
					rowDTOs.addAll(l);
			}
		}
		// The font falls back to the request's default font. The output mode is the item's print
		// mode unchanged, and the identifier is not prefixed with the form access key.
		return new ListDTO(
			this.x,
			this.y,
			this.width,
			this.height,
			this.rowHeight,
			this.font != null ? this.font : requestContext.getDefaultFont(),
			this.bgColor,
			rowDTOs,
			getPrintMode(),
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
    		List rows = new ArrayList();
    		FontDTO font = null;
    		// Each child is parsed by the parser registered under its element name. Row and
    		// iterator items are kept as rows, and a font child sets the font, with the last one
    		// winning. Anything else, or an unregistered name, aborts with ElementParserException.
    		for (Iterator i = elements.iterator(); i.hasNext();)
    		{
    			Element subElement = (Element) i.next();
    			try
    			{
    				String subElementName = subElement.getName();
    				ElementParser parser = factory.getParser(subElementName);
    				ClassObjectPair cop = parser.parse(subElement, factory);
    				Object ref = cop.getObject();
    				if (ref instanceof ExpertListRowItem || ref instanceof ExpertListIteratorItem)
	    				rows.add(ref);
	    			else if (ref instanceof FontDTO)
	    				font = (FontDTO)ref;
	    			else
	    				throw new ElementParserException("invalid child element type: " + ref);
    			}
    			catch (ParserNotRegisteredException pnre)
    			{
    				throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
    			}
    		}
    		// rowHeight passes through toPixel like the other dimensions before the constructor
    		// compares it with height.
    		ExpertListItem eli =
    			new ExpertListItem(
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
    				ExpertDisplayUtil.toPixel(element.getAttributeValue("rowHeight")),
    				font,
    				ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
    				rows,
					ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
					ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")));
   			// The result is paired with the FormElement interface class, looked up by name on the
   			// first parse and cached in FORM_ELEMENT_CLASS.
   			return new ClassObjectPair(FORM_ELEMENT_CLASS == null ? (FORM_ELEMENT_CLASS =
   				loadClass("ch.fendenix.tax.common.engine.expertdisplay.ExpertFormItem$FormElement")) : FORM_ELEMENT_CLASS, eli);    			
    	}
	};
	
	static Class FORM_ELEMENT_CLASS;
	
	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
	 * ClassNotFoundException as its cause.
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
