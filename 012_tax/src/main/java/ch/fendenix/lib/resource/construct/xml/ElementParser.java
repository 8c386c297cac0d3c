package ch.fendenix.lib.resource.construct.xml;

/**
 * Builds the object of one XML element, asking the factory for the parsers of its children.
 * <p>
 * Parsers are written against either element kind: the JDOM element or this library's read-only
 * {@link Element}. Each parser overrides exactly one of the two methods; the other hands the
 * element on in the other kind, so a container calls {@code parse(child, factory)} with whatever
 * kind it holds.
 */
public interface ElementParser
{
	/**
	 * Overriding neither default leaves the two calling each other until the stack overflows.
	 */
	default ClassObjectPair parse(org.jdom.Element element, ParserFactory factory) throws ElementParserException
	{
		return parse(Element.of(element), factory);
	}

	default ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException
	{
		// A null view throws NullPointerException here.
		return parse(element.toJdom(), factory);
	}
}
