/*
 * Builds an XML index of the given attachments and returns it as bytes. The index holds a
 * timestamp, the current tax year, the taxpayer number, and one document entry per attachment with
 * its category upload key and file name. generateRecapitulationFile builds the DOM and serializes
 * it to a new temporary file. When the list is not empty, it validates that file against an XSD
 * read from the classpath, then reads the file back. validateXML gets the schema from loadSchema
 * on every call. The static tmpXmlfilePath carries the path from the write step to the final read.
 */
package ch.fendenix.tax.vd.attachment.xml;

import ch.fendenix.tax.vd.attachment.AttachmentDocument;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Builds the XML index of the attachments (piecesJustificatives) and validates it against its schema.
 */
public class XMLAttachmentManager {

	private static final Logger LOG = LoggerFactory.getLogger(XMLAttachmentManager.class);

	private static final String ATTACHMENTS_SCHEMA = "piecesJustificativesPartenaires-1.xsd";

	/**
	 * Holds the path of the temporary file written by the latest call; generateRecapitulationFile
	 * sets it and reads it back within the same call.
	 */
	private static Path tmpXmlfilePath;

	private XMLAttachmentManager() {
		// hided constructor
	}

	/** Writes the index of the given attachments to a temporary XML file and returns its content. */
	public static byte[] generateRecapitulationFile(List<AttachmentDocument> aAttachments) throws IOException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		DocumentBuilder dBuilder;
		try {
			dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.newDocument();

			Element rootElement = doc.createElement("piecesJustificatives");
			// The elements are created without a namespace, so xmlns is written as a plain
			// attribute; the namespace takes effect when the serialized file is parsed again for
			// validation.
			rootElement.setAttribute("xmlns", "http://www.vd.ch/fiscalite/taxation/pieces-justificatives-partenaires/1");
			doc.appendChild(rootElement);

			Element dateElement = doc.createElement("horodatage");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formats the local time and swaps the space for a T, giving the form
			// yyyy-MM-ddTHH:mm:ss with no time zone offset.
			String dateFormatted = dateFormat.format(new java.util.Date()).replace(" ", "T");
			dateElement.appendChild(doc.createTextNode(dateFormatted));
			rootElement.appendChild(dateElement);

			Element periodElement = doc.createElement("periodeFiscale");

			final String steuerjahr = VdUtil.getCurrentTaxYear();
			periodElement.appendChild(doc.createTextNode(steuerjahr));
			rootElement.appendChild(periodElement);

			Element useridElement = doc.createElement("numeroContribuable");
			// Dots are stripped, so a number written as 123.456.78 becomes 12345678.
			String taxpayerNumber = VdUtil.getTaxpayerNumber().replaceAll("\\.", "");
			useridElement.appendChild(doc.createTextNode(taxpayerNumber));
			rootElement.appendChild(useridElement);

			Element attachmentsElement = doc.createElement("documents");

			// An empty list leaves an empty documents element, and the validation step below is
			// skipped for it.
			for (AttachmentDocument attachment : aAttachments) {
				Element attachmentElement = doc.createElement("document");
				Element uploadKeyElement = doc.createElement("codeFamille");

				String uploadKey = attachment.getCategory().getUploadKey();
				// Each document gets its codeFamille child first and its identifiants child
				// afterwards, so codeFamille comes first in the output.
				attachmentElement.appendChild(uploadKeyElement);
				uploadKeyElement.appendChild(doc.createTextNode(uploadKey));

				attachmentsElement.appendChild(attachmentElement);

				Element propertiesElement = doc.createElement("identifiants");

				final Element propertyElement = doc.createElement("identifiant");

				// Only the last path segment is written, never the directory part.
				String fileName = attachment.getPath().getFileName().toString();
				// Spaces, tabs, newlines and carriage returns each become an underscore, so "my
				// receipt.pdf" is written as my_receipt.pdf.
				fileName = fileName.replaceAll(" ", "_").replaceAll("[\\t\\n\\r]", "_");
				propertyElement.appendChild(doc.createTextNode(fileName));

				propertiesElement.appendChild(propertyElement);
				attachmentElement.appendChild(propertiesElement);
			}
			rootElement.appendChild(attachmentsElement);

			// write the content into xml file
			DOMSource source = new DOMSource(doc);
			// Each call creates a new file with prefix pj and suffix .xml in the default temporary
			// directory.
			tmpXmlfilePath = Files.createTempFile("pj", ".xml");
			StreamResult result = new StreamResult(tmpXmlfilePath.toFile());

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A transformer built without a stylesheet copies the DOM unchanged into the file.
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);

			if (!aAttachments.isEmpty()) {
				// A schema violation surfaces as an unchecked IllegalStateException, which the
				// catch below does not handle, so it propagates to the caller.
				validateXML(tmpXmlfilePath.toFile());
			}

		} catch (ParserConfigurationException | TransformerException e) {
			// A parser or transformer failure is logged and reported to the caller as an
			// IOException.
			LOG.error("Failed to generate recapitulation file", e);
			throw new IOException("Failed to generate recapitulation file", e);
		}

		// Only reached when the file was generated by this call.
		return Files.readAllBytes(tmpXmlfilePath);
	}

	/**
	 * Validates the file as read from disk rather than the in-memory DOM. Both read and schema
	 * errors are turned into an IllegalStateException naming the file and the schema.
	 */
	private static void validateXML(File file) throws IOException {
		Schema schema = loadSchema();

		Source xmlFile = new StreamSource(file);
		Validator validator = schema.newValidator();
		try {
			validator.validate(xmlFile);
			LOG.info("validation attachment's index successfull");
		} catch (IOException | SAXException e) {
			throw new IllegalStateException(file.getName() + " is not a valid XML against the schema " + ATTACHMENTS_SCHEMA, e);
		}
	}

	private static Schema loadSchema() {
		// A name without a leading slash is resolved relative to this class's package. A resource
		// that is not there gives null, which is turned into a MissingResourceException.
		InputStream schemaStream = XMLAttachmentManager.class.getResourceAsStream(ATTACHMENTS_SCHEMA);
		if (schemaStream == null) {
			throw new MissingResourceException(ATTACHMENTS_SCHEMA, XMLAttachmentManager.class.getCanonicalName(), ATTACHMENTS_SCHEMA);
		}
		StreamSource source = new StreamSource(schemaStream);

		Schema schema = null;
		try {
			// This is the W3C XML Schema language URI. If no factory supports it, the
			// IllegalArgumentException becomes an IllegalStateException below.
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			schema = factory.newSchema(source);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Schema instance not supported.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Inpossible tp parse xml schema: " + ATTACHMENTS_SCHEMA, e);
		}
		return schema;
	}
}
