/*
 * Builds the payload for a 2D barcode as a UTF-8 XML document held in memory, along with a
 * four-byte identifier and a fixed content type. generateData reads taxpayer identity fields from
 * the request's data model and writes them into a file element with a nested tax element. It then
 * hands the same stream writer to BarcodeGenerator for the rest of the content. When debugging is
 * on, the finished bytes are saved under the user's home folder, and they are always checked
 * against the schema from BarcodeSchemaProvider; neither step can stop the bytes from being
 * returned.
 */
package ch.fendenix.tax.vd.engine.expertdisplay;

import ch.fendenix.lib.update.VersionUtil;
import ch.fendenix.lib.update.exception.ConfigurationException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.XMLCodePointFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class VdBarcodeGenerator implements Barcode2DGenerator {

	private static final Logger LOG = LoggerFactory.getLogger(VdBarcodeGenerator.class);

	private final Charset CHARSET = StandardCharsets.UTF_8;

	/**
	 * Fixed at construction, so every document produced by one instance carries the same date
	 * attribute.
	 */
	private final long timestamp;

	/**
	 * Shared by all calls to generateId on this instance.
	 */
	private final Random random = new Random();

	public VdBarcodeGenerator(long wallTime) {

		this.timestamp = wallTime;
	}

	@Override
	public byte[] generateId(ExpertDisplayModel.RequestContext req) {

		// The first two bytes are constant and only the last two vary, taken from the shared
		// Random, so two calls can return equal identifiers.
		byte[] id = new byte[4];
		id[0] = (byte) 3;
		id[1] = (byte) 1;
		byte[] rand = new byte[2];
		random.nextBytes(rand);
		id[2] = rand[0];
		id[3] = rand[1];
		return id;
	}

	@Override
	public byte getContentType() {

		return 0;
	}

	@SuppressWarnings("nls")
	@Override
	public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {

		ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
		Map<String, LogicModelItem> logicModel = requestContext.getLogicModelItems();

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XMLOutputFactory fty = XMLOutputFactory.newInstance();

		try {
			XMLStreamWriter writer = fty.createXMLStreamWriter(buffer, StandardCharsets.UTF_8.name());

			// These six keys must exist and hold non-null values, since toString is called on them
			// directly; street and postal code below are optional and fall back to empty strings.
			String anneeTaxation = dataModel.get("Stammdaten.Declaration.PeriodeTaxation").getValue().toString();
			String commune = dataModel.get("Stammdaten.Declaration.CommuneTaxation").getValue().toString();
			String nom = dataModel.get("Stammdaten.Contribuable.Nom").getValue().toString();
			String prenom = dataModel.get("Stammdaten.Contribuable.Prenom").getValue().toString();
			String localite = dataModel.get("Stammdaten.Declaration.Localite").getValue().toString();
			String noContribuable = dataModel.get("Stammdaten.Declaration.NoContribuable").getValue().toString();
			String adresse = "";
			String npa = "";
			if (dataModel.get("Stammdaten.Declaration.Rue").getValue() != null) {
				adresse = dataModel.get("Stammdaten.Declaration.Rue").getValue().toString();
			}
			if (dataModel.get("Stammdaten.Declaration.Npa").getValue() != null) {
				npa = dataModel.get("Stammdaten.Declaration.Npa").getValue().toString();
			}

			writer.writeStartDocument(CHARSET.name(), "1.0");
			writer.writeCharacters("\n");
			writer.writeStartElement("file");
			writer.writeAttribute("period", anneeTaxation);
			// Formats the stored time as a two-digit day, a two-digit month and a four-digit year,
			// with no separators.
			writer.writeAttribute("date", new SimpleDateFormat("ddMMyyyy").format(timestamp));
			writer.writeAttribute("provider", String.valueOf(3));
			writer.writeAttribute("version", TaxmeConfig.getApplicationVersionBarcode());

			writer.writeCharacters("\n");
			writer.writeStartElement("tax");
			writer.writeAttribute("no", noContribuable);
			writer.writeCharacters("\n");
			writeTaxInfo(writer, "commune", commune);
			writeTaxInfo(writer, "firstname", prenom);
			writeTaxInfo(writer, "name", nom);
			writeTaxInfo(writer, "address", adresse);
			writeTaxInfo(writer, "zip", npa);
			writeTaxInfo(writer, "city", localite);
			writer.writeEndElement();

			writer.writeCharacters("\n");
			// Runs after the tax element is closed and before the file element is closed, so its
			// output lands as further children of file.
			BarcodeGenerator generator = new BarcodeGenerator(dataModel, new PersistenceKeyManager(logicModel));
			generator.write(writer);

			writer.writeEndElement();
			writer.writeEndDocument();
			// Closing the writer before reading the buffer ensures that all pending output is in
			// the byte array.
			writer.close();

			byte[] data = buffer.toByteArray();

			if (TaxmeConfig.isDebugEnabled()) {
				// write debug file on disk
				try {
					Path xmlFile = Paths.get(System.getProperty("user.home"), VersionUtil.loadVersionConfig().getUserFolder(), "barcode", noContribuable + ".xml");
					Files.createDirectories(xmlFile.getParent());
					Files.write(xmlFile, data);
				} catch (IOException | ConfigurationException e) {
					LOG.error("Failed to persist barcode on disk", e);
				}
			}

			// A validation failure is only logged; the unvalidated bytes are still returned.
			try {

				BarcodeSchemaProvider.retrieveSchema().newValidator().validate(new StreamSource(new ByteArrayInputStream(data)));
				LOG.debug("Barcode validation successful");
			} catch (SAXException | IOException e) {
				LOG.error("Could not validate schema.", e);
			}

			return data;
		} catch (XMLStreamException e) {
			// Only XML writing errors abort generation, and they surface as an unchecked
			// exception.
			throw new IllegalStateException("Failed to generate barcode in memory", e);
		}
	}

	/**
	 * Writes one child element holding the value passed through XMLCodePointFilter, followed by a
	 * newline so that each field sits on its own line.
	 */
	private void writeTaxInfo(XMLStreamWriter writer, String name, String value) throws XMLStreamException {

		writer.writeStartElement(name);
		writer.writeCharacters(new XMLCodePointFilter().translate(value));
		writer.writeEndElement();
		writer.writeCharacters("\n");
	}

}
