/*
 * Turns a kursliste XML file into a searchable valor database. createIndex streams the file with
 * StAX, checks the root element, writes the year and creation date as metadata, then passes each
 * non-deleted instrument element to addToIndex as a Lucene document. Along the way it collects the
 * year-end exchange rates into a properties file. The db folder under the target is rebuilt on
 * every run and then packed into ictax.zip next to it. main checks the two arguments and makes
 * sure the target folder exists before delegating to createIndex.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.ExchangeRateYearEnd;
import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Instrument;
import ch.fendenix.tax.ge.pp.online.integration.xml.ictax.UnmarshallHelper;
import ch.fendenix.tax.ge.pp.presentation.cd.util.ZipHelper;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for creating a valor database (Lucene index and zip archive) from an ICTAX XML source file.
 */
public class ICTAXXMLDatabaseUtils {

	private static final Logger LOG = LoggerFactory.getLogger(ICTAXXMLDatabaseUtils.class);

	private static final javax.xml.namespace.QName ROOT_NAME = new javax.xml.namespace.QName(
		"http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste", "kursliste");

	private static final javax.xml.namespace.QName EXCHANGE_RATE_YEAR_END_NAME = new javax.xml.namespace.QName(
		"http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste", "exchangeRateYearEnd");

	/**
	 * Any earlier db folder under valorIdxDir is replaced, and valorIdxDir must already exist
	 * because Files.createDirectory does not create parents. info.properties goes into valorIdxDir
	 * itself, outside db, while exchangeRate.properties and the Lucene files go into db, which is
	 * the folder handed to the zip step.
	 */
	static void createIndex(final Path valorXMLFile, final Path valorIdxDir)
		throws XMLStreamException, IOException, JAXBException {

		LOG.info("Started processing file: {}", valorXMLFile);
		long startTime = System.currentTimeMillis();

		// Create StAX reader
		XMLInputFactory fty = XMLInputFactory.newFactory();
		// Declared outside the try so the finally block can close it; it stays null if the input
		// stream or reader could not be created, which is what the null check there relies on.
		XMLStreamReader reader = null;

		// Directory where the Lucene index is created
		Path indexDir = valorIdxDir.resolve("db");
		// Removing the old index keeps documents from being appended to stale ones;
		// createDirectory would also throw on an existing folder.
		FileUtils.deleteQuietly(indexDir.toFile());
		Files.createDirectory(indexDir);

		// Keep a count of all parsed instruments
		int instrumentCounter = 0;

		try (
			InputStream valorXMLStream = Files.newInputStream(valorXMLFile);
			OutputStream exchangeRateStream = Files.newOutputStream(indexDir.resolve("exchangeRate.properties"))
		) {
			reader = fty.createXMLStreamReader(valorXMLStream);

			// Create Lucene index writer
			Analyzer analyzer = new StandardAnalyzer();
			Directory index = new SimpleFSDirectory(indexDir.toFile());
			IndexWriterConfig config = new IndexWriterConfig(Version.LATEST, analyzer);
			IndexWriter indexWriter = new IndexWriter(index, config);

			// Parse XML file
			reader.nextTag();

			// Check root tag and namespace
			if (!"http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste".equals(reader.getNamespaceURI())) {
				throw new InternalFailureException("Wrong namespace in valor database: " + reader.getNamespaceURI());
			}
			javax.xml.namespace.QName rootName = reader.getName();
			if (!ROOT_NAME.equals(rootName)) {
				throw new InternalFailureException("Unexpected root element: " + rootName);
			}

			// Read root attributes
			String creationDate = reader.getAttributeValue(null, "creationDate");

			JAXBContext jaxbContext = ICTAXUtils.createICTAXJAXBContext();
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			Properties exchangeRateProps = new Properties();


			// Iterate over child tags (<quotation>, <bond>, etc.)
			int year = Integer.parseInt(reader.getAttributeValue(null, "year"));
			ICTAXXMLMetaData md = new ICTAXXMLMetaData(year, UnmarshallHelper.parseDate(creationDate));
			// The metadata is written before the body is parsed, so info.properties exists even if
			// a later element fails.
			md.store(valorIdxDir);

			while (reader.hasNext()) {
				// Only the branches that do not unmarshal call next() themselves; the
				// unmarshalling calls are what move the reader past the element they read.
				if (reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
					// Only start elements are of interest
					reader.next();
					continue;
				}
				javax.xml.namespace.QName eltName = reader.getName();
				DvbTaxInstrumentType instrumentType = DvbTaxInstrumentType.forQName(eltName);
				if (instrumentType != null) {

					// unmarshall inner JAXB element
					Instrument instrument = ICTAXUtils.unmarshallFragment(reader, instrumentType.getJAXBClass());

					// filter out deleted instruments
					if (instrument.isDeleted()) {
						// Deleted instruments are neither indexed nor counted.
						continue;
					}

					// create inner DVB obj
					DvbTaxInstrument dvbTaxInstrument = instrumentType.build(instrument);

					// serialize Instrument in memory
					StringWriter sw = new StringWriter();
					// This marshalled XML is the only value the index stores, so it is what
					// lookups read back; the other fields only serve matching.
					ICTAXUtils.marshall(dvbTaxInstrument, sw);

					addToIndex(indexWriter, sw.toString(), dvbTaxInstrument, instrumentType);

					++instrumentCounter;
				} else if (EXCHANGE_RATE_YEAR_END_NAME.equals(eltName)) {
					// JAXB unmarshalling from a StAX reader consumes the whole element and leaves
					// the reader after it, so no extra next() is needed. With a kursliste year of
					// 2014, a rate with year 2013 is dropped.
					ExchangeRateYearEnd rate = unmarshaller.unmarshal(reader, ExchangeRateYearEnd.class).getValue();
					// Only keep exchange rates of the kursliste year
					if (rate.getYear() == year) {
						// Properties keys are unique, so a second rate for the same currency
						// replaces the first.
						exchangeRateProps.put(rate.getCurrency(), rate.getValue().toString());
					}
				} else {
					reader.next();
				}
			}
			// Closing the writer commits the documents to db, which must happen before zipping;
			// the rates are stored only after the loop, so the file holds every kept currency.
			indexWriter.close();
			exchangeRateProps.store(exchangeRateStream, "ICTAX exchange rates at 31.12." + year);
		} finally {
			// Close StAX reader
			if (reader != null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					// nothing to do
				}
			}
		}
		// Runs after the try, so the index writer and the exchange-rate stream are already closed
		// and flushed when db is archived; any existing archive is deleted first.
		Path zipFile = valorIdxDir.resolve("ictax.zip");
		Files.deleteIfExists(zipFile);
		ZipHelper.zip(indexDir, zipFile);

		LOG.info("{} instrument processed in {}ms.", instrumentCounter, System.currentTimeMillis() - startTime);
	}

	/**
	 * Only xmlFragment is stored. type, valorNumber, ISIN and the institution identifier are
	 * indexed without being stored, so searches match on them and read the instrument back from
	 * the fragment. type is the enum ordinal, so reordering DvbTaxInstrumentType constants changes
	 * what existing indexes mean. The institution identifier is indexed three times: once as an
	 * exact term and twice through the analyzer.
	 */
	private static void addToIndex(final IndexWriter indexWriter, final String fragment,
		final DvbTaxInstrument instrument, DvbTaxInstrumentType type) throws IOException {
		Document doc = new Document();

		// TODO use one field definition for all docs
		FieldType ft = new FieldType();
		ft.setIndexed(false);
		ft.setStored(true);
		ft.setNumericType(FieldType.NumericType.INT);

		// Add XML field
		doc.add(new StoredField("xmlFragment", fragment));

		// Add type field
		doc.add(new IntField("type", type.ordinal(), Field.Store.NO));

		// Add valor number field
		assert ICTAXUtils.isValorNumber(String.valueOf(instrument.getValorNumber()));
		// The valor and ISIN asserts only run with assertions enabled; otherwise any value is
		// indexed as is.
		doc.add(new LongField("valorNumber", instrument.getValorNumber(), Field.Store.NO));

		// Add ISIN field
		String isin = instrument.getIsin();
		// Instruments without an ISIN get no ISIN field, so an ISIN search never finds them.
		if (isin != null) {
			assert ICTAXUtils.isISIN(instrument.getIsin());
			doc.add(new StringField("ISIN", instrument.getIsin(), Field.Store.NO));
		}

		// Add Institution fields
		doc.add(new StringField("institutionIdentifier", instrument.getInstitutionIdentifier(), Field.Store.NO));
		doc.add(new TextField("institutionIdentifierTokenized", instrument.getInstitutionIdentifier(), Field.Store.NO));
		doc.add(new TextField("institutionIdentifierAppendixTokenized", instrument.getInstitutionIdentifier(),
			Field.Store.NO));

		indexWriter.addDocument(doc);
	}

	/**
	 * Builds the valor database of a Kursliste: args[0] the ICTAX XML file, args[1] the folder that
	 * receives info.properties, the index (db) and its archive ictax.zip.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: ICTAXXMLDatabaseUtils <kursliste.xml> <valor index folder>");
			System.exit(1);
		}
		Path valorIdxDir = Paths.get(args[1]);
		// createDirectories supplies the parent folder that createIndex's createDirectory call
		// needs.
		Files.createDirectories(valorIdxDir);
		createIndex(Paths.get(args[0]), valorIdxDir);
	}

	public void start() throws Exception {
	}

}
