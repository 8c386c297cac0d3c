package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueOperation.OperationStatus;
import ch.vd.fiscalite.taxation.addi.di_response._1.DiResponse;
import ch.vd.fiscalite.taxation.addi.di_response._1.DisplayType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.MissingResourceException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Represents the generic response message of the Electronic deposit service
 */
public class EnvoiElectroniqueServiceResponse {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueServiceResponse.class);

	/** XML feature to disable remote DTD loading */
	private static final String APACHE_LOAD_DTD_FEATURE =
		"http://apache.org/xml/features/nonvalidating/load-external-dtd";

	/** to validate the received XML messages */
	private static final String XML_SCHEMA_RES_PATH = "diResponse-1.1.xsd";

	/** bundled HTML message template path */
	private static final String HTML_TEMPLATE_RES = "message_template.html";

	/** bundled HTML message template */
	private static String htmlTemplateStr;

	/** a per-thread MessageFormat for the template, as MessageFormat is not thread-safe */
	private final ThreadLocal<MessageFormat> htmlTemplate = new ThreadLocal<MessageFormat>() {

		@Override
		protected MessageFormat initialValue() {
			MessageFormat fmt = null;
			try {
				fmt = new MessageFormat(htmlTemplateStr);
			} catch (IllegalArgumentException e) {
				LOG.error("Cannot parse bundled html template as a MessageFormat string", e);
				// A template that cannot be parsed is a packaging error, so it fails hard instead
				// of returning a dialog with no content.
				throw new AssertionError("Failed to instantiate bundled html template");
			}
			return fmt;
		}

	};

	/** schema to validate the received responses */
	private static final Schema xmlSchema;

	/** the session object associated with this response */
	private final EnvoiElectroniqueServiceSession session;

	/** the operation status */
	private final OperationStatus status;

	/** the title of the window to be shown */
	private final String msgHeader;

	/** the body of the receipt */
	private final String msgBody;

	/** the footer of the receipt */
	private final String msgFooter;

	/**
	 * An optional debug value if provided by the webservice, this value is usually the stacktrace of a webservice
	 * exception
	 */
	private final String debug;

	static {
		// The template is loaded when the class is first used; a missing resource makes class
		// initialization fail.
		InputStream is = EnvoiElectroniqueServiceResponse.class.getResourceAsStream(HTML_TEMPLATE_RES);
		if (is == null) {
			throw new MissingResourceException("Cannot find HTML message template",
        EnvoiElectroniqueServiceResponse.class.getName(), HTML_TEMPLATE_RES);
		}
		try {
	    htmlTemplateStr = IOUtils.toString(is);
    } catch (IOException e) {
    	LOG.error("Failed to read bundled html template", e);
			throw new AssertionError("Failed to instantiate bundled html template");
    }
  }

	static {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		InputStream schemaStream = EnvoiElectroniqueServiceResponse.class.getResourceAsStream(XML_SCHEMA_RES_PATH);
		if (schemaStream == null) {
			throw new MissingResourceException("Cannot retrieve XML schema",
        EnvoiElectroniqueServiceResponse.class.getName(), XML_SCHEMA_RES_PATH);
		}
		try {
			// The stream is opened a second time and the first one is left open; only this second
			// stream is closed in the finally block.
			schemaStream = EnvoiElectroniqueServiceResponse.class.getResourceAsStream(XML_SCHEMA_RES_PATH);
			xmlSchema = schemaFactory.newSchema(new StreamSource(schemaStream));
		} catch (SAXException e) {
			throw new IllegalStateException("Failed to parse bundled schema", e);
		} finally {
			IOUtils.closeQuietly(schemaStream);
		}
	}

	public EnvoiElectroniqueServiceResponse(EnvoiElectroniqueServiceSession session,
                                          OperationStatus status,
                                          String msgHeader,
                                          String msgBody,
                                          String msgFooter,
                                          String debug) {
		if (session == null) {
			throw new NullPointerException("session cannot be null");
		}
		if (status == null) {
			throw new NullPointerException("status cannot be null");
		}
		this.session = session;
		this.status = status;
		// Null message parts become empty strings so the template never renders "null".
		this.msgHeader = msgHeader != null ? msgHeader : "";
		this.msgBody = msgBody != null ? msgBody : "";
		this.msgFooter = msgFooter != null ? msgFooter : "";
		// debug stays nullable; the dialog replaces null with its own placeholder.
		this.debug = debug;
	}

	/**
	 * @return the session object associated with this response
	 */
	public EnvoiElectroniqueServiceSession getSession() {
		return this.session;
	}

	/**
	 * @return the operation status
	 */
	public OperationStatus getStatus() {
		return this.status;
	}

	/**
	 * Generates the HTML message to be shown. The message is generated by interpolating the message body parts
	 * contained in this response with an HTML template bundled with the client.
	 *
	 * @return the generated HTML message
	 */
	public String toHTML() {
		// Parts are placed as arguments {0}, {1} and {2} of the template, in the order header,
		// body, footer.
		return this.htmlTemplate.get().format(new Object[] {
			this.msgHeader, this.msgBody, this.msgFooter
		});
	}

	/**
	 * @return the title of the window to be shown
	 */
	public String getMsgHeader() {
		return this.msgHeader;
	}

	/**
	 * @return the body of the receipt
	 */
	public String getMsgBody() {
		return this.msgBody;
	}

	/**
	 * @return the footer of the receipt
	 */
	public String getMsgFooter() {
		return this.msgFooter;
	}

	/**
	 * @return An optional debug value if provided by the webservice, this value is usually the stacktrace of a webservice
	 * exception
	 */
	public String getDebug() {
		return this.debug;
	}

	/**
	 * Parse the response XML message read from the specified input stream
	 *
	 * @param session the session identifier
	 * @param is the input stream
	 * @return the parsed response
	 * @throws IOException if the stream cannot be read
	 * @throws EnvoiElectroniqueServiceException if the XML message cannot be parse
	 */
	public static EnvoiElectroniqueServiceResponse loadXML(final EnvoiElectroniqueServiceSession session,
    InputStream is) throws IOException, EnvoiElectroniqueServiceException {
		if (is == null) {
			throw new NullPointerException("input stream cannot be null");
		}

		if (LOG.isDebugEnabled()) {
			// The whole body is buffered only when debug logging is on, so it can be logged and
			// still parsed from a fresh stream.
			final byte[] xml = IOUtils.toByteArray(is);
			LOG.debug("XML content received from server:\n{}", new String(xml, StandardCharsets.UTF_8.name()));
			is = new ByteArrayInputStream(xml);
		}

		InputStream schemaStream = null;
		DiResponse diResponse = null;
		Exception error = null;
		try {
      // Setting the schema makes unmarshalling fail on any message that does not match the bundled
      // XSD.
      final JAXBContext ctx = JAXBContext.newInstance(DiResponse.class);
      final Unmarshaller um = ctx.createUnmarshaller();
      um.setSchema(xmlSchema);
			diResponse = um.unmarshal(preparesSource(is), DiResponse.class).getValue();
		} catch (JAXBException | SAXException e) {
			error = e;
		} finally {
			IOUtils.closeQuietly(schemaStream);
		}
		if (error != null) {
			final Throwable cause = error.getCause();
			// An IOException wrapped by JAXB is thrown again as is, so a broken connection is not
			// reported as a malformed message.
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new EnvoiElectroniqueServiceException("Failed to parse message", error);
		}

  	assert diResponse != null;
		final BigInteger codeResponse = diResponse.getCodeResponse();
		if (codeResponse == null) {
			throw new EnvoiElectroniqueServiceException("XML message contained no response code");
		}
  	// intValue keeps only the low 32 bits, so a very large code maps to an arbitrary int before
  	// the lookup.
  	final OperationStatus status = OperationStatus.forCode(codeResponse.intValue());
		if (status == null) {
			throw new EnvoiElectroniqueServiceException("Unknown response code: " + codeResponse);
 	}
    final DisplayType display = diResponse.getDisplay();
    EnvoiElectroniqueServiceResponse response = new EnvoiElectroniqueServiceResponse(session,
      status,
      display.getTitle(),
      display.getBody(),
      display.getFooter(),
      diResponse.getDebug());

		LOG.debug("Upload service response successfuly decoded:\n \tCode application: {}\n\tApplication version: {}"
      + "\n\tTimestamp {}\n\tDebug {}\n\tResponse: {}",
      diResponse.getCodeApplication(),
			diResponse.getVersionApplication(),
			diResponse.getTimestamp(),
			diResponse.getDebug(),
      response);

		return response;
	}

	/**
	 * Prepares a source that is compatible with the necessary validation before parsing the input stream as an xml
	 * request.
	 * The goal of this method is to bypass the remote dtd and external entity loading by setting no-remote features
	 * on the xml parser.
	 *
	 * @param is the input stream to be parsed
	 * @return a validation source that can be passed to the unmarshaller
	 * @throws SAXException
	 */
  private static Source preparesSource(InputStream is) throws SAXException {
  	assert is != null;
  	final XMLReader reader = XMLReaderFactory.createXMLReader();
		LOG.debug("SAX reader implementation: {}", reader.getClass().getName());
		// External DTDs and entities are turned off so that parsing never loads anything the
		// response points to.
		reader.setFeature(APACHE_LOAD_DTD_FEATURE, false);
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return new SAXSource(reader, new InputSource(is));
	}

	@Override
	public String toString() {
		return (new ToStringBuilder(this))
			.append("status", this.status)
			.append("msgHeader", this.msgHeader)
			.append("msgBody", this.msgBody)
			.append("msgFooter", this.msgFooter)
			.append("debug", this.debug)
			.build();
	}

}
