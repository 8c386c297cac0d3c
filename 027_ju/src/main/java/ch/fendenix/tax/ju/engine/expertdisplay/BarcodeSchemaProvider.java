package ch.fendenix.tax.ju.engine.expertdisplay;

import java.io.InputStream;
import java.util.MissingResourceException;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

import static javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;

public final class BarcodeSchemaProvider {

	/**
	 * Namespace the barcode XML is expected to declare for validation against this schema.
	 */
	public static final String TARGET_NAMESPACE = "http://fendenix.ch/taxme/ju/barcode/";

	/**
	 * The key of the barcode schema resource -- the file name of the schema, or some other key, used in resolving
	 * the schema.
	 */
	private static final String BARCODE_SCHEMA_RESOURCE_KEY = "juratax_barcode_1.0.xsd";

	/** The loaded schema. Loaded lazily on first retrieval. */
	private static Schema schema = null;

	private BarcodeSchemaProvider() {
		//nothing to do
	}

	/**
	 * Retrieves the schema, dynamically loading if necessary.
	 * @return Instance of the barcode schema
	 * @throws SAXException if, for some reason, the schema cannot be retrieved
	 */
	public static synchronized Schema retrieveSchema() throws SAXException {
		if(schema == null) {
			schema = loadSchema();
		}

		return schema;
	}

	/**
	 * Loads the schema from the classpath resource.
	 * @throws SAXException if the schema cannot be retrieved for some reason.
	 */
	private static Schema loadSchema() throws SAXException {
		// The name is relative, so the resource is looked up in this class's package.
		InputStream schemaStream = BarcodeSchemaProvider.class.getResourceAsStream(BARCODE_SCHEMA_RESOURCE_KEY);
		if(schemaStream == null) {
			// An absent resource throws an unchecked MissingResourceException rather than
			// SAXException.
			throw new MissingResourceException(BARCODE_SCHEMA_RESOURCE_KEY, BarcodeSchemaProvider.class.getCanonicalName(),
											   BARCODE_SCHEMA_RESOURCE_KEY);
		}
		StreamSource source = new StreamSource(schemaStream);

		SchemaFactory factory;
		try {
			factory = SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
		} catch(IllegalArgumentException e) {
			throw new IllegalStateException("Schema instance not supported.", e);
		}

		return factory.newSchema(source);
	}

}
