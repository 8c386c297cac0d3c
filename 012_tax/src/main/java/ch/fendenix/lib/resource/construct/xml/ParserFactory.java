/*
 * Keeps one ElementParser per element name, together with the ResourceLocator that parsers can
 * reach through getResourceLocator. Every parser must be registered before an element of its name
 * is parsed, because looking up an unknown name throws instead of returning null.
 */
package ch.fendenix.lib.resource.construct.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the ElementParsers by element name, handed to every parser so it can parse its
 * children.
 */
public class ParserFactory
{
	private final ResourceLocator resourceLocator;
	private final Map<String, ElementParser> parsers = new HashMap<String, ElementParser>();

	public ParserFactory(ResourceLocator resourceLocator)
	{
		this.resourceLocator = resourceLocator;
	}

	public ResourceLocator getResourceLocator()
	{
		return resourceLocator;
	}

	public void registerParser(String elementName, ElementParser parser) throws ParserAlreadyRegisteredException
	{
		// Names match exactly, and a second registration is refused rather than replacing the
		// first.
		if (parsers.containsKey(elementName))
		{
			throw new ParserAlreadyRegisteredException("parser already registered for element '" + elementName + "'");
		}
		parsers.put(elementName, parser);
	}

	public ElementParser getParser(String elementName) throws ParserNotRegisteredException
	{
		ElementParser parser = parsers.get(elementName);
		// XMLObjectConstructor turns this exception into a ConstructionException.
		if (parser == null)
		{
			throw new ParserNotRegisteredException("no parser registered for element '" + elementName + "'");
		}
		return parser;
	}
}
