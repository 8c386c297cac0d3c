package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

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

class BarcodeHelper {
    private static Map barcodeModel = null; // map with BarcodeItems objects
                                            // which contains all data and model
                                            // stuffs to generate barcode

    // constants for XML Out
    protected final static char SPACE = ' ';
    protected final static String CRLF = "\r\n";
    protected final static String QUOTE = "\"";
    protected final static String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    protected final static String BEGIN_DOC = "<doc>";
    protected final static String END_DOC = "</doc>";

    // id : interface tag
    protected final static String INTERFACE_HEADER = "ii"; // information
                                                           // concerning the
                                                           // interface
    protected final static String INTERFACE_DEF = "id"; // identification
                                                        // information for
                                                        // barcode processing

    // formular tag
    protected final static String BEGIN_FORMULAR_HEADER = "<fh id=";
    protected final static String END_FORMULAR_HEADER = "</fh>";
    protected final static String FORMULAR_DESC = "desc=";
    protected final static String BEGIN_FORMULAR_DATA = "<fd>";
    protected final static String END_FORMULAR_DATA = "</fd>";

    // table tags
    protected final static String BEGIN_TABLE = "<tb>";
    protected final static String END_TABLE = "</tb>";

    protected final static String BEGIN_TABLE_ROW = "<td>";
    protected final static String END_TABLE_ROW = "</td>";

    // Tags
    protected final static String BEGIN_TAG = "<";
    protected final static String END_TAG = "/>";
    protected final static String END_LINE_TAG = ">";

    // Attributes for interface header
    protected final static String PERIOD = "period=";
    protected final static String DATE_NOW = "date="; // date of creation of the
                                                      // barcode XML file.
    protected final static String PROVIDER = "provider=";
    protected final static String VERSION = "version=";

    // Attributes for id
    protected final static String FIRSTNAME = "firstname=";
    protected final static String LASTNAME = "lastname=";
    protected final static String ADDRESS = "addr=";
    protected final static String ZIP = "zip=";
    protected final static String CITY = "city=";
    protected final static String NO_CONTRIBUABLE = "sno="; // numéro de
                                                            // contribuable

    // Attributes for fields
    protected final static String BEGIN_FIELD = "<dr f=";
    protected final static String CODE = "c=";
    protected final static String VALUE = "v=";

    private BarcodeHelper() {
        // an utility class that cannot be instanciated
    }

    /**
     * Methode to generate the barcode XML file
     *
     * @param result
     *            Map with BarodeItems data and model
     * @param anneeTaxation
     *            Annee de la taxation
     * @param firstname
     *            prenom
     * @param lastname
     *            nom
     * @param addr
     *            addresse
     * @param zip
     *            code postal
     * @param city
     *            ville
     * @param noContribuable
     *            numero de contribuable
     * @exception IOException
     *            if the barcode model file cannot be read
     */
    public static String generate(Map result, String anneeTaxation, String firstname, String lastname, String addr, String zip, String city,
        String noContribuable)
        throws IOException {
        // get the date to print on the barcode : current day
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date dateNow = new Date();
        String now = format.format(dateNow);

        // get the provider (GeTax PP)
        String provider = "GeTax PP";

        // get the application version from taxme configuration file
        String version = TaxmeConfig.getApplicationVersion();

        // Attribute values are inserted verbatim between quotes. Field values come already escaped
        // from BarcodeItem, and the caller escapes the name, address, zip and city.
        StringBuffer buf = new StringBuffer();
        buf.append(generateBeginDoc());
        buf.append(generateBeginFile(anneeTaxation, now, provider, version));
        // getAllItemsForId reads this static field, so it must be assigned before the model file
        // is processed. Concurrent calls share it.
        barcodeModel = result;

        File barcodeFormular = null;
        buf.append(generateTaxInformation(firstname, lastname, addr, zip, city, noContribuable));

        // open the file containing the barcode model
        barcodeFormular = new File("config/cd/resources/barcode.txt");
        BufferedReader reader;
        reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(barcodeFormular))));

        // read the file line by line
        String line = reader.readLine();
        while (line != null) {
            // if line is not a comment
            if (!line.startsWith("#")) {
                if (line.startsWith("<Form")) {
                    // get the ID and the Name of the formular
                    StringTokenizer sk = new StringTokenizer(line, ";");
                    sk.nextToken();
                    String formId = sk.nextToken();
                    String formName = sk.nextToken();
                    buf.append(generateBeginFormular(formId, formName));
                } else if (line.equals("</Form>")) {
                    buf.append(generateEndFormular());

                } else if (line.equals("<table>")) {
                    generateTable(buf, reader);
                } else {
                    // get the corresponding item in the model
                    BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                    if (item != null) {
                        buf.append(generateField(item));
                    }
                    // else well nothing is done !
                }
            }
            line = reader.readLine();
        }
        reader.close();
        buf.append(generateEndDoc());

        return buf.toString();
    }

    /**
     * Method to get sorted table items according to given ids Returns the
     * BarcodeItem for the same id,,ligne group sorted The map contains the
     * BarcodeItems for one line index
     *
     * @param ids
     *            a List of table ids
     * @return Map containing the BarcodeItem
     */
    private static Map getSortedTableItemsForIds(List ids) {
        List toReturn = new ArrayList();
        Map map = new HashMap();

        // Each table id is matched by prefix, so every item keyed "id;index" for that id is
        // collected, one per table row.
        for (Iterator iter = ids.iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            toReturn.addAll(getAllItemsForId(id));
        }

        for (int i = 0; i > 0 && i == ids.size(); i++) {
            String id = (String) ids.get(i - 1);
            map.put(new Integer(i + 1), getAllItemsForId(id));
        }
        int index = -1;
        int currentIndex = -1;
        // BarcodeItem.compareTo orders by index only. Collections.sort is stable, so items sharing
        // a row keep their relative order.
        Collections.sort(toReturn); // sorts the BarcodeItems according to
                                    // compareTo Method
        List line = null;
        // Groups consecutive items with the same index into one row. Rows are stored under keys 0,
        // 1, 2 and so on with no gaps, which generateTable relies on when it looks rows up by
        // position.
        for (Iterator iter = toReturn.iterator(); iter.hasNext();) {
            BarcodeItem item = (BarcodeItem) iter.next();
            if (item.getIndex().intValue() != currentIndex) {
                // if there is a new row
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
     * Method to get all structure in the results for a given id
     *
     * @param id
     *            id of a FormularItem
     * @return a List of BarcodeItem
     */
    private static List getAllItemsForId(String id) {
        List items = new ArrayList();
        for (Iterator keys = barcodeModel.keySet().iterator(); keys.hasNext();) {

            String key = (String) keys.next();
            if (key.startsWith(id)) {
                items.add(barcodeModel.get(key));
            }
        }
        return items;
    }

    /**
     * Methode de generation de la declaration XML du document : &lt;?xml ... ?&gt;
     *
     * @return la declaration XML
     */
    public static String generateBeginDoc() {
        StringBuffer buf = new StringBuffer();

        buf.append(XML_VERSION);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Methode de generation de l'ouverture du document &lt;doc&gt; et de l'Interface Header &lt;ii .../&gt;
     *
     * @param period
     *            annee de la declaration
     * @param date
     *            date d'aujourdui
     * @param provider
     *            nom du provider
     * @param version
     *            version de l'application
     * @return l'ouverture du document
     */
    public static String generateBeginFile(String period, String date, String provider, String version) {
        StringBuffer buf = new StringBuffer();

        // The <doc> element is opened here and only closed by generateEndDoc, so these two calls
        // must always be paired.
        buf.append(BEGIN_DOC);
        buf.append(CRLF);
        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_HEADER);
        buf.append((SPACE));
        buf.append(PERIOD);
        buf.append(QUOTE + period + QUOTE);
        buf.append((SPACE));
        buf.append(DATE_NOW);
        buf.append(QUOTE + date + QUOTE);
        buf.append((SPACE));
        buf.append(PROVIDER);
        buf.append(QUOTE + provider + QUOTE);
        buf.append((SPACE));
        buf.append(VERSION);
        buf.append(QUOTE + version + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Methode de generation du noeud Interface Definition &lt;id .../&gt; avec les informations du contribuable
     *
     * @param firstname
     * @param lastname
     * @param addr
     * @param zip
     * @param city
     * @param noContribuable
     * @return le noeud Interface Definition
     */
    public static String generateTaxInformation(String firstname, String lastname, String addr, String zip, String city,
        String noContribuable) {
        StringBuffer buf = new StringBuffer();

        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_DEF);
        buf.append((SPACE));
        buf.append(FIRSTNAME + QUOTE + firstname + QUOTE + SPACE);
        buf.append(LASTNAME + QUOTE + lastname + QUOTE + SPACE);
        buf.append(ADDRESS);
        buf.append(QUOTE + addr + QUOTE + SPACE);
        buf.append(ZIP);
        buf.append(QUOTE + zip + QUOTE + SPACE);
        buf.append(CITY);
        buf.append(QUOTE + city + QUOTE + SPACE);
        buf.append(NO_CONTRIBUABLE);
        buf.append(QUOTE + noContribuable + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Methode to generate end document
     *
     * @return the end of document
     */
    public static String generateEndDoc() {
        StringBuffer buf = new StringBuffer();

        buf.append(END_DOC);

        return buf.toString();
    }

    /**
     * Methode to generate the beginning of a formular : &lt;fh id=... desc=...&gt; followed by &lt;fd&gt;
     *
     * @param formularId
     *            the ID of the formular
     * @param formularDesc
     *            the name of the formular
     * @return the begin formular part
     */
    private static String generateBeginFormular(String formularId, String formularDesc) {
        StringBuffer buf = new StringBuffer();

        // Opens both <fh> and <fd>. generateEndFormular closes them in reverse order, so each
        // "<Form" line needs a matching "</Form>".
        buf.append(BEGIN_FORMULAR_HEADER);
        buf.append(QUOTE + formularId + QUOTE + SPACE);
        buf.append(FORMULAR_DESC);
        buf.append(QUOTE + formularDesc + QUOTE);
        buf.append(END_LINE_TAG);
        buf.append(CRLF);
        buf.append(BEGIN_FORMULAR_DATA);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Methode to generate the end of a formular
     *
     * @return the end of a formular part
     */
    private static String generateEndFormular() {
        StringBuffer buf = new StringBuffer();

        buf.append(END_FORMULAR_DATA); // end the data part
        buf.append(CRLF);
        buf.append(END_FORMULAR_HEADER); // end the header part
        buf.append(CRLF);

        return buf.toString();
    }



    /**
     * Method to generate a begin table tag
     *
     * @return beginning of a table tag
     */
    private static String generateTableBegin() {
        StringBuffer buf = new StringBuffer();

        buf.append(BEGIN_TABLE);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Method to generate an end Table tag
     *
     * @return end of a table tag
     */
    private static String generateTableEnd() {
        StringBuffer buf = new StringBuffer();

        buf.append(END_TABLE);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Method to generate the beginning of a table line
     *
     * @return beginning of a line in a table
     */
    private static String generateTableLineBegin() {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * Method to generate the end of a table line
     *
     * @return end of line in a table
     */
    private static String generateTableLineEnd() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * Method to generate a field data declaration
     *
     * @param item
     *            BarcodeItem containing the item to write
     * @return a field declaration
     */
    private static String generateField(BarcodeItem item) {
        StringBuffer buf = new StringBuffer();

        // Emits <dr f="..." c="..." v="..."/>. For the code "2.1.1_1" this gives f="2.1.1" and
        // c="1".
        buf.append(BEGIN_FIELD);
        buf.append(QUOTE + item.getCodeF() + QUOTE);
        buf.append((SPACE));
        buf.append(CODE);
        buf.append(QUOTE + item.getCodeC() + QUOTE);
        buf.append(SPACE);
        buf.append(VALUE);
        buf.append(QUOTE + item.getValue() + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);

        return buf.toString();
    }

    /**
     * Method to write table in generated XML File
     *
     * @param buf
     *            a string buffer for file generation
     * @param reader
     *            a buffered reader to read the model
     * @throws IOException
     */
    private static void generateTable(StringBuffer buf, BufferedReader reader) throws IOException {
        List ids = new ArrayList();
        // The model must close every table. If the end of file comes first, readLine returns null
        // and the equals call throws NullPointerException.
        String lineInTable = reader.readLine();
        while (!lineInTable.equals("</table>")) {
            ids.add(lineInTable);
            lineInTable = reader.readLine();
        }

        // get all items for this table
        Map barcodeTableItems = getSortedTableItemsForIds(ids);

        // A table with no matching items is left out entirely rather than written as an empty
        // <tb>.
        if (!barcodeTableItems.isEmpty()) {
            // the Map is not empty, so the corresponding table will be
            // serialized
            buf.append(generateTableBegin());

            int numberOfLine = barcodeTableItems.keySet().size();
            // Rows are fetched by the consecutive 0-based keys built in getSortedTableItemsForIds.
            // A gap in the keys would give a null list here.
            for (int j = 0; j < numberOfLine; j++) {
                buf.append(generateTableLineBegin());
                List itemsForThisLine = (List) barcodeTableItems.get(new Integer(j));
                for (Iterator iter = itemsForThisLine.iterator(); iter.hasNext();) {
                    BarcodeItem item = (BarcodeItem) iter.next();
                    buf.append(generateField(item));
                }
                buf.append(generateTableLineEnd());
            }
            buf.append(generateTableEnd());
        }
    }

}
