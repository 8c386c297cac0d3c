package ch.fendenix.lib.resource.construct.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only view of an XML element as the parsers see it: name, attribute values, text and child
 * elements. It wraps the JDOM element read by the XMLObjectConstructor, which {@link #toJdom()}
 * hands back unchanged (with its parent).
 */
public final class Element
{
	private final org.jdom.Element element;

	private Element(org.jdom.Element element)
	{
		this.element = element;
	}

	public static Element of(org.jdom.Element element)
	{
		// A null JDOM element gives a null view, not an empty one.
		return element == null ? null : new Element(element);
	}

	public org.jdom.Element toJdom()
	{
		return element;
	}

	public String getName()
	{
		return element.getName();
	}

	/**
	 * @return the attribute's value, null when the element has no such attribute
	 */
	public String getAttribute(String name)
	{
		return element.getAttributeValue(name);
	}

	/**
	 * Same result as getAttribute.
	 */
	public String getAttributeValue(String name)
	{
		return element.getAttributeValue(name);
	}

	public String getText()
	{
		return element.getText();
	}

	public List<Element> getChildren()
	{
		// Only direct child elements; text and comments are not included.
		List children = element.getChildren();
		if (children.isEmpty())
		{
			// The empty list is immutable; otherwise each call builds a new list of new views.
			return Collections.emptyList();
		}
		List<Element> result = new ArrayList<Element>(children.size());
		Iterator i = children.iterator();
		while (i.hasNext())
		{
			result.add(new Element((org.jdom.Element) i.next()));
		}
		return result;
	}

	public String toString()
	{
		return element.toString();
	}
}
