/*
 * Builds an XML-like text for a barcode by reading a line-based form definition file and writing
 * out entries from a map of BarcodeItem objects keyed by field id strings. generate writes the XML
 * declaration, the <doc> and <ii> header and an <id> taxpayer element. It then picks the SA or AF
 * definition file and reads it line by line, handing each line to form, table or field writers
 * that all append to one StringBuffer. The item map is held in a static field that generate sets
 * and the lookup helpers read, so those helpers depend on generate having stored it first, and
 * every call shares it. Table sections become numbered rows by sorting matching items and
 * splitting them on their index values. Annex J/K fields shift their code by the last digit of the
 * index.
 */
package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * BarcodeHelper generates the text code for the barcode from the barcode model and a formular definition file.
 */
class BarcodeHelper {

    /**
     * Item map from the latest generate call, keyed by field id strings. Every lookup helper reads
     * it, so it must be set before they run, and each new call replaces it for all later lookups.
     */
    private static Map barcodeModel = null;

    // a space, only used in code here
    protected static final char SPACE = ' ';

    // end of line
    protected static final String CRLF = "\r\n";

    // define one quote
    protected static final String QUOTE = "\"";

    // header
    protected static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\" ?>";

    protected static final String BEGIN_DOC = "<doc>";

    protected static final String END_DOC = "</doc>";

    // interface
    protected static final String INTERFACE_HEADER = "ii";

    protected static final String INTERFACE_DEF = "id";

    // formulaire
    protected static final String BEGIN_FORMULAR_HEADER = "<fh id=";

    protected static final String END_FORMULAR_HEADER = "</fh>";

    // attribut d'un formulaire
    protected static final String FORMULAR_DESC = "desc=";

    // data
    protected static final String BEGIN_FORMULAR_DATA = "<fd>";

    protected static final String END_FORMULAR_DATA = "</fd>";

    // tables
    protected static final String BEGIN_TABLE = "<tb>";

    protected static final String END_TABLE = "</tb>";

    protected static final String BEGIN_TABLE_ROW = "<td>";

    protected static final String END_TABLE_ROW = "</td>";

    // tag
    protected static final String BEGIN_TAG = "<";

    protected static final String END_TAG = "/>";

    protected static final String END_LINE_TAG = ">";

    protected static final String BEGIN_FILE_ID = "< file ";

    protected static final String END_FILE_ID = "< /file> ";

    protected static final String PERIOD = "period=";

    protected static final String DATE_NOW = "date=";

    protected static final String PROVIDER = "provider=";

    protected static final String VERSION = "version=";

    // id
    protected static final String NAME = "name=";

    protected static final String ADDRESS = "addr=";

    protected static final String ZIP = "zip=";

    protected static final String CITY = "city=";

    protected static final String NO_CONTRIBUABLE = "sno=";

    protected static final String TYPE_APP = "type=";

    /**
     * Written as the type attribute when the SA selection is checked; that branch also selects
     * barcode.txt as the definition file.
     */
    protected static final String TYPE_APP_SA = "SA";

    /**
     * Written as the type attribute when only the AF selection is checked; that branch selects
     * barcode_af.txt as the definition file.
     */
    protected static final String TYPE_APP_AF = "AF";

    // donnée
    protected static final String BEGIN_FIELD = "<dr f=";

    protected static final String CODE = "c=";

    protected static final String TYPE = "t=";

    protected static final String VALUE = "v=";

    // tag d'information pour contribuable
    protected static final String TAX_DATA_BEGIN = "<tax no=";

    protected static final String TAX_DATA_END = "</tax>";

    /**
     * Constructor is private because we only use static methods in this class
     */
    private BarcodeHelper() {
    }

    /**
     * Generate barcode string to print from model.
     * <p/>
     *
     * @param result the map containg created BarcodeItem items.
     *
     * @return barcode just generated
     */
    public static String generate(Map result, String anneeTaxation, String name, String addr, String zip, String city,
    					String noContribuable, ModelItemDTO selectionSa, ModelItemDTO selectionAf) throws IOException {
        String formularId = null;
        // Today's date in yyyyMMdd form becomes the date attribute of the <ii> header.
        String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String provider = "GeTaxPM";
        String version = TaxmeConfig.getApplicationVersion();
        // One buffer collects the whole document; each helper either returns text that is appended
        // here or appends to it directly.
        StringBuffer buf = new StringBuffer();
        buf.append(generateBeginDoc());
        buf.append(generateBeginFile(anneeTaxation, now, provider, version));
        // Must be stored before any definition line is processed, because every lookup helper
        // reads this static map.
        barcodeModel = result;
        File barcodeFormular = null;
        // SA is tested first, so if both selections are true only the SA header and barcode.txt
        // are used. A value that is not a Boolean makes the cast throw ClassCastException.
        if (selectionSa != null && selectionSa.getValue() != null && ((Boolean) selectionSa.getValue()).booleanValue()) {
            buf.append(generateTaxInformation(noContribuable, city, name, addr, zip, TYPE_APP_SA));
            // Relative path, resolved against the process working directory.
            barcodeFormular = new File("config/ge/pm/cd/resources/barcode.txt");
        } else if (selectionAf != null && selectionAf.getValue() != null && ((Boolean) selectionAf.getValue()).booleanValue()) {
            buf.append(generateTaxInformation(noContribuable, city, name, addr, zip, TYPE_APP_AF));
            barcodeFormular = new File("config/ge/pm/cd/resources/barcode_af.txt");
        }

        // Neither selection: no form file, only the header and the empty doc wrapper.
        if (barcodeFormular == null) {
            return buf.append(generateEndDoc()).toString();
        }

        // A missing file makes the FileInputStream constructor throw FileNotFoundException, which
        // leaves generate as an IOException. InputStreamReader without a charset decodes with the
        // platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(barcodeFormular))));

        // Each line is tested against the branches in order: # comments, form start and end
        // markers, the <tr-1> and <tr-H> blocks, ids starting with 12 or 13, table: definitions,
        // and finally a plain id looked up as an exact key.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.startsWith("#")) { // not a comment
                if (line.startsWith("<Form")) {
                    // A form start line needs at least three ;-separated tokens (marker, form id,
                    // description); fewer make nextToken throw NoSuchElementException.
                    StringTokenizer sk = new StringTokenizer(line, ";");
                    sk.nextToken(); // <formular
                    String formId = sk.nextToken(); // ID
                    String formName = sk.nextToken(); // name
                    buf.append(generateBeginFormular(formId, formName));
                }
                else if (line.equals("</Form>")) {
                    // The closing marker must match the whole line exactly, while the opening test
                    // only needs the <Form prefix.
                    buf.append(generateEndFormular());
                }
                else if (line.equals("<tr-1>")) {
                    // we are in a table
                    generateTable(buf, reader);
                }
                else if (line.equals("<tr-H>")) {
                    // we are in a table
                    List ids = new ArrayList();
                    // Reads raw id lines until </tr-H>. The marker must come before end of file;
                    // otherwise readLine returns null and the equals call throws
                    // NullPointerException.
                    for (String lineInTable = reader.readLine(); !lineInTable.equals("</tr-H>"); lineInTable = reader
                            .readLine()) {
                        ids.add(lineInTable);
                    }
                    // Rows come back keyed 0, 1, 2, ..., one per distinct exact index value.
                    Map barcodeTableItems = getSortedTableItemsForIds(ids);

                    // When no item matches, no Annexe H form is written at all. When items do
                    // match, rows go straight inside <fd> without a <tb> wrapper.
                    if (!barcodeTableItems.isEmpty()) {
                        // we hardcode this to annex 10
                        buf.append(generateBeginFormular("10", "Annexe H"));

                        // Row keys are consecutive from 0, so counting the keys and fetching by j
                        // visits every row in order.
                        int numberOfLine = barcodeTableItems.keySet().size();
                        for (int j = 0; j < numberOfLine; j++) {
                            buf.append(generateTableLineBegin());
                            List itemsForThisLine = (List) barcodeTableItems.get(new Integer(j));
                            Iterator iter = itemsForThisLine.iterator();
                            while (iter.hasNext()) {
                                BarcodeItem item = (BarcodeItem) iter.next();
                                buf.append(generateField(item));
                            }
                            buf.append(generateTableLineEnd());
                        }
                        buf.append(generateEndFormular());
                    }
                }
                else if (line.startsWith("12") || line.startsWith("13")) {
                    // A dash marks a repeated field: the part before it is the prefix and the part
                    // after it is how many numbered instances to collect. For 12.4-3, the prefixes
                    // 12.4-1, 12.4-2 and 12.4-3 are searched.
                    if (line.indexOf("-") != -1) {
                        List allItemsForId = new ArrayList();
                        StringTokenizer token = new StringTokenizer(line, "-");
                        String id = token.nextToken();
                        // The text after the dash must be an integer, or parseInt throws
                        // NumberFormatException.
                        int maxNumberOfInput = Integer.parseInt(token.nextToken());

                        for (int i = 0; i < maxNumberOfInput; i++) {
                            // Prefix matching means 12.4-1 also gathers keys starting with
                            // 12.4-10. Sorting afterwards sets the write order whatever the map's
                            // iteration order was.
                            allItemsForId.addAll(getAllItemsForId(id + "-" + (i + 1)));
                        }
                        Collections.sort(allItemsForId);
                        if (line.endsWith("3.1.5.0-0")) {
                            BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                            if (item != null) {
                                buf.append(generateField(item));
                            }
                        }
                        else {
                            // Each collected item is written with its code shifted by the canton
                            // digit, and without the isToWrite check that generateField applies.
                            Iterator iter = allItemsForId.iterator();
                            while (iter.hasNext()) {
                                BarcodeItem item = (BarcodeItem) iter.next();
                                buf.append(generateFieldAnnexeJK(item));
                            }
                        }
                    }
                    else if (line.indexOf("*") != -1) {
                        BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                        if (item != null) {
                            buf.append(generateField(item));
                        }
                    }
                }
                else if (line.startsWith("table")) {
                    // type table:nbre
                    StringTokenizer tokenizer = new StringTokenizer(line, ":");
                    tokenizer.nextToken();// we skip the word Table

                    // This token still holds the prefix and count joined by an underscore.
                    String idTableDefinition = tokenizer.nextToken();// we have something like 4.57_1

                    // For 4.57_1, the prefix is 4.57 and the count is 1.
                    StringTokenizer token = new StringTokenizer(idTableDefinition, "_");
                    String id = token.nextToken();
                    int maxNumberOfInput = Integer.parseInt(token.nextToken());

                    // we get the definition line(s)
                    List allItemsForIdDefinition = new ArrayList();
                    // we have to get the max number of line. Annex H has only one definition, whereas
                    // Annex K could have number of lines > 1. To simplify we pass line by line over all data
                    for (int i = -1; i < maxNumberOfInput; i++) {
                        // The loop starts at -1, so the suffixes run from _0 to _count, count + 1
                        // lookups in all; for 4.57_1 these are 4.57_0 and 4.57_1.
                        List items = getAllItemsForIdTableDefinitition(id + "_" + (i + 1));
                        if (!items.isEmpty()) {
                            allItemsForIdDefinition.addAll(items);
                        }
                    }
                    // generateDefinition slices this list by position, so the sort order decides
                    // which definition cells land on which row.
                    Collections.sort(allItemsForIdDefinition);

                    // now we get data (here some rows for instance 4.57_1:xx and others for 4.57_0:xx)
                    List ids = new ArrayList();
                    // Data ids are read until </table>. Reaching end of file first makes
                    // lineInTable null and the equals call throws NullPointerException.
                    String lineInTable = reader.readLine();
                    String endTable = "</table>";
                    while (!lineInTable.equals(endTable)) {
                        ids.add(lineInTable);
                        lineInTable = reader.readLine();
                    }
                    // Data rows are grouped by index / 100000 and keyed 0, 1, 2, ... in sorted
                    // order.
                    Map barcodeTableItems = getSortedTableItemsForIdsAnnexeJ(ids);

                    // Without definition items nothing is written, not even an empty table, even
                    // if data rows were found.
                    if (!allItemsForIdDefinition.isEmpty()) {
                        buf.append(generateTableBegin());

                        // taille d'un tableau est definit par la taille des def + maxNumberOfInput.
                        int numberOfLine = allItemsForIdDefinition.size() / (maxNumberOfInput + 1);
                        // Row count is the ceiling of definitions divided by row width. For 7
                        // definitions and a count of 2, the width is 3: 7 / 3 = 2, remainder 1, so
                        // 3 rows.
                        if (allItemsForIdDefinition.size() % (maxNumberOfInput + 1) > 0) {
                            numberOfLine += 1;
                        }

                        for (int i = 0; i < numberOfLine; i++) {
                            buf.append(generateTableLineBegin());
                            // we hardcode this to annex K
                            generateDefinition(i, maxNumberOfInput + 1, allItemsForIdDefinition, buf);
                            // Rows without data still get their definition cells. Data rows are
                            // matched to definition rows only by their position number.
                            if (barcodeTableItems.containsKey(new Integer(i))) {
                                generateEntries(i, barcodeTableItems, buf);
                            }
                            buf.append(generateTableLineEnd());
                        }
                        buf.append(generateTableEnd());
                    }
                }
                else {
                    // all the other fields

                    BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                    // Ids with no entry in the model are skipped without output.
                    if (item != null) {
                        buf.append(generateField(item));
                    }
                }
            }
        }

        // The reader is closed only when the loop finishes without an exception.
        reader.close();
        // end of file
        buf.append(generateEndDoc());
        return buf.toString();
    }

    /**
     * Collects every item whose key starts with any listed id, sorts them, and starts a new row
     * wherever index / 100000 changes. Returns a map from row number 0, 1, 2, ... to that row's
     * items.
     */
    private static Map getSortedTableItemsForIdsAnnexeJ(List ids) {
        // first we retrieve all items that start with id.
        List toReturn = new ArrayList();
        Map map = new HashMap();
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            // If two listed ids are both prefixes of the same key, that item is added once for
            // each of them.
            toReturn.addAll(getAllItemsForId(id));
        }

        // we save empty lines
        for (int i = 0; i > 0 && i == ids.size(); i++) {
            String id = (String) ids.get(i - 1);
            map.put(new Integer(i + 1), getAllItemsForId(id));
        }
        // index counts stored rows; it is incremented before each put, so the first row gets key
        // 0.
        int index = -1;
        // we group by line
        long currentIndex = -1;
        Collections.sort(toReturn);
        List line = null;
        Iterator iter1 = toReturn.iterator();
        while (iter1.hasNext()) {
            BarcodeItem item = (BarcodeItem) iter1.next();

            // indice de 1 a n. par contre en fin de ligne, on a 1900000,
            // 2900000. C'est pour fixe par tranche de 10 (nbre mscf) qu'on
            // regroupe
            if (item.getIndex().longValue() / 100000 != currentIndex) {
                // Items 200001 and 290000 both give 2 and share a row, while 300001 gives 3 and
                // starts the next. A break happens whenever the quotient differs from the previous
                // item's, so equal quotients form one row only when the sort places them together.
                currentIndex = item.getIndex().longValue() / 100000;
                if (line != null) {
                    index++;
                    map.put(new Integer(index), line);
                }
                line = new ArrayList();
            }
            line.add(item);
        }
        // Stores the last row, which the loop itself only stores when a later quotient change
        // occurs. With no ids or no matches the map stays empty.
        if (line != null) {
            index++;
            map.put(new Integer(index), line);
        }
        return map;
    }

    /**
     * Same collection and row splitting as the annex J version, but a row break happens on every
     * change of the exact int index, so each distinct index value becomes its own row.
     */
    private static Map getSortedTableItemsForIds(List ids) {
        // first we retrieve all items that start with id.
        List toReturn = new ArrayList();
        Map map = new HashMap();
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            toReturn.addAll(getAllItemsForId(id));
        }
        
        // we save empty lines
        for (int i = 0; i > 0 && i == ids.size(); i++) {
            String id = (String) ids.get(i - 1);
            map.put(new Integer(i + 1), getAllItemsForId(id));
        }
        int index = -1;
        // we group by line
        int currentIndex = -1;
        Collections.sort(toReturn);
        List line = null;
        Iterator iter1 = toReturn.iterator();
        while (iter1.hasNext()) {
            BarcodeItem item = (BarcodeItem) iter1.next();
            if (item.getIndex().intValue() != currentIndex) {
                currentIndex = item.getIndex().intValue();
                if (line != null) {
                    index++;
                    map.put(new Integer(index), line);
                }
                line = new ArrayList();
            }
            line.add(item);
        }
        if (line != null) {
            index++;
            map.put(new Integer(index), line);
        }
        return map;
    }

    /**
     * Scans the whole model on each call with a plain prefix test. Result order follows the map's
     * key iteration, which callers make stable by sorting.
     */
    private static List getAllItemsForId(String id) {
        List items = new ArrayList();
        Iterator keys = barcodeModel.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.startsWith(id)) {
                items.add(barcodeModel.get(key));
            }
        }
        return items;
    }

    /**
     * Keeps only items whose key starts with the id and whose third ;-separated part ends in
     * 90000. For example, an index part of 190000 is kept and 100001 is not.
     */
    private static List getAllItemsForIdTableDefinitition(String id) {
        List items = new ArrayList();
        Iterator keys = barcodeModel.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            System.out.println("Key = " + key);
            StringTokenizer token = new StringTokenizer(key, ";");
            // The first token is consumed for every key, so hasMoreTokens tells whether the key
            // has a second part; keys without ; are passed over.
            token.nextToken();//skip key to get field number to know if its a definition field or an inner field
            if (key.startsWith(id) && token.hasMoreTokens()) {
                token.nextToken();
                // A matching key with a second part must also have a third, or this nextToken
                // throws NoSuchElementException.
                String index = token.nextToken();//we are on index field.
                if (index.endsWith("90000")) {//on definition line.
                    items.add(barcodeModel.get(key));
                }
            }
        }
        return items;
    }

    /**
     * XML header.
     *
     * @return s-format
     */
    public static String generateBeginDoc() {
        StringBuffer buf = new StringBuffer();
        buf.append(XML_VERSION);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * <doc> followed by <ii period="" date="" provider="" version=""/>
     *
     * @param period period.
     * @param date date.
     * @param provider provider.
     * @param version version.
     *
     * @return s format
     */
    public static String generateBeginFile(String period, String date, String provider, String version) {
        // Opens <doc> and writes the <ii> header. Values are quoted without escaping, so a double
        // quote inside one would end the attribute early.
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_DOC);
        buf.append(CRLF);
        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_HEADER);
        buf.append(SPACE);
        buf.append(PERIOD);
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
     * <id type="" name="" addr="" zip="" city="" sno=""/>.
     *
     * @param noContribuable n° identifiant.
     * @param city ville.
     * @param name prenom et nom.
     * @param addr addresse.
     * @param zip code postal.
     * @param typeApp type d'application (SA ou AF).
     *
     * @return s format
     */
    public static String generateTaxInformation(
    		String noContribuable,
            String city,
            String name,
            String addr,
            String zip,
            String typeApp) {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_DEF);
        buf.append(SPACE);
        // Attribute order is fixed: type, name, addr, zip, city, sno. Values are inserted between
        // quotes with XML special characters escaped.
        buf.append(TYPE_APP + QUOTE + typeApp + QUOTE + SPACE);

        // name, addr, zip and city go through escapeXml, but typeApp and the taxpayer number are
        // written as given. A null value stays null and string concatenation writes it as the text
        // null.
        buf.append(NAME + QUOTE + escapeXml(name) + QUOTE + SPACE);
        buf.append(ADDRESS + QUOTE + escapeXml(addr) + QUOTE + SPACE);
        buf.append(ZIP + QUOTE + escapeXml(zip) + QUOTE + SPACE);
        buf.append(CITY + QUOTE + escapeXml(city) + QUOTE + SPACE);
        buf.append(NO_CONTRIBUABLE + QUOTE + noContribuable + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * & is replaced first so the ampersands added by later replacements are not escaped again;
     * A&B<C becomes A&amp;B&lt;C. Apostrophes are left as they are, which XML allows inside
     * double-quoted attributes.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * </doc>
     *
     * @return s-format
     */
    public static String generateEndDoc() {
        // No CRLF follows </doc>, so the generated text ends without a line break.
        StringBuffer buf = new StringBuffer();
        buf.append(END_DOC);
        return buf.toString();
    }

    /**
     * Writes <fh id="..." desc="..."> and then <fd>, each on its own line. Each call must be
     * paired with generateEndFormular, which closes them in reverse order.
     */
    private static String generateBeginFormular(String formularId, String formularDesc) {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_FORMULAR_HEADER + QUOTE + formularId + QUOTE + SPACE);
        buf.append(FORMULAR_DESC + QUOTE + formularDesc + QUOTE + END_LINE_TAG);
        buf.append(CRLF);
        buf.append(BEGIN_FORMULAR_DATA);
        buf.append(CRLF);

        return buf.toString();
    }

    private static String generateEndFormular() {
        StringBuffer buf = new StringBuffer();

        buf.append(END_FORMULAR_DATA);
        buf.append(CRLF);
        buf.append(END_FORMULAR_HEADER);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Table and row markers each end with CRLF, keeping every tag on its own line.
     */
    private static String generateTableBegin() {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TABLE);
        buf.append(CRLF);
        return buf.toString();
    }

    private static String generateTableEnd() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_TABLE);
        buf.append(CRLF);
        return buf.toString();
    }

    private static String generateTableLineBegin() {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    private static String generateTableLineEnd() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * <dr f="" c="" v=""/>, only if the item is to be written.
     *
     * @param item the BarcodeItem
     *
     * @return value of the field
     */
    private static String generateField(BarcodeItem item) {
        StringBuffer buf = new StringBuffer();
        // Items not marked for writing produce an empty string, so callers can append the result
        // unconditionally.
        if (item.isToWrite()) {
            buf.append(BEGIN_FIELD + QUOTE + item.getCodeF() + QUOTE);
            buf.append(SPACE);
            buf.append(CODE + QUOTE + item.getCodeC() + QUOTE);
            buf.append(SPACE);
            // The value is inserted through string concatenation without escaping; a null value
            // appears as null.
            buf.append(VALUE + QUOTE + item.getValue() + QUOTE);
            buf.append(END_TAG);
            buf.append(CRLF);
        }
        return buf.toString();
    }

    /**
     * In annexe J and annexe K, the value of codeC is the canton at the position 0, normal field for canton 1, etc ...
     * so we have to change code according to index value.
     *
     * @param item the BarcodeItem
     * @return value of the field
     */
    private static String generateFieldAnnexeJK(BarcodeItem item) {


        // for annexe J & K, index is also the number of the canton. index go from 0 to n.
        // but we have to increase the codeC to the good field according to index.
        String indexStr = String.valueOf(item.getIndex().longValue());
        // codeC must be an integer string, or parseInt throws NumberFormatException.
        int codeC = Integer.parseInt(item.getCodeC());
        int length = indexStr.length();
        // Only the last digit of the index counts, times 5. For index 1900003, the digit 3 gives
        // 15, so codeC 10 is written as 25.
        int indexCanton = Integer.parseInt(indexStr.substring(length - 1, length)) * 5;
        codeC = codeC + indexCanton;

        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_FIELD + QUOTE + item.getCodeF() + QUOTE);
        buf.append(SPACE);
        buf.append(CODE + QUOTE + String.valueOf(codeC) + QUOTE);
        buf.append(SPACE);
        buf.append(VALUE + QUOTE + item.getValue() + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * Reads ids up to </tr-1>, then writes one <td> per distinct exact index inside a single <tb>.
     * Nothing is written when no item matches. The same end-of-file rule as the other table
     * readers applies.
     */
    private static void generateTable(StringBuffer buf, BufferedReader reader) throws IOException {
        List ids = new ArrayList();
        for (String lineInTable = reader.readLine(); !lineInTable.equals("</tr-1>"); lineInTable = reader
                .readLine()) {
            ids.add(lineInTable);
        }
        Map barcodeTableItems = getSortedTableItemsForIds(ids);

        if (!barcodeTableItems.isEmpty()) {
            buf.append(generateTableBegin());

            int numberOfLine = barcodeTableItems.keySet().size();
            for (int j = 0; j < numberOfLine; j++) {
                buf.append(generateTableLineBegin());
                List itemsForThisLine = (List) barcodeTableItems.get(new Integer(j));
                Iterator iter = itemsForThisLine.iterator();
                while (iter.hasNext()) {
                    BarcodeItem item = (BarcodeItem) iter.next();
                    buf.append(generateField(item));
                }
                buf.append(generateTableLineEnd());
            }
            buf.append(generateTableEnd());
        }
    }
    
    /**
     * Reads ids up to a closing marker built from the annex name, for example </tr-1-J> for J.
     * Rows are grouped by index / 100000 and each field is written with the canton shift. The
     * closing </tb> is appended whether or not any row was found.
     */
    private static void generateInsideTableAnnexeJK(StringBuffer buf,
    		BufferedReader reader, String annexe) throws IOException {
        List ids = new ArrayList();
        String lineInTable = reader.readLine();
        String endTable = "</tr-1-"+annexe+">";
        while (!lineInTable.equals(endTable)) {
            ids.add(lineInTable);
            lineInTable = reader.readLine();
        }
        Map barcodeTableItems = getSortedTableItemsForIdsAnnexeJ(ids);

        if (!barcodeTableItems.isEmpty()) {
            int numberOfLine = barcodeTableItems.keySet().size();
            for (int j = 0; j < numberOfLine; j++) {
                buf.append(generateTableLineBegin());
                List itemsForThisLine = (List) barcodeTableItems.get(new Integer(j));
                Iterator iter = itemsForThisLine.iterator();
                while (iter.hasNext()) {
                    BarcodeItem item = (BarcodeItem) iter.next();
                    buf.append(generateFieldAnnexeJK(item));
                }
                buf.append(generateTableLineEnd());
            }
        }
        buf.append(generateTableEnd());
    }

    /**
     * The row must exist in the map: a missing key returns null and the iterator call would throw
     * NullPointerException, which is why the caller checks containsKey first.
     */
    private static void generateEntries(int indexLine, Map barcodeTableItems, StringBuffer buf) {
        List itemsForThisLine;
        itemsForThisLine = (List) barcodeTableItems.get(new Integer(indexLine));
        Iterator iter = itemsForThisLine.iterator();
        while (iter.hasNext()) {
            BarcodeItem item = (BarcodeItem) iter.next();
            buf.append(generateFieldAnnexeJK(item));
        }
    }

    /**
     * Writes the slice of the sorted definition list that belongs to one row. Here
     * maxNumberOfInput is the row width; with a width of 3, row 1 takes positions 3, 4 and 5.
     * Positions past the end of the list are skipped, so the last row may be partial.
     */
    private static void generateDefinition(int indexLine, int maxNumberOfInput, List allItemsForIdDefinition,
            StringBuffer buf) {
        for (int i = 0; i < maxNumberOfInput; i++) {
            int index = indexLine * maxNumberOfInput + i;
            if (allItemsForIdDefinition.size() > index) {

                BarcodeItem item = (BarcodeItem) allItemsForIdDefinition.get(index);
                buf.append(generateFieldAnnexeJK(item));
            }
        }
    }
}
