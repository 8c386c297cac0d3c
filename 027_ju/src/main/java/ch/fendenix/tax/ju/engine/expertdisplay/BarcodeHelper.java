package ch.fendenix.tax.ju.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.DateUtil;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.SystemInfo;
import ch.fendenix.tax.ju.engine.util.PKey;
import ch.fendenix.tax.ju.engine.util.PKeyTemplate;
import ch.fendenix.tax.ju.upload.UploadConfiguration;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse hilft bei der Codierung der Steuerdaten auf Barcodes.
 */
public final class BarcodeHelper {
	private static final Logger LOG = LoggerFactory.getLogger(BarcodeHelper.class);
	private static final DateTimeFormatter TIMESTAMP_FMT =
		DateTimeFormatter.ofPattern("yyyy-MM-dd", JuUtil.APPLICATION_LOCALE)
							 .withZone(DateUtil.APPLICATION_TIMEZONE);

	private static final String BARCODE_TXT_RESOURCE_FPATH = "barcode.txt";

	private static final String PERSISTENCE_KEY_SEP = ";";
	private static final String BARCODE_COMMENT_TAG = "#";
	private static final String BARCODE_FORM_START_TAG_PREFIX = "<Form";
	private static final String BARCODE_FORM_END_TAG = "</Form>";
	private static final String BARCODE_FORM_TABLE_START_TAG_PREFIX = "<form-table";
	private static final String BARCODE_FORM_TABLE_END_TAG_PREFIX = "</form-table";
	private static final String BARCODE_TABLE_START_TAG = "<table>";
	private static final String BARCODE_TABLE_END_TAG = "</table>";

	private static final char SPACE = ' ';
	private static final String CRLF = "\r\n";
	/**
	 * A one-character string holding a double quote.
	 */
	private static final String QUOTE = '\"' + "";

	private static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";

	private static final String BEGIN_DOC = "<doc xmlns=\"http://fendenix.ch/taxme/ju/barcode/\">";
	private static final String END_DOC = "</doc>";

	private static final String INTERFACE_HEADER = "ii";
	private static final String INTERFACE_DEF = "id";
	private static final String BEGIN_FORMULAR_HEADER = "<fh id=";
	private static final String END_FORMULAR_HEADER = "</fh>";
	private static final String FORMULAR_DESC = "desc=";

	private static final String BEGIN_FORMULAR_DATA = "<fd>";
	private static final String END_FORMULAR_DATA = "</fd>";
	private static final String BEGIN_TABLE = "<tb>";
	private static final String END_TABLE = "</tb>";
	private static final String BEGIN_TABLE_ROW = "<td>";
	private static final String END_TABLE_ROW = "</td>";

	private static final String BEGIN_TAG = "<";
	private static final String END_TAG = "/>";
	private static final String END_LINE_TAG = ">";
	private static final String PERIOD = "period=";
	private static final String DATE_NOW = "date=";
	private static final String PROVIDER = "provider=";
	private static final String VERSION = "version=";
	private static final String FIRSTNAME = "firstname=";
	private static final String LASTNAME = "lastname=";
	private static final String ADDRESS = "addr=";
	private static final String ZIP = "zip=";
	private static final String CITY = "city=";
	private static final String NO_CONTRIBUABLE = "sno=";
	private static final String BEGIN_FIELD = "<dr f=";
	private static final String CODE = "c=";
	private static final String VALUE = "v=";

	private static final String IMMEUBLES_FRAIS_FORFAITAIRE_LMK =
		"Liegenschaft.Immeubles.TableImmeubles.RecapFraisEntretien.DeductionForfaitaireOuiNon";

	private static final String IMMEUBLES_FRAIS_EFFECTIFS_TABLE_LMK =
		"Liegenschaft.Immeubles.TableImmeubles.FraisEntretien.TableFraisEntretien";

	private BarcodeHelper() {
	}

	/**
	 * Generiert die Strings fuer die Barcodes
	 *
	 * @param dataModel      das DataModel
	 * @param logicModel     das LogikModel
	 * @param timestamp      der Zeitstempel fuer den Bericht
	 * @param anneeTaxation  die Steuerperiode
	 * @param firstname      der Vorname des SteuerAntraggstellers
	 * @param lastname       der Nachname des SteuerAntraggstellers
	 * @param addr           die Adresse des SteuerAntraggstellers
	 * @param zip            die Zip-Code des SteuerAntraggstellers
	 * @param city           der Ort des SteuerAntraggstellers
	 * @param noContribuable die Steuer-Nummer des SteuerAntraggstellers
	 * @return the Barcode as String
	 * @throws IOException
	 */
	public static String generate(
		ExpertDisplayModel.ProtectedMap dataModel,
		Map<String, LogicModelItem> logicModel,
		Instant timestamp,
		String anneeTaxation,
		String firstname,
		String lastname,
		String addr,
		String zip,
		String city,
		String noContribuable,
		UploadConfiguration.UploadType uploadType,
		SystemInfo sysInfo
	) throws IOException {

		BarcodeFormTableGenerator formTableGenerator = new BarcodeFormTableGenerator(dataModel);

		// The date is formatted in the application time zone, so the same instant can give a
		// different day than UTC would.
		String now = TIMESTAMP_FMT.format(timestamp);
		String provider = "JU";
		String version = ApplicationConfig.getInstance().getApplicationVersion();

		StringBuffer buf = new StringBuffer();
		buf.append(generateBeginDoc());
		buf.append(generateBeginFile(anneeTaxation, now, provider, version));
		buf.append(generateTaxInformation(firstname, lastname, addr, zip, city, noContribuable));
		// The structure is parsed fresh from barcode.txt on every call, so levels filled with
		// values are never shared between calls.
		BarcodeStructure barcodeStructure = generateBarcodeStructure();

		generateBarcodeData(barcodeStructure, dataModel, logicModel);
		// Context values have to be added after the data values and before writing, so they land
		// in the same structure and are written in their barcode.txt position.
		generateContextData(barcodeStructure, JuUtil.getApplicationProfile(), uploadType, sysInfo);

		writeBarcodeData(buf, barcodeStructure.getRoot());
		// The securities form is written separately after the structure, just before the closing
		// doc tag.
		buf.append(generateFormularTitre(formTableGenerator));
		buf.append(generateEndDoc());

		return buf.toString();
	}

	/**
	 * Walks the structure in insertion order, which is the order of barcode.txt.
	 * BarcodeLevelFormular has to be tested before Map, because it is also a Map: each row becomes
	 * a full form, while a plain Map becomes a table of rows. Null placeholders produce no output.
	 */
	private static void writeBarcodeData(StringBuffer buf, Map<String, Object> barcodeData) {
		for (Object o : barcodeData.values()) {
			if (o instanceof BarcodeLevelFormular) {
				BarcodeLevelFormular blf = (BarcodeLevelFormular) o;
				for (Object value : blf.values()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> tableEntryData = (Map<String, Object>) value;
					buf.append(generateBeginFormular(blf.formKey, blf.formName));
					writeBarcodeData(buf, tableEntryData);
					buf.append(generateEndFormular());
				}
				continue;
			}
			if (o instanceof Map) {
				buf.append(generateTableBegin());
				for (Object value : ((Map<?, ?>) o).values()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> tableEntryData = (Map<String, Object>) value;
					buf.append(generateTableLineBegin());
					writeBarcodeData(buf, tableEntryData);
					buf.append(generateTableLineEnd());
				}
				buf.append(generateTableEnd());
				continue;
			}

			if (o instanceof BarcodeItem) {
				buf.append(generateField((BarcodeItem) o));
				continue;
			}

			if (o != null) {
				buf.append(o.toString());
			}
		}
	}

	/**
	 * @return Liefert ein neues BufferedReader fuer die barcode.txt resource.
	 */
	private static BufferedReader getBarcodeReader() {
		// we're always reading this from the classpath...
		return new BufferedReader(new InputStreamReader(BarcodeHelper.class.getResourceAsStream(
				BARCODE_TXT_RESOURCE_FPATH),
			JuUtil.UTF_8));
	}

	/**
	 * @param barcodeStructure die Barcode Struktur
	 * @param dataModel        die Daten des ModelValues
	 * @param logicModel       das LogikModel
	 * @throws IOException
	 */
	private static void generateBarcodeData(
		BarcodeStructure barcodeStructure,
		ExpertDisplayModel.ProtectedMap dataModel,
		Map<String, LogicModelItem> logicModel) throws IOException {

		// all data model keys plus all barcode keys, sorted for a deterministic output order
		List<String> set = new LinkedList<>(dataModel.keySet());

		// Keys from barcode.txt that start with "000" are merged in, but they are only used when
		// dataModel also holds them; the null check below drops the rest.
		List<String> list = getAllBarcodeKeys();
		list.stream()
			.filter(barcodeKey -> !set.contains(barcodeKey))
			.forEach(set::add);

		// Sorting makes the order in which values are resolved deterministic. The output order
		// still follows barcode.txt.
		Collections.sort(set);

		/*
		 * Iterate over all model values and search for the corresponding logic
		 * model and form/box specification string. Once found put an
		 * BarcodeItem entry into the form to value mapping.
		 */
		for (String dmk : set) {

			ModelItemDTO modelItemDTO = dataModel.get(dmk);
			if (modelItemDTO == null) {
				continue;
			}
			Object value = modelItemDTO.getValue();

			/*
			 * Don't promote values which are unset or set to the default value.
			 */
			if (value == null || value.equals("0")) {
				continue;
			}

			String lmk = EngineUtil.removeTableIndices(dmk);
			if (lmk.startsWith(IMMEUBLES_FRAIS_EFFECTIFS_TABLE_LMK)) {
				// bei Immobilien Unterhaltskosten nur effektive Kosten nehmen,
				// wenn Abzug nicht forfaitaere Kosten gemacht wird
				ModelItemDTO item = dataModel.get(EngineUtil.mergeModelKey(
					IMMEUBLES_FRAIS_FORFAITAIRE_LMK,
					dmk));
				if (item != null) {
					// Assumes the flag holds a Boolean; any other type throws ClassCastException.
					Boolean fraisImmeubleForfait = (Boolean) item.getValue();
					if (fraisImmeubleForfait != null && fraisImmeubleForfait) {
						continue;
					}
				}
			}

			LogicModelItem logicModelItem = logicModel.get(EngineUtil.removeTableIndices(dmk));
			if (logicModelItem != null) {
				List<String> pkts = logicModelItem.getPersistenceKeyTemplates();
				for (String persistenceKey : pkts) {
					if (!persistenceKey.contains(PERSISTENCE_KEY_SEP)) {
						// Ignore non standard persistence keys.
						LOG.debug("Ignore non-standard persistence key '{}' for dmk '{}'", persistenceKey, dmk);
						continue;
					}

					PKeyTemplate pKeyTemplate = PKeyTemplate.parse(persistenceKey);
					// Internal persistence keys are never written to the barcode.
					if (pKeyTemplate.pkTuple.isIntern()) {
						continue;
					}

					String formular = null;
					String code = null;
					String format = null;
					List<String> tableRefs = new LinkedList<>();
					boolean isValidPKey = true;

					// Converted after the template check, so the table index values of dmk become
					// available as the trailing tokens used below.
					persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);

					// model item lmk table tokens
					String[] lmkTableTokens = logicModelItem.getNameWithTableIndexShapes().split("\\.#\\.");

					// Each value should be on a table level except if there is
					// only one entry. Then the table markers are omitted. We
					// support at most two table levels.
					assert lmkTableTokens.length > 0 && lmkTableTokens.length <= 3 : "Only two table level supported.";

					String[] persKeyTokens = persistenceKey.split(PERSISTENCE_KEY_SEP);
					switch (persKeyTokens.length) {
					case 5:
						// A five-token key needs exactly two table levels in the item's name
						// (three tokens after splitting on ".#."); a four-token key needs at least
						// one. A mismatch marks the key invalid, and the item is skipped.
						isValidPKey = lmkTableTokens.length == 3;
						tableRefs.add(lmkTableTokens[0] + "." + lmkTableTokens[1] + ":" + persKeyTokens[4]);
					// Deliberate fall-through: a five-token key adds the inner table reference,
					// then the four-token case inserts the outer one at index 0, then the
					// three-token case reads form, code and format. For "F;C;T;1;2" this gives
					// tableRefs ["A:1", "A.B:2"], outer level first.
					case 4:
						// Keeps a false result from the five-token case, so a failed check there
						// is never overwritten.
						isValidPKey = isValidPKey && lmkTableTokens.length >= 2;
						tableRefs.add(0, lmkTableTokens[0] + ":" + persKeyTokens[3]);
					case 3:
						formular = persKeyTokens[0];
						code = persKeyTokens[1];
						format = persKeyTokens[2];
						break;
					default:
						isValidPKey = false;
					}

					if (!isValidPKey) {
						String msg = String.format("Invalid pkey '%s' for dmk '%s'.", persistenceKey, dmk);
						assert false : msg;
						LOG.warn(msg);
						continue;
					} else {
						BarcodeItem item = new BarcodeItem(formular, code, format, value, dmk);

						StringBuilder sb = new StringBuilder(formular).append(PERSISTENCE_KEY_SEP).append(code);
						Map<String, Object> itemLevel = getItemLevel(barcodeStructure, sb.toString(), tableRefs);
						if (itemLevel != null) {
							// With assertions disabled, a duplicate silently replaces the earlier
							// item and the last value resolved wins.
							boolean duplicate = itemLevel.put(sb.toString(), item) != null;
							assert !duplicate : "Duplicate value resolved in barcode.";
							continue;
						}
						LOG.debug("No barcode mapping found for pkey '" + persistenceKey + "' (dmk: '" + dmk + "')");
					}
				}
			} else {
				LOG.warn("No LMI found for dmk: '" + dmk + "'. Skip it.");
				continue;
			}
		}
	}

	/**
	 * Liefert den der Position entsprechenden Level zur Schluesselliste.
	 *
	 * @param barcodeStructure die Barcode Struktur als Map, in welcher der Schluessel ermittelt wird.
	 * @param key              Zielschluessel, fuer welchen die Map gesucht wird.
	 * @param indizes          fuer jeden Level ueber der Zielposition muss ein Index vorhanden sein.
	 * @return Liefert <code>null</code>, falls zum Schluessel kein Level existiert oder ein Index fehlt.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getItemLevel(BarcodeStructure barcodeStructure, String key,
		List<String> indizes) {
		// Only lines of barcode.txt that are not tags or comments are registered as items. A
		// formular;code key that is not listed there returns null, and the value is left out of
		// the barcode.
		List<BarcodeLevel> levels = barcodeStructure.getItems().get(key);
		if (levels == null) {
			return null;
		}

		Map<String, Object> result = barcodeStructure.getRoot();

		// Index 0 of levels is always the root level, because the stack was copied bottom-up in
		// generateBarcodeStructure, so index i here pairs with indizes.get(i - 1). Each table or
		// form-table level between root and the item needs one index entry, outermost first.
		for (int i = 1 /* skip root */; i < levels.size(); i++) {
			BarcodeLevel barcodeLevel = levels.get(i);
			Map<Object, Map> indexMap = (Map<Object, Map>) result.get(barcodeLevel.getKey());
			if (indexMap == null) {
				// Table containers are created lazily, so a table with no values is never written.
				// A BarcodeLevelFormular returns another BarcodeLevelFormular here, which lets
				// writeBarcodeData recognise repeated forms by type.
				indexMap = barcodeLevel.newLevelMap();
				result.put(barcodeLevel.getKey(), indexMap);
			}
			try {
				// Be aware that if we have no barcode level mapping for some
				// reason, the wrong indexes are searched on this
				// implementation.
				String index = indizes.get(i - 1);
				Map<String, Object> currentLevel = indexMap.get(index);
				if (currentLevel == null) {
					// Create table indexes if not present.
					currentLevel = new LinkedHashMap<>(barcodeLevel);
					indexMap.put(index, currentLevel);
				}
				result = currentLevel;
			} catch (IndexOutOfBoundsException ioobe) {
				// If this happen, then we have probably two data structures
				// describing the same thing. Both must stay in sync.
				assert false : "Data structure inconsistencies.";
				LOG.warn("warning: missing index in structure " + key);
				return null;
			}
		}

		return result;
	}

	/**
	 * Reads barcode.txt a second time, independent of the structure parse.
	 */
	private static ArrayList<String> getAllBarcodeKeys() throws IOException {
		ArrayList<String> list = new ArrayList<>();
		BufferedReader reader = null;
		try {
			reader = getBarcodeReader();

			String line = reader.readLine();
			while (line != null) {
				// Lines starting with "000" are taken as item keys even if they appear inside
				// table blocks of barcode.txt.
				if (line.startsWith("000")) {
					list.add(line);
				}
				line = reader.readLine();
			}
		} finally {
			tryClose(reader);
		}
		return list;
	}

	/**
	 * @return Liefert die aus barcode.txt gelesene Barcode Struktur.
	 * @throws IOException
	 */
	private static BarcodeStructure generateBarcodeStructure() throws IOException {
		BarcodeLevel rootLevel = new BarcodeLevel("root");
		Stack<BarcodeLevel> levelStack = new Stack<>();
		levelStack.push(rootLevel);

		int structureId = 0;
		Map<String, LinkedList<BarcodeLevel>> barcodeItems = new LinkedHashMap<>();
		String currentFormKey = null;
		String currentFormName = null;
		boolean isDokumentMehrfachvorkommen = false;

		BufferedReader reader = null;

		try {
			reader = getBarcodeReader();

			String line = reader.readLine();
			while (line != null) {
				// Ignore comment lines
				if (line.startsWith(BARCODE_COMMENT_TAG)) {
					line = reader.readLine();
					continue;
				} else if (line.startsWith(BARCODE_FORM_START_TAG_PREFIX)) {
					String[] tokens = line.split(PERSISTENCE_KEY_SEP);
					String formKey;
					String formName;
					switch (tokens.length) {
					case 3: // nothing to do
						break;
					// A fourth token marks the form as repeatable; its contents must then sit
					// inside a form-table.
					case 4:
						isDokumentMehrfachvorkommen = true;
						break;
					default:
						throw new IllegalStateException("Invalid Form syntax in barcode.txt, cannot continue");
					}
					assert tokens[0].equals(BARCODE_FORM_START_TAG_PREFIX);
					formKey = tokens[1];
					formName = tokens[2];
					currentFormKey = formKey;
					currentFormName = formName;
					if (!isDokumentMehrfachvorkommen) {
						// Header and footer strings go straight into the structure as plain
						// values, and writeBarcodeData prints them through toString(). Repeatable
						// forms skip this because BarcodeLevelFormular writes its own header for
						// each occurrence.
						levelStack.peek().put("FB" + structureId++, generateBeginFormular(formKey, formName));
					}
				} else if (line.equals(BARCODE_FORM_END_TAG)) {
					if (!isDokumentMehrfachvorkommen) {
						levelStack.peek().put("FE" + structureId++, generateEndFormular());
					} else {
						// A repeatable form only resets the flag at its end tag. Form-table tags
						// seen after this point are reported as errors.
						isDokumentMehrfachvorkommen = false;
					}
				} else if (line.startsWith(BARCODE_FORM_TABLE_START_TAG_PREFIX)) {
					if (!isDokumentMehrfachvorkommen) {
						String msg = "Form-table found in barcode.txt, but current form "
							+ "not marked as repeatable.";
						LOG.error(msg);
						assert false : msg;
					}
					BarcodeLevelFormular newLevel = new BarcodeLevelFormular("TFC" + structureId++,
						currentFormKey, currentFormName);
					// The key is reserved here with a null value so the table keeps its position
					// among its siblings. getItemLevel replaces the null with the row map when the
					// first value arrives.
					levelStack.peek().put(newLevel.getKey(), null);
					levelStack.push(newLevel);
				} else if (line.startsWith(BARCODE_FORM_TABLE_END_TAG_PREFIX)) {
					levelStack.pop();
				} else if (line.equals(BARCODE_TABLE_START_TAG)) {
					BarcodeLevel newLevel = new BarcodeLevel("TC" + structureId++);
					levelStack.peek().put(newLevel.getKey(), null);
					levelStack.push(newLevel);
				} else if (line.equals(BARCODE_TABLE_END_TAG)) {
					levelStack.pop();
				} else {
					levelStack.peek().put(line, null);
					// The stack is copied at this point, so each item remembers the full chain of
					// enclosing levels from root down to its own. getItemLevel later walks this
					// chain.
					barcodeItems.put(line, new LinkedList<>(levelStack));
				}
				line = reader.readLine();
			}
		} finally {
			tryClose(reader);
		}

		return new BarcodeStructure(barcodeItems, rootLevel);
	}

	/**
	 * items maps each formular;code line to the chain of levels from root down to its own; root
	 * holds the output tree.
	 */
	static class BarcodeStructure {

		private final Map<String, LinkedList<BarcodeLevel>> items;
		private final BarcodeLevel root;

		BarcodeStructure(Map<String, LinkedList<BarcodeLevel>> items, BarcodeLevel root) {
			this.items = items;
			this.root = root;
		}

		public BarcodeLevel getRoot() {
			return root;
		}

		public Map<String, LinkedList<BarcodeLevel>> getItems() {
			return items;
		}
	}

	@SuppressWarnings("rawtypes")
	static class BarcodeLevel extends LinkedHashMap {
		private static final long serialVersionUID = 1L;
		private String key;

		BarcodeLevel(String key) {
			this.key = key;
		}

		/**
		 * Leaves key null. Levels built this way are never looked up by key.
		 */
		public BarcodeLevel() {
			// needed for sub classes
		}

		public String getKey() {
			return key;
		}

		public Map<Object, Map> newLevelMap() {
			return new LinkedHashMap<>();
		}
	}

	static class BarcodeLevelFormular extends BarcodeLevel {
		private static final long serialVersionUID = 1L;
		private final String formKey;
		private final String formName;

		BarcodeLevelFormular(String key, String formKey, String formName) {
			super(key);
			this.formKey = formKey;
			this.formName = formName;
		}

		/**
		 * Only used by newLevelMap. It has no key, because these maps serve as containers of rows,
		 * not as placeholders.
		 */
		private BarcodeLevelFormular(String formKey, String formName) {
			this.formKey = formKey;
			this.formName = formName;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Map<Object, Map> newLevelMap() {
			return new BarcodeLevelFormular(formKey, formName);
		}
	}

	/**
	 * Generiert document start string
	 *
	 * @return Result <code>String</code> a document start string
	 */
	private static String generateBeginDoc() {
		StringBuilder buf = new StringBuilder();

		buf.append(XML_VERSION);
		buf.append(CRLF);
		return buf.toString();
	}

	/**
	 * Generiert die Software Daten.
	 *
	 * @param period
	 * @return String der Software Daten
	 */
	private static String generateBeginFile(String period, String date, String provider, String version) {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_DOC);
		buf.append(CRLF);

		buf.append(BEGIN_TAG);
		buf.append(INTERFACE_HEADER);
		buf.append(SPACE);
		buf.append(PERIOD);
		// Values are placed between quotes without any escaping; a quote inside a value breaks the
		// attribute.
		buf.append(QUOTE + period + QUOTE);
		buf.append(SPACE);
		buf.append(DATE_NOW);
		buf.append(QUOTE + date + QUOTE);
		buf.append(SPACE);
		buf.append(PROVIDER);
		buf.append(QUOTE + provider + QUOTE);
		buf.append(SPACE);
		buf.append(VERSION);
		buf.append(QUOTE + version + QUOTE);
		buf.append(END_TAG);
		buf.append(CRLF);
		return buf.toString();
	}

	/**
	 * Generiert du taxpayer daten als <code>String</code>.
	 *
	 * @param firstname      der Vorname des SteuerAntraggstellers
	 * @param lastname       der Nachname des SteuerAntraggstellers
	 * @param addr           die Adresse des SteuerAntraggstellers
	 * @param zip            die Zip-Code des SteuerAntraggstellers
	 * @param city           der Ort des SteuerAntraggstellers
	 * @param noContribuable die Steuer-Nummer des SteuerAntraggstellers
	 * @return String of the tax payer data
	 */
	private static String generateTaxInformation(String firstname, String lastname, String addr, String zip, String city,
		String noContribuable) {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_TAG);
		buf.append(INTERFACE_DEF);
		buf.append(SPACE);

		buf.append(FIRSTNAME);
		buf.append(QUOTE + firstname + QUOTE);
		buf.append(SPACE);

		buf.append(LASTNAME);
		buf.append(QUOTE + lastname + QUOTE);
		buf.append(SPACE);

		buf.append(ADDRESS);
		buf.append(QUOTE + addr + QUOTE);
		buf.append(SPACE);

		buf.append(ZIP);
		buf.append(QUOTE + zip + QUOTE);
		buf.append(SPACE);

		buf.append(CITY);
		buf.append(QUOTE + city + QUOTE);
		buf.append(SPACE);

		buf.append(NO_CONTRIBUABLE);
		buf.append(QUOTE + noContribuable + QUOTE);
		buf.append(END_TAG);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateEndDoc() {
		StringBuilder buf = new StringBuilder();

		buf.append(END_DOC);
		return buf.toString();
	}

	/**
	 * Generiert ein Formular beginn tag <code>String</code>.
	 *
	 * @param formularId   die Formular-Id
	 * @param formularDesc die Formular-Beschreibung
	 * @return Beginn des Formulars
	 */
	private static String generateBeginFormular(String formularId, String formularDesc) {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_FORMULAR_HEADER);
		buf.append(QUOTE + formularId + QUOTE);
		buf.append(SPACE);
		buf.append(FORMULAR_DESC);
		buf.append(QUOTE + formularDesc + QUOTE);
		buf.append(END_LINE_TAG);
		buf.append(CRLF);

		buf.append(BEGIN_FORMULAR_DATA);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Generiert ein Formular ende tag as a <code>String</code>.
	 *
	 * @return Ende des Formulars
	 */
	private static String generateEndFormular() {
		StringBuilder buf = new StringBuilder();

		buf.append(END_FORMULAR_DATA);
		buf.append(CRLF);
		buf.append(END_FORMULAR_HEADER);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Generiert ein Table Beginn <code>String</code>.
	 *
	 * @return Begin der Table
	 */
	private static String generateTableBegin() {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_TABLE);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Generiert ein Table Ende <code>String</code>.
	 *
	 * @return Ende der Table
	 */
	private static String generateTableEnd() {
		StringBuilder buf = new StringBuilder();

		buf.append(END_TABLE);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Generiert eine Zeile bei einer Tabelle <code>String</code>.
	 *
	 * @return Begin einer Tabellen-Zeile
	 */
	private static String generateTableLineBegin() {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_TABLE_ROW);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Ende einer Tabellen -Zeile.
	 *
	 * @return Ende einer Tabellen-Zeile
	 */
	private static String generateTableLineEnd() {
		StringBuilder buf = new StringBuilder();

		buf.append(END_TABLE_ROW);
		buf.append(CRLF);

		return buf.toString();
	}

	/**
	 * Generiert ein Feld.
	 *
	 * @param item das Item
	 * @return das String, welches fuer ein Feld benoetigt wird.
	 */
	private static String generateField(BarcodeItem item) {
		StringBuilder buf = new StringBuilder();

		buf.append(BEGIN_FIELD);
		buf.append(QUOTE + item.getCodeF() + QUOTE);
		buf.append(SPACE);

		buf.append(CODE);
		buf.append(QUOTE + item.getCodeC() + QUOTE);
		buf.append(SPACE);

		buf.append(VALUE);
		buf.append(QUOTE + item.getValue() + QUOTE);
		buf.append(END_TAG);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateFormularTitre(BarcodeFormTableGenerator formTableGenerator) {
		StringBuilder buf = new StringBuilder();

		List<List<BarcodeItem>> titres = formTableGenerator.
			getFormTable(BarcodeFormTableGenerator.FORM.WERTSCHRIFFTEN);
		if (titres == null || titres.isEmpty()) {
			return buf.toString();
		}
		buf.append(generateBeginFormular("0005", "Titres"));
		buf.append(generateTableBegin());
		for (List<BarcodeItem> itemPerZelle : titres) {
			buf.append(generateTableLineBegin());
			for (BarcodeItem item : itemPerZelle) {
				buf.append(generateField(item));
			}
			buf.append(generateTableLineEnd());
		}
		buf.append(generateTableEnd());
		buf.append(generateEndFormular());
		return buf.toString();
	}

	/**
	 * Generates context data to barcode structure.
	 *
	 * @param profile    active application profile
	 * @param uploadType upload type
	 */
	private static void generateContextData(
		BarcodeStructure barcodeStructure,
		JuUtil.Profile profile,
		UploadConfiguration.UploadType uploadType,
		SystemInfo sysInfo) {
		// With assertions disabled, a null profile or uploadType fails with NullPointerException
		// below.
		assert (profile != null && uploadType != null);

		generateBarcodeItem(barcodeStructure, UploadConfiguration.UPLOAD_TYPE_PKEY, uploadType.getBarcodeValue());
		generateBarcodeItem(barcodeStructure, UploadConfiguration.APPLICATION_PROFILE_PKEY,
			profile.getBarcodeValue());
		// OS and JVM identifiers are optional and are only written when sysInfo is given.
		if (sysInfo != null) {
			generateBarcodeItem(barcodeStructure, UploadConfiguration.OS_IDENTIFIER_PKEY,
				sysInfo.getOperatingSystemIdentifier());
			generateBarcodeItem(barcodeStructure, UploadConfiguration.JVM_IDENTIFIER_PKEY,
				sysInfo.getJvmIdentifier());
		}
	}

	/**
	 * Generates a barcode item from the PKey and adds it to the barcodeStructure
	 */
	private static void generateBarcodeItem(BarcodeStructure barcodeStructure, PKey pKey, Object value) {
		// The external form has to match the item line in barcode.txt exactly, or no level is
		// found.
		String code = pKey.pkTuple.toExternalForm();
		BarcodeItem item = new BarcodeItem(
			pKey.pkTuple.dokument,
			pKey.pkTuple.ziffer + "-" + pKey.pkTuple.zelle,
			pKey.pkType.toString(),
			value,
			null);
		// An empty index list only works for keys at top level. A key that is missing from
		// barcode.txt makes getItemLevel return null, and this call throws NullPointerException.
		getItemLevel(barcodeStructure, code, Collections.emptyList()).put(code, item);
	}

	/**
	 * Closes a Closeable (e.g. Stream) and "swallows" any potential IOExceptions. Use
	 * this only for cleanup purposes, e.g. in a finally block at the end of a
	 * method.
	 *
	 * @param stream to be closed.
	 */
	private static void tryClose(Closeable stream) {
		// A null reader, for example when opening it failed, is ignored.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				LOG.debug("I/O Exception while closing stream.", e);
			}
		}
	}
}
