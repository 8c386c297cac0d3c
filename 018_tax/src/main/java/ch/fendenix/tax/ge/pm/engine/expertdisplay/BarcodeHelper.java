/*
 * Turns a map of BarcodeItem values into the XML-like text encoded in a tax barcode, following a
 * template file that lists forms, tables and field keys line by line. generate writes the XML
 * declaration, the doc element and an ii header, then an id header and the template's content when
 * SA or AF is selected, and finally the closing tag. The map is kept in the static barcodeModel
 * before the template is read, and every lookup helper reads it from there. Table rows group items
 * by their index: by whole index in generateTable, and by index / 100_000 in the annex tables.
 */
package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static members; the private constructor keeps it from being instantiated.
 */
public final class BarcodeHelper {

	private BarcodeHelper() {
	}

	private static final Logger LOG = LoggerFactory.getLogger(BarcodeHelper.class);
	
	private static final String GETAX_PM = "GeTaxPM";

	/**
	 * Both paths are relative, so File resolves them against the process working directory.
	 */
	private static final String CONFIG_PATH_RESOURCES_BARCODE_AF = "config/cd/resources/barcode_af.txt";
	private static final String CONFIG_PATH_RESOURCES_BARCODE_SA = "config/cd/resources/barcode.txt";

	/**
	 * Replaced on every generate call and read by every lookup helper; it stays null until the
	 * first call, so no helper may run before generate.
	 */
	private static Map<String, BarcodeItem> barcodeModel = null;

	private static final String COMMENT = "#";
	private static final char SPACE = ' ';
	private static final String CRLF = "\r\n";
	private static final String QUOTE = "\"";
	private static final String XML_VERSION =
		"<?xml version=\"1.0\" encoding=\"ISO-8859-15\" ?>";
	private static final String BEGIN_DOC = "<doc>";
	private static final String END_DOC = "</doc>";
	
	private static final String END_FORM = "</Form>";
	private static final String BEGIN_FORM = "<Form";
	
	private static final String INTERFACE_HEADER = "ii";
	private static final String INTERFACE_DEF = "id";
	
	private static final String BEGIN_FORMULAR_HEADER = "<fh id=";
	private static final String END_FORMULAR_HEADER = "</fh>";
	private static final String FORMULAR_DESC = "desc=";
	
	private static final String BEGIN_FORMULAR_DATA = "<fd>"; 
	private static final String END_FORMULAR_DATA = "</fd>"; 
	private static final String BEGIN_TABLE_ROW = "<TableRow>";
	private static final String END_TABLE_ROW = "</TableRow>";
	private static final String BEGIN_TABLE = "<tb>";
	private static final String END_TABLE = "</tb>";
	private static final String BEGIN_TABLE_CELL = "<td>";
	private static final String END_TABLE_CELL = "</td>";
	private static final String BEGIN_TAG = "<";
	private static final String END_TAG = "/>";
	private static final String END_LINE_TAG = ">";
	
	private static final String PERIOD = "period=";
	private static final String DATE_NOW = "dategeneration=";
	private static final String PROVIDER = "provider=";
	private static final String VERSION = "version=";
	private static final String MODE = "mode=";
	
	private static final String NAME = "name=";
	private static final String ADDRESS = "addr=";
	private static final String ZIP = "zip=";
	private static final String CITY = "city=";
	private static final String NO_CONTRIBUABLE = "sno=";
	private static final String ID_DECLA = "iddecla=";
	private static final String TYPE_APP = "type=";
	private static final String TYPE_APP_SA = "SA";
	private static final String TYPE_APP_AF = "AF";
	
	private static final String JUSTIF_ELECTRONIQUE = "justifelec=";

	private static final String BEGIN_FIELD = "<dr f=";
	private static final String CODE = "c=";
	private static final String VALUE = "v=";
	private static final String MODIFIED = "m=";
	
	private static final String DASH = "-";
	
	private static final String VERSION_SOUMISSION = "TLV";
	private static final String VERSION_DEPOT = "DPL";
	private static final String VERSION_PIECEJOINTES = "J";


	/**
	 * SA is checked first, so when both selections are true only the SA template is used. With
	 * neither selected the result holds just the declaration, the doc element and the ii header. A
	 * non-null selection value must be a Boolean, or the cast throws ClassCastException. The
	 * result map is not copied: generateAnnexeH rewrites codes on its items.
	 */
	public static String generate(
		@Nonnull Map<String, BarcodeItem> result,
		@Nonnull String anneeTaxation,
		@Nonnull String name,
		@Nonnull String addr,
		@Nonnull String zip,
		@Nonnull String city,
		@Nonnull String noContribuable,
		@Nonnull String iddecla,
		@Nullable ModelItemDTO selectionSA,
		@Nullable ModelItemDTO selectionAF,
		long timestamp,
		ReleaseMode releaseMode,
		boolean hasAttachments
	)
		throws IOException
	{
		// Seconds and milliseconds are separated by a colon, and XXX writes the offset as +01:00
		// style, or Z at zero offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSSXXX");
		sdf.setTimeZone(ApplicationConfig.TIMEZONE);
		String dateGeneration = sdf.format(timestamp);
		String version = TaxmeConfig.getApplicationVersionBarcode();
		
		StringBuffer buf = new StringBuffer();
		buf.append(generateBeginDoc());
		buf.append(generateBeginFile(anneeTaxation, dateGeneration, GETAX_PM, version, releaseMode, hasAttachments));
		// Must be set before readLine runs, because every lookup during template reading goes
		// through this field.
		barcodeModel = result;
		
		File barcodeFormular = null;
		if(selectionSA != null && selectionSA.getValue() != null && ((Boolean)selectionSA.getValue())){
			buf.append(generateBarcodeHeaderElements(iddecla, noContribuable, city, name, addr, zip, TYPE_APP_SA));
			barcodeFormular = new File(CONFIG_PATH_RESOURCES_BARCODE_SA);
		}
		else if(selectionAF != null && selectionAF.getValue() != null && ((Boolean)selectionAF.getValue())){
			buf.append(generateBarcodeHeaderElements(iddecla, noContribuable, city, name, addr, zip, TYPE_APP_AF));
			barcodeFormular = new File(CONFIG_PATH_RESOURCES_BARCODE_AF);
		}
		if (barcodeFormular != null) {
			// InputStreamReader is given no charset, so the template is decoded with the platform
			// default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(
				new FileInputStream(barcodeFormular))));
	
			readLine(releaseMode, buf, reader);
			reader.close();
		}
		buf.append(generateEndDoc());

		return buf.toString();
	}

	/**
	 * Reads template lines until the end of the file and appends output for each one; lines
	 * starting with # produce nothing. Branch order matters: the exact "<TableRow>" test must come
	 * before the "<Table" prefix test, since "<TableRow>" also starts with "<Table". A line that
	 * matches no special form is used as an exact key into barcodeModel, and missing keys are
	 * skipped silently.
	 */
	private static void readLine(@Nonnull ReleaseMode releaseMode, @Nonnull StringBuffer buf, @Nonnull BufferedReader reader)
		throws IOException
	{
		String line;
		line = reader.readLine();
		// Ensures the whole annex H table is written once, at the first "10" line containing a
		// dash; later such lines add nothing.
		boolean overread = false;
		while (line != null) {
			try {
				if (!line.startsWith(COMMENT)) {
					if (line.startsWith(BEGIN_FORM)) {
						// A form line has ';'-separated tokens: the first is skipped, the second
						// becomes the id and the third the description. For example,
						// "<Form;A;Desc" yields fh id="A" desc="Desc". Fewer tokens make nextToken
						// throw NoSuchElementException.
						StringTokenizer tokenizer = new StringTokenizer(line, ";");
						tokenizer.nextToken();
						String formId = tokenizer.nextToken();
						String formName = tokenizer.nextToken();
						buf.append(generateBeginFormular(formId, formName));
					}
					else if (END_FORM.equals(line)) {
						buf.append(generateEndFormular());
					}
					else if (BEGIN_TABLE_ROW.equals(line)) {
						generateTable(buf, reader);
					}
					else if (line.startsWith("17")) {
						BarcodeItem item = barcodeModel.get(line);
						if (item != null) {
								buf.append(generateField(item));
						}
					}
					else if (line.startsWith("12") || line.startsWith("13")) {
						readForm1213(buf, line);
					}
					else if (line.startsWith("10")) {
						if (!overread) {
							if (line.indexOf('-') != -1) {
								buf.append(generateAnnexeH());
								overread = true;
							}
						}
					}
					else if (line.startsWith("<Table")) {
						readTable(buf, reader, line);
					}
					else {
						BarcodeItem item = barcodeModel.get(line);
						if (item != null) {
								buf.append(generateField(item));
						}
					}
				}
			}
			catch (Throwable e) {
				LOG.info("Exception at: " + line);
				throw e;
			}
			line = reader.readLine();
		}
	}

	/**
	 * Handles a "<Table:ID_N>" line. For example, "<Table:AB_3>" gives id "AB" and N 3, and the
	 * prefixes AB_0 to AB_3 (N + 1 of them) are searched for definition items. The following
	 * lines, up to an exact "</Table>", are keys for entry items. Each output row holds N + 1
	 * definition items followed by the entries whose row number (index / 100_000) is the row's
	 * matching value from getAllIndicesOfTable.
	 */
	private static void readTable(@Nonnull StringBuffer buf, @Nonnull BufferedReader reader, @Nonnull String line)
		throws IOException
	{
		StringTokenizer tokenizer;
		tokenizer = new StringTokenizer(line, ":");
		tokenizer.nextToken();
		String idTableDefinition = tokenizer.nextToken();
		StringTokenizer idTokenizer = new StringTokenizer(idTableDefinition, "_");
		String id = idTokenizer.nextToken();
		// The second token keeps the closing '>' only when there is no underscore part after it,
		// so '>' is stripped from both id and count.
		if (id.endsWith(">")) {
			id = id.replaceAll(">", "");
		}
		String maxInput = idTokenizer.nextToken();
		if (maxInput.endsWith(">")) {
			maxInput = maxInput.replaceAll(">", "");
		}
		int maxNumberOfInput = Integer.parseInt(maxInput);
		List<BarcodeItem> allItemsForIdDefinition = new ArrayList<>();
		// i runs from -1 so that the suffix starts at 0, which gives N + 1 prefixes in all.
		for(int i = -1; i < maxNumberOfInput; i++) {
			List<BarcodeItem> items = getAllItemsForIdTableDefinitition(id + "_" + (i + 1));
			if (!items.isEmpty()) {
				allItemsForIdDefinition.addAll(items);
			}
		}
		Collections.sort(allItemsForIdDefinition);
		List<String> ids = new ArrayList<>();
		String lineInTable;
		lineInTable = reader.readLine();
		String endTable = "</Table>";
		if (lineInTable != null) {
			// The template must close the table with a line that is exactly "</Table>".
			while (!lineInTable.equals(endTable)) {
				ids.add(lineInTable);
				lineInTable = reader.readLine();
			}
		}
		Map<Integer, List<BarcodeItem>> barcodeAnnexeJTableItems = getSortedTableItemsForIdsAnnexeJ(ids);
		if (!allItemsForIdDefinition.isEmpty()) {
			buf.append(generateTableBegin());
			// This is ceiling division: 8 items with N 3 give 8 / 4 = 2 rows; 9 items give 2 rows
			// plus 1 for the remainder, so 3.
			int numberOfLine =
				allItemsForIdDefinition.size() / (maxNumberOfInput + 1);
			int rest;
			rest = allItemsForIdDefinition.size() % (maxNumberOfInput + 1);
			if (rest > 0) {
				numberOfLine++;
			}
			ArrayList<Integer> indices = getAllIndicesOfTable(allItemsForIdDefinition);
			for (int i = 0; i < numberOfLine; i++) {
				buf.append(generateTableCellBegin());
				generateDefinition(i, maxNumberOfInput + 1, allItemsForIdDefinition, buf);
				if (!barcodeAnnexeJTableItems.isEmpty()) {
					// Row i takes the i-th smallest distinct row number of the definition items.
					// There must be at least as many distinct numbers as rows, or get throws
					// IndexOutOfBoundsException.
					generateEntries(indices.get(i), barcodeAnnexeJTableItems, buf);
				}
				buf.append(generateTableCellEnd());
			}
			buf.append(generateTableEnd());
		}
	}

	/**
	 * Collects the distinct row numbers of the items in ascending order, truncating index /
	 * 100_000 to an int; for example, index 300045 gives 3.
	 */
	private static ArrayList<Integer> getAllIndicesOfTable(List<BarcodeItem> allItemsForIdDefinition) {
		HashSet<Integer> indices = new HashSet<>();
		for(BarcodeItem item : allItemsForIdDefinition){
			indices.add ((int) (item.getIndex() / 100_000));	
		}
		ArrayList<Integer> list = new ArrayList<>(indices);
		Collections.sort(list);
		return list;
	}

	/**
	 * A line such as "12X-3" gathers the items under the prefixes 12X-1 to 12X-3, sorts them with
	 * BarcodeItem's natural ordering and writes them with annex offsets. A line with no dash but
	 * with '*' is an exact key; any other line produces nothing.
	 */
	private static void readForm1213(@Nonnull StringBuffer buf, String line) {
		if (line.indexOf('-') != -1) {
			List<BarcodeItem> allItemsForId = new ArrayList<BarcodeItem>();
			StringTokenizer tokenizer;
			tokenizer = new StringTokenizer(line, DASH);
			String id = tokenizer.nextToken();
			int maxNumberOfInput = Integer.parseInt(tokenizer.nextToken());
			for(int i = 0; i < maxNumberOfInput; i++) {
				allItemsForId.addAll(getAllItemsForId(id
					+ "-" + (i + 1)));
			}
			Collections.sort(allItemsForId);
			for (Object element : allItemsForId) {
				BarcodeItem item = (BarcodeItem) element;
				buf.append(generateFieldAnnexeJK(item));
			}
		}
		else if (line.indexOf('*') != -1) {
			BarcodeItem item = barcodeModel.get(line);
			if (item != null) {
				buf.append(generateField(item));
			}
		}
	}

	/**
	 * Groups every item whose key starts with "10;" by the text index;codeC. The TreeMap orders
	 * groups as strings, so "100000;5" comes before "20000;5". Each group is a TreeSet ordered by
	 * code, so items with equal codes keep only the first one added.
	 */
	private static Map<String, TreeSet<BarcodeItem>> getAllAnnexeHItems() {
		Map<String, TreeSet<BarcodeItem>> allAnnexeH =
			new TreeMap<String, TreeSet<BarcodeItem>>((Comparator<String>) (first, second) -> first.compareTo(second));

		for (Object element : barcodeModel.keySet()) {
			String key = (String) element;
			if (key.startsWith("10;")) {
				BarcodeItem item = barcodeModel.get(key);
				String mapKey = item.getIndex() + ";" + item.getCodeC();
				if (!allAnnexeH.containsKey(mapKey)) {
						allAnnexeH.put(
							mapKey,
							new TreeSet<BarcodeItem>((Comparator<BarcodeItem>) (first, second) -> {
								return first.getCode().compareTo(second.getCode());
							}));
				}
				TreeSet<BarcodeItem> listForKey = allAnnexeH.get(mapKey);
				listForKey.add(item);
			}
		}
		return allAnnexeH;
	}

	/**
	 * Writes one table with one cell per group. Each item's code is overwritten with codeF-0
	 * before it is written, and this change stays on the items in the caller's map.
	 */
	private static String generateAnnexeH() {
		StringBuilder buf = new StringBuilder();
		
		Map<String, TreeSet<BarcodeItem>> allAnnexeH = getAllAnnexeHItems();

		buf.append(generateTableBegin());
		Set<Entry<String, TreeSet<BarcodeItem>>> entries;
		entries = allAnnexeH.entrySet();
		for (Entry<String, TreeSet<BarcodeItem>> entry : entries) {
			Set<BarcodeItem> barcodeItems = entry.getValue();
			buf.append(generateTableCellBegin());
			for (BarcodeItem barcodeItem : barcodeItems) {
				barcodeItem.setCode(barcodeItem.getCodeF() + DASH + '0');
				buf.append(generateFieldAnnexeH(barcodeItem));
			}
			buf.append(generateTableCellEnd());
		}
		buf.append(generateTableEnd());
		return buf.toString();
	}

	/**
	 * Collects all items under the given key prefixes, sorts them, and splits them into runs that
	 * share index / 100_000, each keyed by that row number. Indices 100001, 100002 and 200001 give
	 * {1: two items, 2: one item}. Runs are formed only from adjacent items, so a later run with
	 * the same number replaces an earlier one.
	 */
	private static Map<Integer, List<BarcodeItem>>
		getSortedTableItemsForIdsAnnexeJ(@Nonnull List<String> ids)
	{
		List<BarcodeItem> toReturn = new ArrayList<>();
		Map<Integer, List<BarcodeItem>> map = new HashMap<>();
		for (String id : ids) {
			toReturn.addAll(getAllItemsForId(id));
		}
		for(int i=0; i > 0 && i == ids.size(); i++ ) {
			String id = ids.get(i-1);
			map.put(i+1, getAllItemsForId(id));
		}
		long currentIndex = -1;
		Collections.sort(toReturn);
		List<BarcodeItem> line = new ArrayList<>();
		for (Object element : toReturn) {
			BarcodeItem item = (BarcodeItem) element;
			if ((item.getIndex() / 100_000) == currentIndex) {
				if (line != null) {
					line.add(item);
				}
				continue;
			}
			if (!line.isEmpty()) {
				map.put((int)currentIndex, line);
			}
			currentIndex = (item.getIndex() / 100_000);
			line = new ArrayList<>();
			line.add(item);
		}
		if (!line.isEmpty()) {
			map.put((int)currentIndex, line);
		}
		return map;
	}

	/**
	 * Like the annex J grouping, but items are grouped by their whole index, and the runs are
	 * keyed 0, 1, 2 and so on in sorted order. Indices 5, 5, 7 give {0: [5, 5], 1: [7]}.
	 * generateTable relies on these keys being contiguous from 0. An empty list of ids gives an
	 * empty map.
	 */
	private static Map<Integer, List>
		getSortedTableItemsForIds(@Nonnull List<String> ids)
	{
		List<BarcodeItem> toReturn = new ArrayList<BarcodeItem>();
		Map<Integer, List> map = new HashMap<>();
		for (String id : ids) {
			toReturn.addAll(getAllItemsForId(id));
		}
		for(int i=0; i > 0 && i == ids.size(); i++ ){
			String id = ids.get(i-1);
			map.put(i+1, getAllItemsForId(id));
		}
		int i = -1;
		int currentIndex = -1;
		Collections.sort(toReturn);
		List<BarcodeItem> line = null;
		for (Object element : toReturn) {
			BarcodeItem item = (BarcodeItem) element;
			if (item.getIndex().intValue() != currentIndex) {
				currentIndex = item.getIndex().intValue();
				if (line != null) {
					i++;
					map.put(i, line);
				}
				line = new ArrayList<BarcodeItem>();
			}
			if (line != null) {
				line.add(item);
			}
		}
		if (line != null) {
			i++;
			map.put(i, line);
		}
		return map;
	}

	/**
	 * Prefix match, so "AB-1" also matches keys starting with "AB-10". The result follows the
	 * map's iteration order.
	 */
	private static List<BarcodeItem> getAllItemsForId(@Nonnull String id) {
		List<BarcodeItem> items = new ArrayList<BarcodeItem>();
		for (Object element : barcodeModel.keySet()) {
			String key = (String) element;
			if (key.startsWith(id)) {
				items.add(barcodeModel.get(key));
			}
		}
		return items;
	}

	/**
	 * Keeps the items whose key starts with id and whose third ';'-separated token ends in 90000,
	 * for example "AB_1;x;190000". A key with exactly two tokens makes the third nextToken throw
	 * NoSuchElementException; a key with one token is skipped.
	 */
	private static List<BarcodeItem>
		getAllItemsForIdTableDefinitition(@Nonnull String id)
	{
		List<BarcodeItem> items = new ArrayList<>();
		for (Object element : barcodeModel.keySet()) {
			String key = (String) element;
			StringTokenizer token = new StringTokenizer(key, ";");
			token.nextToken();
			if (key.startsWith(id) && token.hasMoreTokens()) {
				token.nextToken();
				String index = token.nextToken();
				if (index.endsWith("90000")) {
					items.add(barcodeModel.get(key));
				}
			}
		}
		return items;
	}

	private static String generateBeginDoc(
	) {
		StringBuilder buf = new StringBuilder();
		buf.append(XML_VERSION);
		buf.append(CRLF);
		return buf.toString();
	}
	
	
	
	/**
	 * Builds the ii element. For PRINT, version is "period-version" and justifelec is omitted. For
	 * SOUMISSION or DEPOT, version is "version-TLV" or "version-DPL", with "-J" added when there
	 * are attachments, followed by justifelec="Y" or "N". The mode attribute is always written
	 * last, from the release mode's version token.
	 */
	private static String generateBeginFile(
			@Nonnull String period,
			@Nonnull String date,
			@Nonnull String provider,
			@Nonnull String version,
			@Nonnull ReleaseMode releaseMode,
			@Nonnull Boolean hasAttachments
		) {
			StringBuilder buf = new StringBuilder();
			buf.append(BEGIN_DOC);
			buf.append(CRLF);
			buf.append(BEGIN_TAG);
			buf.append(INTERFACE_HEADER);
			buf.append(SPACE);
			buf.append(PERIOD);
			buf.append(QUOTE).append(period).append(QUOTE);
			buf.append(SPACE);
			buf.append(DATE_NOW);
			buf.append(QUOTE).append(date).append(QUOTE);
			buf.append(SPACE);
			buf.append(PROVIDER);
			buf.append(QUOTE).append(provider).append(QUOTE);
			buf.append(SPACE);
			buf.append(VERSION);
			if(releaseMode == ReleaseMode.PRINT) {
				buf.append(QUOTE).append(period).append(DASH).append(version).append(QUOTE);
			}else {
				if(releaseMode == ReleaseMode.SOUMISSION) {
					buf.append(QUOTE).append(version).append(DASH).append(VERSION_SOUMISSION);
				}
				if(releaseMode == ReleaseMode.DEPOT) {
					buf.append(QUOTE).append(version).append(DASH).append(VERSION_DEPOT);
				}
				if(hasAttachments) {
					buf.append(DASH).append(VERSION_PIECEJOINTES);
				}
				buf.append(QUOTE);
				buf.append(SPACE);
				if(hasAttachments) {
					buf.append(JUSTIF_ELECTRONIQUE).append(QUOTE).append("Y").append(QUOTE);
				}else {
					buf.append(JUSTIF_ELECTRONIQUE).append(QUOTE).append("N").append(QUOTE);
				}
			}
			buf.append(SPACE);
			buf.append(MODE).append(QUOTE).append(releaseMode.getVersionToken()).append(QUOTE);
			buf.append(END_TAG);
			buf.append(CRLF);
			return buf.toString();
		}
	
	/**
	 * Builds the id element. The attributes are written in a fixed order: type, name, addr, zip,
	 * city, sno, iddecla. Every value is escaped; a null escapes to null, which StringBuilder
	 * writes as the text "null".
	 */
	private static String generateBarcodeHeaderElements(
		@Nonnull String iddecla,
		@Nonnull String noContribuable, 
		@Nonnull String city, 
		@Nonnull String name, 
		@Nonnull String addr, 
		@Nonnull String zip,
		String typeApp
	){
		StringBuilder buf = new StringBuilder();
		buf.append(BEGIN_TAG);
		buf.append(INTERFACE_DEF);
		buf.append(SPACE);
		buf.append(TYPE_APP +"\""+escapeXmlAttribute(typeApp)+"\"").append(SPACE);
		buf.append(NAME);
		buf.append(QUOTE).append(escapeXmlAttribute(name)).append(QUOTE).append(SPACE);
		buf.append(ADDRESS);
		buf.append(QUOTE).append(escapeXmlAttribute(addr)).append(QUOTE).append(SPACE);
		buf.append(ZIP);
		buf.append(QUOTE).append(escapeXmlAttribute(zip)).append(QUOTE).append(SPACE);
		buf.append(CITY);
		buf.append(QUOTE).append(escapeXmlAttribute(city)).append(QUOTE).append(SPACE);
		buf.append(NO_CONTRIBUABLE);
		buf.append(QUOTE).append(escapeXmlAttribute(noContribuable)).append(QUOTE).append(SPACE);
		buf.append(ID_DECLA);
		buf.append(QUOTE).append(escapeXmlAttribute(iddecla)).append(QUOTE);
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
	 * Opens both the fh header and the fd data element; generateEndFormular closes them in reverse
	 * order.
	 */
	private static String generateBeginFormular(
		@Nonnull String formularId,
		@Nonnull String formularDesc
	) {
		StringBuilder buf = new StringBuilder();
		buf.append(BEGIN_FORMULAR_HEADER);
		buf.append(QUOTE).append(formularId).append(QUOTE).append(SPACE);
		buf.append(FORMULAR_DESC);
		buf.append(QUOTE).append(formularDesc).append(QUOTE);
		buf.append(END_LINE_TAG);
		buf.append(CRLF);
		buf.append(BEGIN_FORMULAR_DATA);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateEndFormular() {
		StringBuilder buf = new StringBuilder();
		buf.append(END_FORMULAR_DATA);
		buf.append(CRLF);
		buf.append(END_FORMULAR_HEADER);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateTableBegin() {
		StringBuilder buf = new StringBuilder();
		buf.append(BEGIN_TABLE);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateTableEnd() {
		StringBuilder buf = new StringBuilder();
		buf.append(END_TABLE);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateTableCellBegin() {
		StringBuilder buf = new StringBuilder();
		buf.append(BEGIN_TABLE_CELL);
		buf.append(CRLF);
		return buf.toString();
	}

	private static String generateTableCellEnd() {
		StringBuilder buf = new StringBuilder();
		buf.append(END_TABLE_CELL);
		buf.append(CRLF);
		return buf.toString();
	}

	/**
	 * Returns an empty string when the item is not marked to be written. m is "1" for warning
	 * items and "0" otherwise. A null value is written as "null" because of String.valueOf.
	 */
	private static String generateField(@Nonnull BarcodeItem item) {
		StringBuilder buf = new StringBuilder();
		if (item.isToWrite()) {
			buf.append(BEGIN_FIELD);
			buf.append(QUOTE).append(item.getCodeF()).append(QUOTE);
			buf.append(SPACE);
			buf.append(CODE);
			buf.append(QUOTE).append(item.getCodeC()).append(QUOTE);
			buf.append(SPACE);
			buf.append(MODIFIED);
			String modified;
			if (item.isWarning()) {
				modified = "1";
			}
			else {
				modified = "0";
			}
			buf.append(QUOTE).append(modified).append(QUOTE);
			buf.append(SPACE);
			buf.append(VALUE);
			buf.append(QUOTE).append(escapeXmlAttribute(String.valueOf(item.getValue()))).append(QUOTE);
			buf.append(END_TAG);
			buf.append(CRLF);
		}
		return buf.toString();
	}

	private static String generateFieldAnnexeH(@Nonnull BarcodeItem item) {
		// The code is parsed before the isToWrite check, so a non-numeric code throws even for
		// items that are not written. Leading zeros are dropped: "007" is written as 7.
		int codeC = Integer.parseInt(item.getCodeC());
		StringBuilder buf = new StringBuilder();
		if (item.isToWrite()) {
			buf.append(BEGIN_FIELD);
			buf.append(QUOTE).append(item.getCodeF()).append(QUOTE);
			buf.append(SPACE);
			buf.append(CODE);
			buf.append(QUOTE).append(codeC).append(QUOTE);
			buf.append(SPACE);
			buf.append(MODIFIED);
			String modified;
			if (item.isWarning()) {
				modified = "1";
			}
			else {
				modified = "0";
			}
			buf.append(QUOTE).append(modified).append(QUOTE);
			buf.append(SPACE);
			buf.append(VALUE);
			buf.append(QUOTE).append(escapeXmlAttribute(String.valueOf(item.getValue()))).append(QUOTE);
			buf.append(END_TAG);
			buf.append(CRLF);
		}
		return buf.toString();
	}

	/**
	 * Shifts the c attribute by five times the last digit of the index. For example, code "20"
	 * with index 300002 gives 20 + 2 * 5 = 30. A null index counts as 0, so there is no shift.
	 */
	private static String generateFieldAnnexeJK(@Nonnull BarcodeItem item) {
		String indexStr;
		if (item.getIndex() != null) {
			indexStr = String.valueOf(item.getIndex());
		}
		else {
			indexStr = "0";
		}
		int codeC = Integer.parseInt(item.getCodeC());
		int length = indexStr.length();
		int indexCanton =
			Integer.parseInt(indexStr.substring(length - 1, length)) * 5;
		codeC = codeC + indexCanton;
		StringBuilder buf = new StringBuilder();
		if (item.isToWrite()) {
			buf.append(BEGIN_FIELD);
			buf.append(QUOTE).append(item.getCodeF()).append(QUOTE);
			buf.append(SPACE);
			buf.append(CODE);
			buf.append(QUOTE).append(codeC).append(QUOTE);
			buf.append(SPACE);
			buf.append(MODIFIED);
			String modified;
			if (item.isWarning()) {
				modified = "1";
			}
			else {
				modified = "0";
			}
			buf.append(QUOTE).append(modified).append(QUOTE);
			buf.append(SPACE);
			buf.append(VALUE);
			buf.append(QUOTE).append(escapeXmlAttribute(String.valueOf(item.getValue()))).append(QUOTE);
			buf.append(END_TAG);
			buf.append(CRLF);
		}
		return buf.toString();
	}

	/**
	 * Reads keys until the exact "</TableRow>" line, then writes one cell per group in key order 0
	 * to size - 1, each group's items through generateField.
	 */
	private static void
		generateTable(@Nonnull StringBuffer buf, @Nonnull BufferedReader reader)
			throws IOException
	{
		List<String> ids = new ArrayList<>();
		String lineInTable;
		lineInTable = reader.readLine();
		if (lineInTable != null) {
			while (!END_TABLE_ROW.equals(lineInTable)) {
				ids.add(lineInTable);
				lineInTable = reader.readLine();
			}
		}
		@SuppressWarnings("unchecked")
		Map<Integer, List> barcodeTableItems = getSortedTableItemsForIds(ids);
		if (!barcodeTableItems.isEmpty()) {
			buf.append(generateTableBegin());
			int numberOfLine = barcodeTableItems.keySet().size();
			for (int j = 0; j < numberOfLine; j++) {
				buf.append(generateTableCellBegin());
				List itemsForThisLine = barcodeTableItems.get(j);
				for (Object anItemsForThisLine : itemsForThisLine) {
					BarcodeItem item = (BarcodeItem) anItemsForThisLine;
					buf.append(generateField(item));
				}
				buf.append(generateTableCellEnd());
			}
			buf.append(generateTableEnd());
		}
	}
	
	/**
	 * Writes nothing when the row number has no group or the group is empty.
	 */
	private static void generateEntries(
		@Nonnull int indexLine,
		@Nonnull Map<Integer, List<BarcodeItem>> barcodeTableItems,
		@Nonnull StringBuffer buf
	) {
		List<BarcodeItem> itemsForThisLine = barcodeTableItems
				.get(indexLine);
		if (itemsForThisLine != null) {
			if (itemsForThisLine.size() > 0) {
				for (BarcodeItem item : itemsForThisLine) {
					buf.append(generateFieldAnnexeJK(item));
				}
			}
		}
	}

	/**
	 * Writes slice indexLine of the definition list; the caller passes N + 1 as the slice size.
	 * With size 4, row 1 covers positions 4 to 7. The last slice may be partial, because positions
	 * past the end are skipped.
	 */
	private static void generateDefinition(
		@Nonnull int indexLine,
		@Nonnull int maxNumberOfInput,
		@Nonnull List<BarcodeItem> allItemsForIdDefinition,
		@Nonnull StringBuffer buf
	) {
		int index;
		for (int i = 0; i < maxNumberOfInput; i++) {
			index = (indexLine * maxNumberOfInput) + i;
			if (allItemsForIdDefinition.size() > index) {
				BarcodeItem item = allItemsForIdDefinition.get(index);
				buf.append(generateFieldAnnexeJK(item));
			}
		}
	}

	@Nullable
	private static String escapeXmlAttribute(@Nullable String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
