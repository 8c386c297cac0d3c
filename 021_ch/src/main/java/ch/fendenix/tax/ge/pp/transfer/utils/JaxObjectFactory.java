/*
 * Builds, for each enum entry, a JAXB context and a W3C XML Schema loaded from a classpath
 * resource, and keeps one instance per entry. Callers get marshallers, unmarshallers and the
 * schema from that shared instance. getFactory creates the instance on the first request, under a
 * lock on the lookup map, and returns the same object on every later call. Each enum entry pairs a
 * JAXB context path with the schema's resource location.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import java.util.EnumMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public final class JaxObjectFactory {

	public enum JaxbFactory {
		BARCODE("ch.fendenix.tax.ge.pp.online.integration.xml.barcode", "/xml/GetaxPPOnlineBarcodeSchema.xsd");
		
		final String contextPath;
		final String schema;

		JaxbFactory(String contextPath, String schema) {
			this.contextPath = contextPath;
			this.schema = schema;
		}
	}
	
	/**
	 * EnumMap is not thread-safe, so it is only read or written inside the synchronized block in
	 * getFactory.
	 */
	private static final Map<JaxbFactory, JaxObjectFactory> FACTORY_LOOKUP = new EnumMap<>(JaxbFactory.class);

	private final JAXBContext jaxbContext;
	private final javax.xml.validation.Schema schema;

	private JaxObjectFactory(final String contextPath, final String schema) throws JAXBException, SAXException {
		assert contextPath != null;
		assert schema != null;
		
		this.jaxbContext = JAXBContext.newInstance(contextPath);
		final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// The schema path is resolved through this class's getResource, so a leading slash means
		// it is looked up from the classpath root.
		this.schema = schemaFactory.newSchema(this.getClass().getResource(schema));
	}

	/**
	 * If the constructor throws, nothing is stored, so the next call for the same identifier tries
	 * again.
	 */
	public static JaxObjectFactory getFactory(final JaxbFactory identifier) throws JAXBException, SAXException {
		synchronized (FACTORY_LOOKUP) {
			
			JaxObjectFactory factory = FACTORY_LOOKUP.get(identifier);
			
			if (factory == null) {
				factory = new JaxObjectFactory(identifier.contextPath, identifier.schema);
				FACTORY_LOOKUP.put(identifier, factory);
			}
			
			return factory;
		}
	}

	public JAXBContext getJaxbContext() {
		return jaxbContext;
	}

	public Marshaller newMarshaller() throws JAXBException, SAXException {
		return jaxbContext.createMarshaller();
	}

	public Unmarshaller newUnmarshaller() throws JAXBException, SAXException {
		return jaxbContext.createUnmarshaller();
	}

	public Schema getSchema() {
		return schema;
	}

}
