package ch.fendenix.lib.resource.construct.xml;

import ch.fendenix.lib.resource.construct.ConstructionException;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Builds an object tree from an XML resource: reads the resource through the factory's
 * ResourceLocator and hands the root element to the parser registered for its name.
 */
public class XMLObjectConstructor
{
	private final ParserFactory factory;

	public XMLObjectConstructor(ParserFactory factory)
	{
		this.factory = factory;
	}

	/**
	 * @param resourceName name handed to the ResourceLocator
	 * @param validate whether the XML parser validates against the document's DTD
	 * @return the object of the root element
	 */
	public Object construct(String resourceName, boolean validate) throws ConstructionException
	{
		// Null until the locator returns, so the finally block skips closing when the lookup
		// threw.
		InputStream in = null;
		try
		{
			in = factory.getResourceLocator().getResourceAsStream(resourceName);
			// With validate set, a document failing its DTD throws JDOMException.
			Document document = new SAXBuilder(validate).build(in);
			org.jdom.Element root = document.getRootElement();
			// The parser is chosen by the root element's name alone; the returned type is dropped.
			return factory.getParser(root.getName()).parse(root, factory).getObject();
		}
		catch (ResourceNotFoundException e)
		{
			throw new ConstructionException("resource not found: " + resourceName, e);
		}
		catch (JDOMException e)
		{
			throw new ConstructionException("can't read resource " + resourceName, e);
		}
		catch (IOException e)
		{
			throw new ConstructionException("can't read resource " + resourceName, e);
		}
		catch (ParserNotRegisteredException e)
		{
			// No message of its own: ConstructionException(Throwable) takes the cause's toString.
			throw new ConstructionException(e);
		}
		catch (ElementParserException e)
		{
			throw new ConstructionException("can't construct " + resourceName, e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					// nothing read is lost
				}
			}
		}
	}
}
