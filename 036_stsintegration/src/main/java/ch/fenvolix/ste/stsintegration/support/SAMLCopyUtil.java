package ch.fenvolix.ste.stsintegration.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility holding only static helpers; the private constructor keeps it from being instantiated.
 */
public final class SAMLCopyUtil
{
	private SAMLCopyUtil()
	{
	}
	
	public static SAMLAssertion copy(SAMLAssertion assertion)
	{
		try
		{
			// The lock is held on the source assertion while it is serialized, so a copy is never
			// built from a half-changed assertion by code that locks the same object.
			synchronized (assertion)
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				DocumentBuilder builder = factory.newDocumentBuilder();

				// The copy goes through the assertion's XML text, so the result shares no DOM
				// nodes with the source. The text is encoded as UTF-8, which the parser reads
				// back the same way.
				InputStream is = new ByteArrayInputStream(assertion.toString()
						.getBytes("UTF-8"));
				Document originalDoc = builder.parse(new InputSource(is));
				// Deep clone of the parsed tree, so the new assertion owns a document of its own.
				Document doc = (Document) originalDoc.cloneNode(true);

				Element rootElement = doc.getDocumentElement();
				return new SAMLAssertion(rootElement);
			}

		}
		catch (ParserConfigurationException e)
		{
			// Every checked failure is rethrown unchecked, so callers of copy never declare or
			// handle them.
			throw new RuntimeException(e);
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAMLException e)
		{
			throw new RuntimeException(e);
		}
	}
}
