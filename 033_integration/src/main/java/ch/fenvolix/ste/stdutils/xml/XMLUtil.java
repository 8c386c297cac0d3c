/*
 * Builds namespace-aware DOM parsers and parses XML text into documents; a new factory and builder
 * are made on each call, so no parser is shared between callers.
 */
package ch.fenvolix.ste.stdutils.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML-Hilfsmethoden (DOM, namespace-aware).
 */
public class XMLUtil
{
	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, parsed nodes report no namespace URI and getLocalName
		// returns null.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document loadXMLFrom(String xml) throws ParserConfigurationException, SAXException, IOException
	{
		return getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
