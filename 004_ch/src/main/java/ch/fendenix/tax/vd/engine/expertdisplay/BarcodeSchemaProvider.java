/*
 * Lazily loads a W3C XML Schema from a classpath resource found next to this class and caches it
 * for validating barcode XML data. retrieveSchema is synchronized on the class, so the first
 * caller runs loadSchema and later callers get the cached instance. If loading throws, the field
 * stays null and the next call tries again.
 */
package ch.fendenix.tax.vd.engine.expertdisplay;

import java.io.InputStream;
import java.util.MissingResourceException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Provides access to XSD schema to validate XML data files.
 */
public final class BarcodeSchemaProvider {

	private static final String BARCODE_SCHEMA_RESOURCE_KEY = "cab2d-1.1.xsd";

	private static Schema schema;

	private BarcodeSchemaProvider() {
	}
	
	public static synchronized Schema retrieveSchema() throws SAXException {
		if (schema == null) {
			schema = loadSchema();
		}		
		return schema;
	}

	private static Schema loadSchema() throws SAXException {
		InputStream schemaStream = BarcodeSchemaProvider.class.getResourceAsStream(BARCODE_SCHEMA_RESOURCE_KEY);
		if (schemaStream == null) {
			// A missing resource is reported as the unchecked MissingResourceException, not as a
			// SAXException.
			throw new MissingResourceException(BARCODE_SCHEMA_RESOURCE_KEY, BarcodeSchemaProvider.class.getCanonicalName(), BARCODE_SCHEMA_RESOURCE_KEY);
		}
		Source source = new StreamSource(schemaStream);
		SchemaFactory factory;
		try {
			factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		} catch (IllegalArgumentException e) {
			// newInstance throws IllegalArgumentException when no factory supports the W3C schema
			// language, and that case is turned into an IllegalStateException.
			throw new IllegalStateException("Schema instance not supported.", e);
		}
		return factory.newSchema(source);
	}
}
