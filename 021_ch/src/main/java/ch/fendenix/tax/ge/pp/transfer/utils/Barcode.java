package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKey;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTuple;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyType;
import ch.fendenix.tax.ge.pp.presentation.common.imports.GeTaxFileImporter;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.codehaus.stax2.XMLStreamReader2;
import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidationSchemaFactory;
import org.codehaus.staxmate.SMOutputFactory;
import org.codehaus.staxmate.out.SMNamespace;
import org.codehaus.staxmate.out.SMOutputDocument;
import org.codehaus.staxmate.out.SMOutputElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class using for handling barcode read/write.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class Barcode {

	public static final Charset CHARSET = StandardCharsets.UTF_8;
	private static final Logger LOG = LoggerFactory.getLogger(Barcode.class);

	private static final String TARGET_NAMESPACE = "http://www.fendenix.ch/taxme/GeTax/pp/barcode";

	private static final XMLValidationSchema BARCODE_SCHEMA;
	private static final String RELEVE_FISCAL = "RF";

	static {
		final XMLValidationSchemaFactory schemaFactory =
				XMLValidationSchemaFactory.newInstance(XMLValidationSchema.SCHEMA_ID_W3C_SCHEMA);
		try {
			BARCODE_SCHEMA = schemaFactory.createSchema(Thread.currentThread().getContextClassLoader().
					getResourceAsStream("xml/getax_pp_barcode.xsd"));
		} catch (final XMLStreamException e) {
			throw new InternalFailureException("Failed to read bundled schema.", e);
		}
	}

	public static final String NAMESPACE_NOT_DV = "Error by namespace: not a DV barcode";
	private static final PKey OS_IDENTIFIER_KEY = new PKey(new PKeyTuple("PG1", "8", "10"), PKeyType.NUMBER);
	private static final PKey JVM_IDENTIFIER_PKEY = new PKey(new PKeyTuple("PG1", "8", "11"), PKeyType.NUMBER);
	private final PersistenceKeysRegistry pKeyRegistry;
	private final MetaData md;
	private final Map<PKey, Object> valuesMap;
	private final BarcodeValueMarshaller marshaller = new BarcodeValueMarshaller();

	private Barcode(
			final PersistenceKeysRegistry pKeyRegistry,
			final MetaData md,
			final Map<PKey, Object> valuesMap) {
		assert pKeyRegistry != null && md != null && valuesMap != null;
		this.pKeyRegistry = pKeyRegistry;
		this.md = md;
		this.valuesMap = valuesMap;
	}

	/**
	 * Creates a new {@link Barcode} object given a persistence key registry and data model map.
	 *
	 * @param registry The {@link PersistenceKeysRegistry} object that will be used to build the data set. Must not be
	 * {@code null}.
	 * @param dataModel The {@link ModelItemDTO} instances we use to generate the barcode. Must not be {@code null}.
	 * @return The new {@link Barcode} object.
	 * @throws NullPointerException If either {@code registry} or {@code dataModel} is {@code null}.
	 */
	public static @NonNull Barcode newInstance(
			final @NonNull PersistenceKeysRegistry registry,
			final @NonNull Map<String, ModelItemDTO> dataModel) {

		Objects.requireNonNull(registry, "Persistence key registry cannot be null.");
		Objects.requireNonNull(dataModel, "Data model cannot be null.");

		final Map<PKey, Object> valuesMap = registry.buildPersistenceMap(dataModel);

		final MetaData md = new MetaData();
		md.year = DataModelUtil.getRequiredValue(
				dataModel,
				Number.class,
				"Stammdaten.Declaration.PeriodeTaxation")
				.intValue();
		md.firstName = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Contribuable.Prenom"));
		md.name = md.lastname = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Contribuable.Nom"));
		md.address = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Declaration.RueNo"));
		md.city = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Declaration.Localite"));
		md.zip = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Declaration.Npa"));
		md.numeroContribuable = removeCtrlChar(DataModelUtil.getRequiredValue(
				dataModel,
				String.class,
				"Stammdaten.Declaration.NoContribuableBarcode"));
		@Nullable
		String codeDI = DataModelUtil.getValue(
				dataModel,
				String.class,
				"Stammdaten.Declaration.CodeDeclarationBarcode");
		if (codeDI != null) {
			md.codeDeclaration = removeCtrlChar(codeDI);
		}
		md.departDeces = Objects.requireNonNull(DataModelUtil.getValue(
				dataModel,
				Boolean.class,
				"Stammdaten.Declaration.DepartDeces"));

		return new Barcode(registry, md, new HashMap<>(valuesMap));
	}

	private static String removeCtrlChar(final String source) {
		return source.replaceAll("[\u0000-\u001f]", "");
	}

	/**
	 * Reads a barcode from a stream of content. The stream must be properly initialized (i.e. it must not have read any
	 * content before) and encoded with the UTF-8 charset.
	 *
	 * @param registry The persistence keys registry to use most of the time.
	 * @param stream The binary stream from which to read the content.
	 * @return The read barcode.
	 * @throws NullPointerException If either {@code registry} or {@code stream} is {@code null}.
	 * @throws InvalidBarcodeException If the read barcode contains invalid content or has invalid format.
	 */
	public static @NonNull Barcode readBarcode(
			final @NonNull PersistenceKeysRegistry registry,
			final @NonNull InputStream stream) throws
			InvalidBarcodeException {
		Objects.requireNonNull(registry, "Persistence key registry cannot be null.");
		Objects.requireNonNull(stream, "Barcode stream cannot be null.");

		return readBarcode(registry, new InputStreamReader(stream, CHARSET));
	}

	/**
	 * Reads a barcode from a stream of content. The stream must be properly initialized (i.e. it must not have read any
	 * content before) and encoded with the UTF-8 charset.
	 *
	 * @param registry The persistence keys registry to use most of the time.
	 * @param reader The character stream from which to read the content.
	 * @return The read barcode.
	 * @throws NullPointerException If either {@code registry} or {@code reader} is {@code null}.
	 * @throws InvalidBarcodeException If the read barcode contains invalid content or has invalid format.
	 */
	public static @NonNull Barcode readBarcode(
			final @NonNull PersistenceKeysRegistry registry,
			final @NonNull Reader reader) throws
			InvalidBarcodeException {

		//noinspection ConstantConditions
		Objects.requireNonNull(registry, "Persistence key registry cannot be null.");
		//noinspection ConstantConditions
		Objects.requireNonNull(reader, "Barcode reader cannot be null.");

		try {
			return doRead(registry, reader);
		} catch (final Exception e) {
			throw new InvalidBarcodeException("Cannot parse barcode.", e);
		}
	}

	private static Barcode doRead(
			final @NonNull PersistenceKeysRegistry registry,
			final @NonNull Reader reader) throws
			XMLStreamException, InvalidBarcodeException {
		Objects.requireNonNull(registry);
		Objects.requireNonNull(reader);

		final XMLInputFactory inputFactory = new WstxInputFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		final XMLStreamReader2 r = (XMLStreamReader2) inputFactory.createXMLStreamReader(reader);
		r.validateAgainst(BARCODE_SCHEMA);
		final MetaData md = new MetaData();
		final Map<PKey, Object> valuesMap = new HashMap<>(500);

		String formId = null;
		final BarcodeValueMarshaller marshaller = new BarcodeValueMarshaller();
		final LinkedList<String> tablesIds = new LinkedList<>();
		final LinkedList<TableContext> tables = new LinkedList<>();
		final Map<String, TableContext> tableIndexes = new HashMap<>();

		// <doc>
		r.nextTag();
		try {
			r.require(XMLStreamConstants.START_ELEMENT, TARGET_NAMESPACE, "doc");
		} catch (final Exception e) {
			throw new InvalidBarcodeException(NAMESPACE_NOT_DV);
		}

		// <ii>
		r.nextTag();
		r.require(XMLStreamConstants.START_ELEMENT, TARGET_NAMESPACE, "ii");
		md.year = r.getAttributeAsInt(r.getAttributeIndex(null, "period"));
		// </ii>
		r.nextTag();
		r.require(XMLStreamConstants.END_ELEMENT, TARGET_NAMESPACE, "ii");

		// <id>
		r.nextTag();
		r.require(XMLStreamConstants.START_ELEMENT, TARGET_NAMESPACE, "id");
		md.firstName = r.getAttributeValue(null, "firstname");
		md.name = md.lastname = r.getAttributeValue(null, "lastname");
		md.address = r.getAttributeValue(null, "addr");
		md.city = r.getAttributeValue(null, "city");
		md.zip = r.getAttributeValue(null, "zip");
		md.codeDeclaration = r.getAttributeValue(null, "iddecla");
		md.numeroContribuable = r.getAttributeValue(null, "sno");

		// </id>
		r.nextTag();
		r.require(XMLStreamConstants.END_ELEMENT, TARGET_NAMESPACE, "id");

		while (r.hasNext()) {
			final int event = r.next();

			if (event == XMLStreamConstants.START_ELEMENT) {
				final String localName = r.getLocalName();
				switch (localName) {
				// -----------------------------------------------------------------------------------------
				case "fh":
					formId = r.getAttributeValue(null, "id");
					if (formId == null) {
						throw new IllegalArgumentException();
					}
					break;
				// -----------------------------------------------------------------------------------------
				case "tb":
					assert formId != null;
					final String tableId = r.getAttributeValue(null, "id");
					if (tableId == null) {
						throw new IllegalArgumentException();
					}
					tablesIds.addLast(tableId);
					if (tablesIds.size() > 2) {
						throw new IllegalArgumentException();
					}
					final String tableLMK = registry.getTableLMK(formId, tablesIds);
					TableContext table = tableIndexes.get(tableLMK);
					if (table == null) {
						table = new TableContext();
						tableIndexes.put(tableLMK, table);
					}
					tables.addLast(table);
					break;
				// -----------------------------------------------------------------------------------------
				case "td":
					if (tablesIds.isEmpty()) {
						throw new IllegalArgumentException();
					}
					tables.peekLast().currentIndex++;
					break;
				// -----------------------------------------------------------------------------------------
				case "dr":
					// 1º read pKey tuple
					if (tables.size() > 2) {
						throw new XMLStreamException("");
					}
					final PKeyTuple pKeyTuple = new PKeyTuple(
							formId,
							r.getAttributeValue(null, "f"),
							r.getAttributeValue(null, "c"),
							tablesIds);
					// 2º try to resolve the template
					final PKeyTemplate pKeyTemplate = registry.getTemplateForTuple(pKeyTuple);

					if (pKeyTemplate == null) {
						// 3º if template not found ignore & log
						LOG.debug("Ignoring unknown pKey tuple: {}", pKeyTuple);
					} else {
						LOG.info("Processing:  Document {} Zelle {} Ziffer {} tableId {}",
								pKeyTuple.dokument,
								pKeyTuple.zelle,
								pKeyTuple.ziffer,
								pKeyTuple.tableIds);
						// 4º if template found generate the pKey and try to unmarshall based on target pKey type
						final List<Integer> indexes = new ArrayList<>();
						final Iterator<TableContext> itr = tables.iterator();
						if (itr.hasNext()) {
							indexes.add(itr.next().currentIndex);
							if (itr.hasNext()) {
								indexes.add(itr.next().currentIndex);
								assert !itr.hasNext();
							}
						}
						final PKey pKey = pKeyTemplate.generatePKey(indexes);
						try {
							final Object value = marshaller.unMarshall(r.getAttributeValue(null, "v"), pKey.pkType);
							valuesMap.put(pKey, value);
						} catch (final Exception e) {
							// 5º if unmarshalling failed ignore and log
							LOG.info("Ignoring unknown pKey tuple: {}", pKey.pkTuple);
						}
					}
					break;
				default:
					break;
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				final String localName = r.getLocalName();
				if (localName.equals("tb")) {
					tables.removeLast();
					tablesIds.removeLast();
				}
			}
		}
		return new Barcode(registry, md, valuesMap);
	}

	/**
	 * Generates a {@link Barcode2DDataDTO} that can be attached to a declaration hence printed with it.
	 *
	 * @param configuration The {@link BarcodeConfiguration} used to generate the content of the barcode.
	 * @return The generated {@link Barcode2DDataDTO}.
	 * @throws NullPointerException If {@code configuration} is {@code null}.
	 * @throws IllegalArgumentException If the release mode of {@code configuration} differs from
	 * {@link ReleaseMode#PRINT} as this is the only mode supported for barcode generation by the system.
	 * @throws InternalFailureException If an error occurs while reading or writing to ZIP stream. This is a bug in
	 * barcode components and should never happen.
	 */
	public @NonNull Barcode2DDataDTO generateDTO(
			final @NonNull BarcodeConfiguration configuration) {
		Objects.requireNonNull(configuration, "Barcode configuration cannot be null.");
		if (configuration.getReleaseMode() != ReleaseMode.PRINT) {
			throw new IllegalArgumentException(
					"Generating the barcode DTO can only be " + "done for printed releases.");
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(60 * 1024);
		final ZipOutputStream zipStream = new ZipOutputStream(baos);
		Writer writer = null;
		try {
			zipStream.putNextEntry(new ZipEntry("xml"));
			writer = new OutputStreamWriter(zipStream, Barcode.CHARSET);
			writeBarcode(configuration, writer);
			writer.flush();
			zipStream.closeEntry();
		} catch (final Exception e) {
			throw new InternalFailureException("I/O Exception while writing to a in-memory buffer.", e);
		} finally {
			IOUtils.closeQuietly(writer);
		}

		// Create an ID for generating barcode
		final Random random = new Random();
		final byte[] id = new byte[4];
		id[0] = 0x03;
		id[1] = 0x01;
		// The next two bytes are random
		final byte[] rand = new byte[2];
		random.nextBytes(rand);
		id[2] = rand[0];
		id[3] = rand[1];
		return new Barcode2DDataDTO(baos.toByteArray(), id, (byte) 0x00);
	}

	/**
	 * Writes the content of a barcode to a stream of textual content.
	 *
	 * @param configuration The {@link BarcodeConfiguration} used to generate the content of the barcode.
	 * @param writer The writer in which to write the barcode content. Must not be {@code null}.
	 * The write will not be closed.
	 * @throws IOException If an I/O error occurs inside this method when writing the {@code writer}.
	 * @throws InvalidBarcodeException If the barcode cannot be generated in a valid format due to invalid content in
	 * the underlying data model.
	 */
	@SuppressWarnings("PMD.UseStringBufferForStringAppends")
	public void writeBarcode(
			final @NonNull BarcodeConfiguration configuration,
			final @NonNull Writer writer) throws
			IOException, InvalidBarcodeException {

		//noinspection ConstantConditions
		Objects.requireNonNull(configuration, "Barcode configuration cannot be null.");
		//noinspection ConstantConditions
		Objects.requireNonNull(writer, "Target writer cannot be null.");
		try {
			doWrite(configuration, writer);
		} catch (final XMLStreamException e) {
			throw new IOException("Failed to generate XML content.", e);
		}
	}

	@SuppressWarnings("PMD.UseStringBufferForStringAppends")
	private void doWrite(
			final @NonNull BarcodeConfiguration configuration,
			final @NonNull Writer writer) throws XMLStreamException, InvalidBarcodeException {
		Objects.requireNonNull(configuration);
		Objects.requireNonNull(writer);

		final XMLOutputFactory outputFactory = new WstxOutputFactory();
		final Writer normalizingWriter = new UTF8NormalizingWriter(writer);
		final SMOutputDocument root = new SMOutputFactory(outputFactory).createOutputDocument(normalizingWriter);
		root.getContext().getWriter().validateAgainst(BARCODE_SCHEMA);

		root.getContext().setIndentation("\n      ", 1, 1);

		final SMNamespace ns = root.getNamespace(TARGET_NAMESPACE);
		final Calendar cal = Calendar.getInstance(ApplicationConfig.TIMEZONE, GeConstants.DEFAULT_LOCALE);
		cal.setTimeInMillis(configuration.getTimestamp());
		final String dategeneration = DatatypeConverter.printDateTime(cal);

		final SMOutputElement doc = root.addElement(ns, "doc");
		// Metadata
		final SMOutputElement ii = doc.addElement(ns, "ii");
		ii.addAttribute(null, "period", md.year);
		ii.addAttribute("dategeneration", dategeneration);
		ii.addAttribute("provider", configuration.getProfile().getProviderString());
		ii.addAttribute("version", configuration.getReleaseMode().getAppVersion(
				configuration.isWithAttachments()));
		ii.addAttribute("departdeces", md.departDeces ? "1" : "0");
		// User variables
		final SMOutputElement id = doc.addElement(ns, "id");
		// Note: some strings contained ISO-8859-1 control chars could mess up XML gen. Should clean them before.
		id.addAttribute("firstname", md.firstName);
		id.addAttribute("lastname", md.name);
		id.addAttribute("addr", md.address);
		id.addAttribute("city", md.city);
		id.addAttribute("zip", md.zip);
		id.addAttribute("sno", md.numeroContribuable);
		id.addAttribute("iddecla", md.codeDeclaration != null ? md.codeDeclaration : "");

		// Data
		final Map<String, DataSet> formsMap = new TreeMap<>();
		prepareFormMap(formsMap, valuesMap);

		final Map<PKey, Object> extraValuesMap = new HashMap<>();
		// adding os and jvm information under a custom ur code <10> and <11>
		final int osIdentifier = configuration.getOsIdentifier();
		final int jvmIdentifier = configuration.getJvmIdentifier();
		if (osIdentifier != -1) {
			extraValuesMap.put(OS_IDENTIFIER_KEY, osIdentifier);
		}
		if (jvmIdentifier != -1) {
			extraValuesMap.put(JVM_IDENTIFIER_PKEY, jvmIdentifier);
		}
		prepareFormMap(formsMap, extraValuesMap);

		processPensionsVerseesEnfant(formsMap);
		processPensionsRecuesEnfant(formsMap);
		processComptesDebiteurs(formsMap);
		processRelevesDebiteurs(formsMap);
		processAppartenanceBank(formsMap);

		for (final Map.Entry<String, DataSet> e : formsMap.entrySet()) {
			final SMOutputElement form = doc.addElement(ns, "fh");
			form.addAttribute("id", e.getKey());
			final DataSet dataSet = e.getValue();
			printDataSet(ns, form, dataSet);
		}
		root.closeRoot();
	}

	/**
	 * Takes the pKey-value pairs as parameter, groups them based on form ID-Tables and adds them to the "formsMap"
	 * parameter. The content in {@code formsMap} can be used for generating the barcode XML.
	 *
	 * @param formsMap All the pKey-value pairs sorted based Form/tables/rows.
	 * @param valuesMap The pKey-value pairs to add to the {@code formsMap} parameter.
	 * @throws InvalidBarcodeException When the conversion from an actual value to its string representation fails.
	 */
	private void prepareFormMap(
			final Map<String, DataSet> formsMap, final Map<PKey, Object> valuesMap) throws
			InvalidBarcodeException {
		assert formsMap != null && valuesMap != null;
		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			final String txtValue;
			try {
				txtValue = marshaller.marshall(value, pKey.pkType);
			} catch (final IllegalArgumentException e) {
				throw new InvalidBarcodeException(String.format("Failed to marshall value %s (pKey: %s).", value, pKey));
			}
			if (txtValue == null || txtValue.trim().isEmpty()) {
				// Empty values are skipped
				continue;
			}
			DataSet form = formsMap.get(pKey.pkTuple.dokument);
			if (form == null) {
				form = new DataSet();
				formsMap.put(pKey.pkTuple.dokument, form);
			}
			DataSet targetDataSet = form;
			for (int i = 0; i < pKey.pkTuple.tableIds.size(); i++) {
				final String tableId = pKey.pkTuple.tableIds.get(i);
				Table table = targetDataSet.tables.get(tableId);
				if (table == null) {
					table = new Table();
					targetDataSet.tables.put(tableId, table);
				}
				final int lineIndex = pKey.indexes.get(i);
				DataSet line = table.lines.get(lineIndex);
				if (line == null) {
					line = new DataSet();
					table.lines.put(lineIndex, line);
				}
				targetDataSet = line;
			}
			targetDataSet.values.add(new PKeyValuePair(pKey, txtValue));
		}
	}

	/**
	 * Ziffer 30-31 erforderlich, Zelle 1 oder 3 => Take 55.10, X.01
	 */
	@SuppressWarnings("PMD.CyclomaticComplexity") // Das muss vereinfacht werden
	private void processComptesDebiteurs(final Map<String, DataSet> formsMap) {
		final String NEW_TABLE_ID = "1"; // New printed table belongs to the model with number 1. ohne Nr1
		final Set<Integer> titreTableDebiteurLineIndexes = new HashSet<>();
		// ersten Teil
		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (pKey.toExternalForm().startsWith("F;[1]-1-030;B;")
					|| pKey.toExternalForm().startsWith("F;[1]-1-031;B;")
					|| pKey.toExternalForm().startsWith("F;[3]-3-030;B;")
					|| pKey.toExternalForm().startsWith("F;[3]-3-031;B;")) {

				final String txtValue = marshaller.marshall(value, pKey.pkType);
				if (txtValue.equals("true")) {
					titreTableDebiteurLineIndexes.addAll(pKey.indexes);
				}
			}
		}

		if (titreTableDebiteurLineIndexes.isEmpty()) {
			return;
		}
		// Der Inhalt der Tabelle sammeln
		ArrayList<Map.Entry<PKey, Object>> cellesDebiteur = getEntriesFromTable("F;[1]-1-", titreTableDebiteurLineIndexes);
		final ArrayList<Map.Entry<PKey, Object>> cellesDebiteur2 = getEntriesFromTable("F;[3]-3-",
				titreTableDebiteurLineIndexes);
		cellesDebiteur.addAll(cellesDebiteur2);
		final int maxLineIndex = Collections.max(titreTableDebiteurLineIndexes);

		// PKey erzeugen
		for (int index = 0; index < titreTableDebiteurLineIndexes.size(); index++) {
			final int currentLineNumberTitreTabelle = (int) titreTableDebiteurLineIndexes.toArray()[index];
			// Debite oder créancier?
			// Bedingung Ziffer 001 :Débiteur Wert: 1   000=99 Créancier, Wert: 2
			String value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			String newValue = "0";
			if (value.equals("1")) {
				newValue = "100";
			}
			PKeyTuple tuple = new PKeyTuple("E", "55.10", "01", NEW_TABLE_ID);
			PKey dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, newValue);

			//Bedingung Ziffer 002 :Créancier
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			newValue = "0";
			if (value.equals("2")) {
				newValue = "100";
			}
			tuple = new PKeyTuple("E", "55.10", "02", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, newValue);

			//Bedingung Ziffer 003 :Autre Wert: 3
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			newValue = "0";
			if (value.equals("3")) {
				newValue = "100";
			}
			tuple = new PKeyTuple("E", "55.10", "03", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, newValue);

			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "30");
			tuple = new PKeyTuple("E", "55.10", "04", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "31");
			tuple = new PKeyTuple("E", "55.10", "05", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			// Bedingung für Ziffer 02: Zelle 00 angeben, "RF” = Releve Fiscal
			final String type = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "00");
			Boolean isRF = false;
			if (RELEVE_FISCAL.equals(type)) {
				isRF = true;
			}

			// Ziffer 06
			// RF: Zelle 02 / andere: Zelle 03
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, isRF ? "02" : "03");
			tuple = new PKeyTuple("E", "55.10", "06", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			// Ziffer 07
			// RF: Zelle 10 / andere: Zelle 02
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, isRF ? "10" : "02");
			tuple = new PKeyTuple("E", "55.10", "07", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			// Ziffer 08
			value = md.getYear() + "1231";
			tuple = new PKeyTuple("E", "55.10", "08", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			// Ziffer 09
			value = "cbdt";
			tuple = new PKeyTuple("E", "55.10", "09", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);
		}
	}

	/**
	 * Ziffer 011 Bedingung: G;[1]-1-0022;N;x == 1 Take 13.10, X.01
	 */
	private void processPensionsRecuesEnfant(final Map<String, DataSet> formsMap) {
		// IMPORTANT If we eventually use several printed field for processing we should remove this hack
		// and properly replace old field code with the new one
		final String NEW_TABLE_ID = "1"; // New printed table belongs to the model with number 1. ohne Nr 1
		final Set<Integer> pensionsReceivedForChild = new HashSet<>();

		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (pKey.toExternalForm().startsWith("G;[1]-1-0022;N;")) {
				final String txtValue = marshaller.marshall(value, pKey.pkType);
				if (txtValue.equals("1")) {
					pensionsReceivedForChild.addAll(pKey.indexes);
				}
			}
		}

		if (pensionsReceivedForChild.isEmpty()) {
			return;
		}

		// Der Inhalt der Tabelle 5 sammeln
		final ArrayList<Map.Entry<PKey, Object>> cellesEnfant = getEntriesFromTable(
				"G;[1]-5-",
				pensionsReceivedForChild);
		final int maxLineIndex = Collections.max(pensionsReceivedForChild);

		// PKey erzeugen
		for (int index = 0; index < pensionsReceivedForChild.size(); index++) {
			final int currentLineNumberTitreTabelle = (int) pensionsReceivedForChild.toArray()[index];

			String value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "13");
			PKeyTuple tuple = new PKeyTuple("C1", "13.10", "01", NEW_TABLE_ID);
			PKey dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "11");
			tuple = new PKeyTuple("C1", "13.10", "02", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "12");
			tuple = new PKeyTuple("C1", "13.10", "03", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "101");
			tuple = new PKeyTuple("C1", "13.10", "06", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "001");
			tuple = new PKeyTuple("C1", "13.10", "031", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "002");
			tuple = new PKeyTuple("C1", "13.10", "08", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "10");
			tuple = new PKeyTuple("C1", "13.10", "032", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);
		}
	}

	/**
	 * Ziffer 22 PP : Bedingung: G;[1]-1-0023;N;x == 1 Take 53.10, X.01
	 **/
	private void processPensionsVerseesEnfant(final Map<String, DataSet> formsMap) {
		// IMPORTANT If we eventually use several printed field for processing we should remove this hack
		// and properly replace old field code with the new one
		final String NEW_TABLE_ID = "1"; // New printed table belongs to the model with number 1. ohne Nr 1
		final Set<Integer> pensionsPaiedForChild = new HashSet<>();

		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (pKey.toExternalForm().startsWith("G;[1]-1-0023;N;")) {
				final String txtValue = marshaller.marshall(value, pKey.pkType);
				if (txtValue.equals("1")) {
					pensionsPaiedForChild.addAll(pKey.indexes);
				}
			}
		}

		if (pensionsPaiedForChild.isEmpty()) {
			return;
		}

		// Der Inhalt der Tabelle 5 sammeln
		final ArrayList<Map.Entry<PKey, Object>> cellesEnfant =
				getEntriesFromTable("G;[1]-5-", pensionsPaiedForChild);
		final int maxLineIndex = Collections.max(pensionsPaiedForChild);

		// PKey erzeugen
		for (int index = 0; index < pensionsPaiedForChild.size(); index++) {
			final int currentLineNumberTitreTabelle = (int) pensionsPaiedForChild.toArray()[index];

			//			Ziffer 07: Zelle 102
			String value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "102");
			if (value == null || value.isEmpty() || Long.parseLong(value) == 0) {
				// this child has no pension paid for
				continue;
			}
			PKeyTuple tuple = new PKeyTuple("C4", "53.10", "07", NEW_TABLE_ID);
			PKey dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			//			Ziffer 03:Zelle 13
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "13");
			tuple = new PKeyTuple("C4", "53.10", "03", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			//			Ziffer 031: Zelle 131
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "131");
			tuple = new PKeyTuple("C4", "53.10", "031", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			//			Ziffer 01: Zelle 11
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "11");
			tuple = new PKeyTuple("C4", "53.10", "01", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			//			Ziffer 04: Zelle 12
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "12");
			tuple = new PKeyTuple("C4", "53.10", "04", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			//			Ziffer 06: Zelle 001
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "001");
			tuple = new PKeyTuple("C4", "53.10", "06", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

			// Ziffer 08: Zelle 002
			value = getStringFormCode(cellesEnfant, currentLineNumberTitreTabelle, "002");
			tuple = new PKeyTuple("C4", "53.10", "08", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, index, dettePkey, value);

		}
	}

	private void processAppartenanceBank(final Map<String, DataSet> formsMap) {
		// IMPORTANT If we eventually use several printed field for processing we should remove this hack
		// and properly replace old field code with the new one
		final String NEW_TABLE_ID = "1"; // New printed table belongs to the model with number 1. ohne Nr 1
		final Set<Integer> bankAccount = new HashSet<>();

		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (pKey.toExternalForm().startsWith("F;[1]")) {
				final String txtValue = marshaller.marshall(value, pKey.pkType);
				if (txtValue.equals("1")) {
					bankAccount.addAll(pKey.indexes);
				}
			}
		}

		if (bankAccount.isEmpty()) {
			return;
		}

		// Der Inhalt der Tabelle 1 sammeln
		final ArrayList<Map.Entry<PKey, Object>> cellesBank = getEntriesFromTable("F;[1]-1-", bankAccount);

		// PKey erzeugen
		for (int index = 0; index < bankAccount.size(); index++) {
			final int currentLineNumberTitreTabelle = (int) bankAccount.toArray()[index];

			final String value = getStringFormCode(cellesBank, currentLineNumberTitreTabelle, "01");
			if (value.isEmpty()) {
				final PKeyTuple tuple = new PKeyTuple("F", "1", "01", NEW_TABLE_ID);
				final PKey appartenancePkey = new PKey(tuple, PKeyType.NUMBER, currentLineNumberTitreTabelle);
				addCellToTable2(formsMap, appartenancePkey, "1", currentLineNumberTitreTabelle);
			}
		}
	}

	/**
	 * Ziffer 30-31 erforderlich, Zelle !NICHT! 1 oder 3 => Take 55.10, X.01
	 */
	@SuppressWarnings("PMD.CyclomaticComplexity") // Das muss vereinfacht werden
	private void processRelevesDebiteurs(final Map<String, DataSet> formsMap) {
		// IMPORTANT If we eventually use several printed field for processing we should remove this hack
		// and properly replace old field code with the new one
		final String NEW_TABLE_ID = "1"; // New printed table belongs to the model with number 1. ohne Nr 1
		final Set<Integer> titreTableDebiteurLineIndexes = new HashSet<>();
		// ersten Teil
		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			if (pKey.toExternalForm().startsWith("F;[2]-2-030;B;")
					|| pKey.toExternalForm().startsWith("F;[2]-2-031;B;")) {

				final String txtValue = marshaller.marshall(value, pKey.pkType);
				if (txtValue.equals("true")) {
					titreTableDebiteurLineIndexes.addAll(pKey.indexes);
				}
			}
		}

		if (titreTableDebiteurLineIndexes.isEmpty()) {
			return;
		}
		// Der Inhalt der Tabelle sammeln //Tabelle 2 also F;[2]-2-
		final ArrayList<Map.Entry<PKey, Object>> cellesDebiteur =
				getEntriesFromTable("F;[2]-2-", titreTableDebiteurLineIndexes);
		final int maxLineIndex = Collections.max(titreTableDebiteurLineIndexes);
		final DataSet formE = formsMap.get("E");
		final Table tableE = formE == null ? null : formE.tables.get(NEW_TABLE_ID);
		final int lineOffset = tableE == null || tableE.lines.isEmpty() ? 0 : Collections.max(tableE.lines.keySet()) + 1;

		// PKey erzeugen
		for (int index = 0; index < titreTableDebiteurLineIndexes.size(); index++) {
			final int currentLineNumberTitreTabelle = (int) titreTableDebiteurLineIndexes.toArray()[index];

			// Debite oder créancier?
			// Bedingung Ziffer 001 :Débiteur Wert: 1   000=99 Créancier, Wert: 2
			String value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			String newValue = "0";
			if (value.equals("1")) {
				newValue = "100";
			}
			PKeyTuple tuple = new PKeyTuple("E", "55.10", "01", NEW_TABLE_ID);
			PKey dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, newValue);

			//Bedingung Ziffer 002 :Créancier
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			newValue = "0";
			if (value.equals("2")) {
				newValue = "100";
			}
			tuple = new PKeyTuple("E", "55.10", "02", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, newValue);

			//Bedingung Ziffer 003 :Autre Wert: 3
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "01");
			newValue = "0";
			if (value.equals("3")) {
				newValue = "100";
			}
			tuple = new PKeyTuple("E", "55.10", "03", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, newValue);

			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "30");
			tuple = new PKeyTuple("E", "55.10", "04", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);

			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "31");
			tuple = new PKeyTuple("E", "55.10", "05", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);

			// Ziffer 06: Zelle 02
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "02");
			tuple = new PKeyTuple("E", "55.10", "06", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);

			// Ziffer 07: Zelle 10
			value = getStringFormCode(cellesDebiteur, currentLineNumberTitreTabelle, "10");
			tuple = new PKeyTuple("E", "55.10", "07", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);

			// Ziffer 08
			value = md.getYear() + "1231";
			tuple = new PKeyTuple("E", "55.10", "08", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);

			// Ziffer 09
			value = "cbdb";
			tuple = new PKeyTuple("E", "55.10", "09", NEW_TABLE_ID);
			dettePkey = new PKey(tuple, PKeyType.NUMBER, maxLineIndex + index + 1);
			addCellToTable(formsMap, lineOffset + index, dettePkey, value);
		}
	}

	private ArrayList<Map.Entry<PKey, Object>> getEntriesFromTable(
			final String tableCode,
			final Set<Integer> titreTableDebiteurLineIndexes) {
		final ArrayList<Map.Entry<PKey, Object>> cellesDebiteur = new ArrayList<>();
		for (final Map.Entry<PKey, Object> entry : valuesMap.entrySet()) {
			final PKey pKey = entry.getKey();
			final Object value = entry.getValue();
			if (value == null) {
				continue;
			}

			if (!pKey.toExternalForm().startsWith(tableCode)) {
				continue;
			}

			for (final int titreTableDebiteurLineIndex : titreTableDebiteurLineIndexes) {
				if (pKey.indexes.get(0).intValue() != titreTableDebiteurLineIndex) {
					continue;
				}

				cellesDebiteur.add(entry);
			}
		}
		return cellesDebiteur;
	}

	private String getStringFormCode(
			final ArrayList<Map.Entry<PKey, Object>> cellesDebiteur,
			final int titreTableDebiteurLineIndexes,
			final String cellToSearch) {
		String value = "";
		for (final Map.Entry<PKey, Object> cellDebiteur : cellesDebiteur) {
			final PKey pkeyDebiteur = cellDebiteur.getKey();
			final int cellDebituerLineNumber = pkeyDebiteur.indexes.get(0);

			if (cellDebituerLineNumber != titreTableDebiteurLineIndexes) {
				continue;
			}

			if (!pkeyDebiteur.pkTuple.zelle.equals(cellToSearch)) {
				continue;
			}

			final Object cellValue = cellDebiteur.getValue();
			value = cellDebiteur.getValue().toString();

			if (cellValue instanceof Date) {
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				value = sdf.format(cellValue);
			}
		}
		return value;
	}

	private void addCellToTable(
			final Map<String, DataSet> formsMap,
			final int lineIndex,
			final PKey dettePkey,
			final String value) {
		if (value.equals("")) {
			return;
		}

		DataSet form = formsMap.get(dettePkey.pkTuple.dokument);
		if (form == null) {
			form = new DataSet();
			formsMap.put(dettePkey.pkTuple.dokument, form);
		}
		for (int i = 0; i < dettePkey.pkTuple.tableIds.size(); i++) {
			final String tableId = dettePkey.pkTuple.tableIds.get(i);
			Table table = form.tables.get(tableId);
			if (table == null) {
				table = new Table();
				form.tables.put(tableId, table);
			}

			DataSet line = table.lines.get(lineIndex);
			if (line == null) {
				line = new DataSet();
				table.lines.put(lineIndex, line);
			}
			form = line;

		}
		form.values.add(new PKeyValuePair(dettePkey, value));
	}

	private void addCellToTable2(
			final Map<String, DataSet> formsMap,
			final PKey pKey,
			final String value,
			final int index) {
		if (value.equals("")) {
			return;
		}

		DataSet form = formsMap.get(pKey.pkTuple.dokument);
		if (form == null) {
			form = new DataSet();
			formsMap.put(pKey.pkTuple.dokument, form);
		}
		for (int i = 0; i < pKey.pkTuple.tableIds.size(); i++) {
			final String tableId = pKey.pkTuple.tableIds.get(i);
			Table table = form.tables.get(tableId);
			if (table == null) {
				table = new Table();
				form.tables.put(tableId, table);
			}

			DataSet line = table.lines.get(index);
			if (line == null) {
				line = new DataSet();
				table.lines.put(index, line);
			}
			form = line;

		}
		form.values.add(new PKeyValuePair(pKey, value));
	}

	private void printDataSet(
			final SMNamespace ns,
			final SMOutputElement parentElt,
			final DataSet dataSet) throws
			XMLStreamException {
		assert parentElt != null && dataSet != null;
		Collections.sort(dataSet.values, new Comparator<PKeyValuePair>() {

			@Override
			public int compare(final PKeyValuePair pair1, final PKeyValuePair pair2) {
				int cmp = compare(pair1.pkey.pkTuple.ziffer, pair2.pkey.pkTuple.ziffer);
				if (cmp == 0) {
					cmp = compare(pair1.pkey.pkTuple.zelle, pair2.pkey.pkTuple.zelle);
				}
				return cmp;
			}

			private int compare(final String s1, final String s2) {
				final String[] tokens1 = s1.split("\\.");
				final String[] tokens2 = s2.split("\\.");
				for (int i = 0; i < tokens1.length && i < tokens2.length; i++) {
					final int cmp = Integer.valueOf(tokens1[i]).compareTo(Integer.valueOf(tokens2[i]));
					if (cmp != 0) {
						return cmp;
					}
				}
				return Integer.valueOf(tokens1.length).compareTo(Integer.valueOf(tokens2.length));
			}
		});
		for (final PKeyValuePair pair : dataSet.values) {
			final SMOutputElement dr = parentElt.addElement(ns, "dr");
			dr.addAttribute("f", pair.pkey.pkTuple.ziffer);
			dr.addAttribute("c", pair.pkey.pkTuple.zelle);
			dr.addAttribute("v", pair.value);
		}
		for (final Map.Entry<String, Table> entry : dataSet.tables.entrySet()) {
			final SMOutputElement tableElt = parentElt.addElement(ns, "tb");
			tableElt.addAttribute("id", entry.getKey());
			final Table table = entry.getValue();
			for (final DataSet line : table.lines.values()) {
				printDataSet(ns, tableElt.addElement(ns, "td"), line);
			}
		}
	}

	/**
	 * Retrieves all the values contained within a barcode.
	 *
	 * @return The values stored within this barcode as a {@link PKey}-value {@link Map}.
	 * Normally, this map should not be modified.
	 */
	public @NonNull Map<PKey, Object> getValuesMap() {
		return valuesMap;
	}

	/**
	 * Imports the barcode data contained in this instance using a given data importer. If you want to use barcode data
	 * in raw fashion, consider using {@code #getValuesMap} instead.
	 *
	 * @param taxFileImporter The {@link GeTaxFileImporter} object used to import data. Must not be {@code null}.
	 * @throws NullPointerException If {@code taxFileImporter} is {@code null}.
	 * @throws ImportException If an error occurs during import.
	 */
	public void importWith(final @NonNull GeTaxFileImporter taxFileImporter) throws ImportException {
		Objects.requireNonNull(taxFileImporter, "Importer cannot be null.");
		final Map<String, ModelItemDTO> baseMap = pKeyRegistry.buildUpdateMap(valuesMap);
		baseMap.put("Stammdaten.Declaration.PeriodeTaxation", SharedUtils.createTouchedItem(md.getYear()));
		final ImportContext ctx = taxFileImporter.getImportContext();
		ctx.getOldDataModel().putAll(baseMap);
		taxFileImporter.doImport("", true);
	}

	/**
	 * Gets the meta-data stored within this barcode. Metadata represents data stored within the "&lt;ii&gt;" and "&lt;id&gt;"
	 * elements.
	 *
	 * @return The {@link MetaData} object representing the metadata for this barcode. The {@link MetaData} object
	 * cannot be modified.
	 */
	public @NonNull MetaData getMetaData() {
		return md;
	}

	private static class DataSet {

		final List<PKeyValuePair> values = new ArrayList<>();
		final Map<String, Table> tables = new TreeMap<>();

	}

	private static class PKeyValuePair {

		final PKey pkey;
		final String value;

		private PKeyValuePair(final PKey pkey, final String value) {
			assert pkey != null && !value.trim().isEmpty();
			this.pkey = pkey;
			this.value = value;
		}
	}

	private static class Table {

		final Map<Integer, DataSet> lines = new TreeMap<>();

	}

	private static class TableContext {

		private int currentIndex = 1;

	}

	@SuppressWarnings("PMD.ImmutableField")
	public static class MetaData {

		private int year;
		private String name;
		private String firstName;
		private String lastname;
		private String address;
		private String city;
		private String zip;
		/* contribuable dans code client ou numéro AVS en cas de personne avec une déclaration assimilée */
		private String numeroContribuable;
		/* dans code déclaration contribuable sera toujours vide
        ** pour les déclarations assimilées la valeur aura la valeur 00000000
        ** pour les imprimés complémentaires l'année d'activité. ATTENTION, on ne possède que les deux chiffres, changer en numérique sinon */
		private @Nullable String codeDeclaration = null;
		//Si 1 alors bénéfique sinon mettre 0
		private Boolean departDeces = false;

		public MetaData() {
			// Default constructor, use to create a new MetaDAta object
		}

		/**
		 * @return the year
		 */
		public int getYear() {
			return year;
		}

		/**
		 * @return the name
		 */
		public @NonNull String getName() {
			return name;
		}

		/**
		 * @return the firstName
		 */
		public @NonNull String getFirstName() {
			return firstName;
		}

		/**
		 * @return the lastname
		 */
		public @NonNull String getLastname() {
			return lastname;
		}

		/**
		 * @return the city
		 */
		public @NonNull String getCity() {
			return city;
		}

		/**
		 * @return the address
		 */
		public @NonNull String getAddress() {
			return address;
		}

		/**
		 * @return the cp
		 */
		public @NonNull String getZip() {
			return zip;
		}

		/**
		 * @return the contribuable
		 */
		public @NonNull String getNumeroContribuable() {
			return numeroContribuable;
		}

		/**
		 * @return the codeDeclaration
		 */
		public @Nullable String getCodeDeclaration() {
			return codeDeclaration;
		}

		public Boolean getDepartDeces() {
			return departDeces;
		}
	}
}
