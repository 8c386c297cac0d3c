package ch.fenvolix.security.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML-Hilfsmethoden (JDOM nach W3C-DOM)
 */
public class XmlUtil
{
    /**
     * Wandelt das JDOM-Element in ein W3C-Document um, dessen Wurzel das Element ist (über den
     * XML-Text und den JAXP-Parser, ohne die Reflection der JDOM-Adapter).
     */
    public static Document asW3CDocument(org.jdom.Element element) throws Exception
    {
        // The element is cloned because a JDOM element can have only one parent. Wrapping the
        // original in a new Document would throw if it is already attached.
        String xml = new XMLOutputter().outputString(new org.jdom.Document((org.jdom.Element) element.clone()));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the DOM carries no namespace URIs, and namespace-based
        // lookups on the result would find nothing.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
