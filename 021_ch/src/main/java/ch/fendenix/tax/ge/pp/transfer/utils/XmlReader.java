/*
 * Turns XML bytes or a stream into the JAXB object tree for a chosen factory entry. Both read
 * overloads pass their input to unmarshal. That method takes a fresh unmarshaller from the cached
 * JaxObjectFactory and feeds it through a namespace-aware SAX parser that rejects DOCTYPE
 * declarations. Every JAXB, SAX or parser-configuration failure is rethrown as
 * XmlConversionException, with the same message and the original cause.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ch.fendenix.tax.ge.pp.transfer.utils.JaxObjectFactory.JaxbFactory;

public class XmlReader {

	/**
	 * Unmarschall zwischen XML -jaxObjects
	 */
	public Object read(final byte[] data, final JaxbFactory factory) throws XmlConversionException {
		// A null array makes the ByteArrayInputStream constructor throw NullPointerException,
		// which is not wrapped.
		return unmarshal(new ByteArrayInputStream(data), factory);
	}

	/**
	 * The stream is not closed here, so the caller keeps ownership of it.
	 */
	public Object read(final InputStream data, final JaxbFactory factory) throws XmlConversionException {
		return unmarshal(data, factory);
	}

	private Object unmarshal(final InputStream data, final JaxbFactory factory) throws XmlConversionException {
		try {
			Unmarshaller unMarshaller = JaxObjectFactory.getFactory(factory).newUnmarshaller();
			// parser without DOCTYPE support, so no external entities are resolved
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness lets JAXB match elements by their namespace-qualified names.
			parserFactory.setNamespaceAware(true);
			// This is a Xerces feature name; if the parser does not support it, a checked
			// exception is thrown and wrapped below.
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(data));
			return unMarshaller.unmarshal(source);
		} catch (JAXBException e) {
			throw new XmlConversionException("Failed to parse XML file", e);
		} catch (SAXException e) {
			throw new XmlConversionException("Failed to parse XML file", e);
		} catch (ParserConfigurationException e) {
			throw new XmlConversionException("Failed to parse XML file", e);
		}
	}
}
