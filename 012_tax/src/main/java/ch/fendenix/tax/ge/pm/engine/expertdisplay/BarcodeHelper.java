/*
 * Builds the XML text behind a tax form's barcode: a header, a file element with period, date,
 * provider and version, a taxpayer element, and then field elements for the model entries named in
 * a line-based template file. generate stores the caller's map in the static barcodeModel, then
 * reads the template line by line. Each line's prefix decides what it writes: single fields,
 * grouped tables, the one annex H table, or tables of definitions followed by entries. All of
 * these go through private helpers that query barcodeModel by key prefix. Those helpers therefore
 * only work after generate has set the map, and each generate call replaces it.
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This static class is used to generate the barcode xml representation
 */
class BarcodeHelper {

    /**
     * Map from template keys to BarcodeItem values, set by generate on every call and read by all
     * the lookup helpers; because it is static, each generate call replaces the map that any other
     * caller sees.
     */
    private static Map barcodeModel = null;

    //utiliser pour les espaces
    protected static final char SPACE = ' ';
    //utiliser pour retour a la ligne
    protected static final String CRLF = "\r\n";
    //utiliser comme separateur sur les donnee s'il y en a un
    protected static final String QUOTE = "\"";
    //entete XML
    protected static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\" ?>";

    //debut doc
    protected static final String BEGIN_DOC = "<doc>";
    //fin doc
    protected static final String END_DOC = "</doc>";
    //entete interface
    protected static final String INTERFACE_HEADER = "ii";
    //definition interface
    protected static final String INTERFACE_DEF = "id";

    // debut description formulaire
    protected static final String BEGIN_FORMULAR_HEADER = "<fh id=";
    //fin description
    protected static final String END_FORMULAR_HEADER = "</fh>";
    //desc
    protected static final String FORMULAR_DESC = "desc=";

    //debut data formular
    protected static final String BEGIN_FORMULAR_DATA = "<fd>";
    //fin data formulaire
    protected static final String END_FORMULAR_DATA = "</fd>";

    // debut info tableau
    protected static final String BEGIN_TABLE = "<tb>";
    // fin info tableau
    protected static final String END_TABLE = "</tb>";

    //debut info de la ligne
    protected static final String BEGIN_TABLE_ROW = "<td>";
    //fin info de la ligne
    protected static final String END_TABLE_ROW = "</td>";

    // tag debut
    protected static final String BEGIN_TAG = "<";
    //tag fin
    protected static final String END_TAG = "/>";
    //tag fin ligne
    protected static final String END_LINE_TAG = ">";

    //debut id file
    protected static final String BEGIN_FILE_ID = "< file ";
    //fin id file
    protected static final String END_FILE_ID = "< /file> ";

    //identite du fichier
    protected static final String PERIOD = "period=";
    //date du jour
    protected static final String DATE_NOW = "date=";
    //fournisseur du fichier
    protected static final String PROVIDER = "provider=";
    //version de logiciel
    protected static final String VERSION = "version=";

    //nom
    protected static final String NAME = "name=";
    //adresse
    protected static final String ADDRESS = "addr=";
    //zip
    protected static final String ZIP = "zip=";
    //ville
    protected static final String CITY = "city=";
    //no contribuable
    protected static final String NO_CONTRIBUABLE = "sno=";
    //type d application
    protected static final String TYPE_APP = "type=";
    //type d application
    protected static final String TYPE_APP_SA = "SA";
    //type d application
    protected static final String TYPE_APP_AF = "AF";

    //debut de champ
    protected static final String BEGIN_FIELD = "<dr f=";
    //code de champ
    protected static final String CODE = "c=";
    //type de champ
    protected static final String TYPE = "t=";
    //value de champ
    protected static final String VALUE = "v=";
    //Mutasse
    protected static final String MODIFIED = "m=";

    //debut d info fiscale
    protected static final String TAX_DATA_BEGIN = "<tax no=";
    //fin d info fiscale
    protected static final String TAX_DATA_END = "</tax>";

    /**
     * Private constructor: every member is static, so the class is used without instances.
     */
    private BarcodeHelper() {
    }

    /**
     * Returns the complete document. selection_sa is checked first, so when both selections hold
     * Boolean.TRUE the SA template is used. Each non-null selection value must be a Boolean or the
     * cast throws ClassCastException. The IOException comes from opening or reading the template
     * file.
     */
    public static String generate(Map result, String anneeTaxation, String name,
                                  String addr, String zip, String city, String noContribuable, ModelItemDTO selection_sa, ModelItemDTO selection_af) throws IOException {

        String period = anneeTaxation;
        // Eight digits, year then month then day, taken from the local clock at the moment of the
        // call.
        String dateNow = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String provider = "GeTaxPM";
        String version = TaxmeConfig.getApplicationVersion();

        StringBuffer buf = new StringBuffer();
        buf.append(generateBeginDoc());
        buf.append(generateBeginFile(period, dateNow, provider, version));

        // Must be set before any template line is processed, because every branch below and every
        // helper looks items up in barcodeModel.
        barcodeModel = result;

        File barcodeFormular = null;
        // The selection picks both the type attribute (SA or AF) and the template file read below;
        // the file paths are relative to the process working directory.
        if (selection_sa != null && selection_sa.getValue() != null && ((Boolean) selection_sa.getValue()).booleanValue()) {
            buf.append(generateTaxInformation(noContribuable, city, name, addr, zip, TYPE_APP_SA));
            barcodeFormular = new File("config/cd/resources/barcode.txt");
        } else if (selection_af != null && selection_af.getValue() != null && ((Boolean) selection_af.getValue()).booleanValue()) {
            buf.append(generateTaxInformation(noContribuable, city, name, addr, zip, TYPE_APP_AF));
            barcodeFormular = new File("config/cd/resources/barcode_af.txt");
        }

        // Neither selection: no form file, only the header and the empty doc wrapper.
        if (barcodeFormular == null) {
            return buf.append(generateEndDoc()).toString();
        }

        // No charset is given, so template lines are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(barcodeFormular))));

        String line = reader.readLine();


        // Becomes true after the first annex H line, so the whole annex H table is written once
        // even when the template lists many 10-lines.
        boolean overread = false;
        while (line != null) {

            // Lines beginning with # are template comments and produce nothing.
            if (!line.startsWith("#")) {
                if (line.startsWith("<Form")) {
                    // A form line has the shape <Form;id;description: the first token is the
                    // marker and the next two become the id and desc attributes, so a description
                    // containing a semicolon is cut at it.
                    StringTokenizer sk = new StringTokenizer(line, ";");
                    sk.nextToken();
                    String formId = sk.nextToken();
                    String formName = sk.nextToken();
                    buf.append(generateBeginFormular(formId, formName));
                } else if (line.equals("</Form>")) {
                    buf.append(generateEndFormular());
                } else if (line.equals("<tr-1>")) {
                    // generateTable consumes the following template lines itself, up to </tr-1>,
                    // so the outer loop resumes after the block.
                    generateTable(buf, reader);
                } else if (line.startsWith("12") || line.startsWith("13")) {
                    //Les lignes 12 et 13 sont traites dans le cas de ligne a plusieurs ligne
                    //car on doit rassembler toutes les ligne dans une meme tag td
                    if (line.indexOf("-") != -1) {
                        List allItemsForId = new ArrayList();
                        // A line such as 12X-3 splits into id 12X and count 3, and the loop
                        // collects items whose keys start with 12X-1, 12X-2 and 12X-3. The match
                        // is by prefix, so 12X-1 also picks up keys beginning 12X-10.
                        StringTokenizer token = new StringTokenizer(line, "-");
                        String id = token.nextToken();
                        int maxNumberOfInput = Integer.parseInt(token.nextToken());
                        for (int i = 0; i < maxNumberOfInput; i++) {
                            allItemsForId.addAll(getAllItemsForId(id + "-" + (i + 1)));
                        }
                        // Sorted by BarcodeItem's own ordering, which fixes the order in which the
                        // fields are written below.
                        Collections.sort(allItemsForId);
                        //cas special
                        if (line.endsWith("3.1.5.0-0")) {
                            BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                            if (item != null)
                                buf.append(generateField(item));
                        } else {
                            Iterator iter = allItemsForId.iterator();
                            while (iter.hasNext()) {
                                BarcodeItem item = (BarcodeItem) iter.next();
                                // generateFieldAnnexeJK shifts the c attribute by five times the
                                // last digit of the item's index.
                                buf.append(generateFieldAnnexeJK(item));
                            }
                        }
                    } else if (line.indexOf("*") != -1) {
                        // Lines containing * are looked up as exact keys; a 12- or 13-line
                        // containing neither - nor * writes nothing.
                        BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                        if (item != null)
                            buf.append(generateField(item));
                    }
                    //special traitement pour l annexe H
                } else if (line.startsWith("10")) {
                    // Every line starting with 10 is handled here. Those without - are ignored,
                    // and only the first one with - calls generateAnnexeH, which gathers every 10;
                    // key in the model whatever this line contains.
                    if (overread == false && line.indexOf("-") != -1) {
                        buf.append(generateAnnexeH());
                        overread = true;
                    }
                    //Traitement des tables d'entree
                } else if (line.startsWith("table")) {
                    // A table line has the shape table:id_max, so table:T_2 yields id T and
                    // maxNumberOfInput 2.
                    StringTokenizer tokenizer = new StringTokenizer(line, ":");
                    tokenizer.nextToken();
                    String idTableDefinition = tokenizer.nextToken();
                    StringTokenizer token = new StringTokenizer(idTableDefinition, "_");
                    String id = token.nextToken();
                    int maxNumberOfInput = Integer.parseInt(token.nextToken());


                    List allItemsForIdDefinition = new ArrayList();
                    // i starts at -1 so the suffixes run from 0 to maxNumberOfInput: for max 2,
                    // the ids T_0, T_1 and T_2 are queried, giving up to max+1 definition columns
                    // per row.
                    for (int i = -1; i < maxNumberOfInput; i++) {
                        List items = getAllItemsForIdTableDefinitition(id + "_" + (i + 1));
                        if (!items.isEmpty()) {
                            allItemsForIdDefinition.addAll(items);
                        }
                    }
                    Collections.sort(allItemsForIdDefinition);
                    List ids = new ArrayList();

                    // The lines up to </table> are entry ids. They are consumed here, so the outer
                    // loop continues after the closing tag; the template must contain that closing
                    // line.
                    String lineInTable = reader.readLine();
                    String endTable = "</table>";
                    while (!lineInTable.equals(endTable)) {
                        ids.add(lineInTable);
                        lineInTable = reader.readLine();
                    }

                    // Entries are grouped into rows keyed 0, 1, 2 and so on by their index divided
                    // by 100000.
                    Map barcodeTableItems = getSortedTableItemsForIdsAnnexeJ(ids);

                    if (!allItemsForIdDefinition.isEmpty()) {
                        buf.append(generateTableBegin());
                        //generation des definitions contenant l'annee et autre...
                        int numberOfLine = allItemsForIdDefinition.size() / (maxNumberOfInput + 1);
                        if (allItemsForIdDefinition.size() % (maxNumberOfInput + 1) > 0) {
                            numberOfLine++;
                        }

                        // Each row writes its slice of definitions, then the entry group with the
                        // same row number. Entry groups numbered at or beyond numberOfLine are
                        // never written, and no table is written at all when there are no
                        // definitions.
                        for (int i = 0; i < numberOfLine; i++) {
                            buf.append(generateTableLineBegin());
                            generateDefinition(i, maxNumberOfInput + 1, allItemsForIdDefinition, buf);
                            if (!barcodeTableItems.isEmpty()) {
                                generateEntries(i, barcodeTableItems, buf);
                            }
                            buf.append(generateTableLineEnd());
                        }

                        buf.append(generateTableEnd());
                    }
                } else {
                    //Les lignes contenent une entre sont generees
                    //ici c'est generation pour le cas de ligne qui sont a 1 une ligne par tag td
                    BarcodeItem item = (BarcodeItem) barcodeModel.get(line);
                    // Any other line is taken as an exact key; a template line with no matching
                    // item writes nothing.
                    if (item != null)
                        buf.append(generateField(item));
                }
            }
            line = reader.readLine();
        }

        reader.close();

        buf.append(generateEndDoc());

        return buf.toString();
    }

    private static Map getAllAnnexeHItems() {

        // Keys are compared as strings, character by character, so a group key starting 12; sorts
        // before one starting 9;.
        Map allAnnexeH = new TreeMap(new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return ((String) arg0).compareTo((String) arg1);
            }
        }
        );

        Iterator keys = barcodeModel.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Only model keys beginning with 10; belong to annex H.
            if (key.startsWith("10;")) {

                BarcodeItem item = (BarcodeItem) barcodeModel.get(key);
                // Items that share index and codeC form one table row; the index becomes text
                // through string concatenation.
                String mapKey = item.getIndex() + ";" + item.getCodeC();
                if (!allAnnexeH.containsKey(mapKey)) {
                    allAnnexeH.put(mapKey,
                                   new TreeSet(new Comparator() {
                                                   public int compare(Object arg0, Object arg1) {
                                                       BarcodeItem item0 = (BarcodeItem) arg0;
                                                       BarcodeItem item1 = (BarcodeItem) arg1;
                                                       return item0.getCode().compareTo(item1.getCode());
                                                   }
                                               }
                                   )
                    );
                }
                Set listForKey = (Set) allAnnexeH.get(mapKey);
                listForKey.add(item);
            }
        }

        return allAnnexeH;
    }

    /**
     * Writes one tb table with one td row per index;codeC group, in the string order of the group
     * keys, each field written through generateFieldAnnexeH.
     */
    private static String generateAnnexeH() {
        StringBuffer buf = new StringBuffer();
        Map allAnnexeH = getAllAnnexeHItems();
        buf.append(generateTableBegin());
        Iterator iterator = allAnnexeH.keySet().iterator();
        while (iterator.hasNext()) {

            String mapKey = (String) iterator.next();
            Set barcodeItems = (Set) allAnnexeH.get(mapKey);
            buf.append(generateTableLineBegin());
            Iterator itemIterator = barcodeItems.iterator();
            while (itemIterator.hasNext()) {
                BarcodeItem barcodeItem = (BarcodeItem) itemIterator.next();
                // Overwrites the item's code in the shared model with codeF followed by -0, so any
                // later reader of this item sees the new code.
                barcodeItem.setCode(barcodeItem.getCodeF() + "-0");
                buf.append(generateFieldAnnexeH(barcodeItem));
            }
            buf.append(generateTableLineEnd());
        }

        buf.append(generateTableEnd());
        return buf.toString();
    }


    /**
     * Groups the entries listed by ids into rows. All items whose keys start with any of the ids
     * are sorted, then consecutive items with the same index divided by 100000 form one row.
     * Indexes 300001, 300002 and 400001 give quotients 3, 3 and 4, so row 0 holds two items and
     * row 1 holds one. An empty ids list, or one with no matching keys, returns an empty map.
     */
    private static Map getSortedTableItemsForIdsAnnexeJ(List ids) {
        List toReturn = new ArrayList();
        Map map = new HashMap();
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            toReturn.addAll(getAllItemsForId(id));
        }
        for (int i = 0; i > 0 && i == ids.size(); i++) {
            String id = (String) ids.get(i - 1);
            Integer index = new Integer(i + 1);
            map.put(index, getAllItemsForId(id));
        }

        List line = null;
        int index = -1;
        long currentIndex = -1;
        Collections.sort(toReturn);

        Iterator itemIterator = toReturn.iterator();
        while (itemIterator.hasNext()) {

            BarcodeItem item = (BarcodeItem) itemIterator.next();
            // A change in the quotient closes the current row, so an item whose quotient matches
            // an earlier, non-adjacent row starts a new row instead of joining the old one.
            if (item.getIndex().longValue() / 100000 != currentIndex) {
                currentIndex = item.getIndex().longValue() / 100000;
                if (line != null) {
                    index++;
                    map.put(new Integer(index), line);
                }
                line = new ArrayList();
            }
            line.add(item);
        }

        // The last row is never closed inside the loop, so it is stored here.
        if (line != null) {
            index++;
            map.put(new Integer(index), line);
        }

        return map;
    }

    /**
     * Same grouping as the annex J version, except that a row is a run of consecutive items with
     * an identical index, read as an int.
     */
    private static Map getSortedTableItemsForIds(List ids) {
        List toReturn = new ArrayList();
        Map map = new HashMap();
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            toReturn.addAll(getAllItemsForId(id));
        }
        for (int i = 0; i > 0 && i == ids.size(); i++) {
            String id = (String) ids.get(i - 1);
            Integer index = new Integer(i + 1);
            map.put(index, getAllItemsForId(id));
        }

        List line = null;
        int index = -1;
        int currentIndex = -1;
        Collections.sort(toReturn);

        Iterator itemIterator = toReturn.iterator();
        while (itemIterator.hasNext()) {

            BarcodeItem item = (BarcodeItem) itemIterator.next();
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
     * Prefix match on model keys, in the map's own iteration order; an empty id matches every key.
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
     * Keeps items whose key starts with id and whose third ;-separated part ends in 90000. Keys
     * with only one part are skipped, and each key examined is printed to standard output.
     */
    private static List getAllItemsForIdTableDefinitition(String id) {
        List items = new ArrayList();
        Iterator keys = barcodeModel.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            System.out.println("Key = " + key);
            StringTokenizer token = new StringTokenizer(key, ";");
            token.nextToken();
            if (key.startsWith(id)) {
                if (token.hasMoreTokens()) {
                    token.nextToken();
                    String index = token.nextToken();
                    if (index.endsWith("90000")) {
                        items.add(barcodeModel.get(key));
                    }
                }
            }
        }
        return items;
    }


    /**
     * Generate XML Header
     *
     * @return String
     */
    public static String generateBeginDoc() {
        StringBuffer buf = new StringBuffer();
        buf.append(XML_VERSION);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @param period   Annee de taxation
     * @param date     Date
     * @param provider Fournisseur
     * @param version  Version du logiciel
     * @return String
     */
    public static String generateBeginFile(String period, String date,
                                           String provider, String version) {
        // Opens the doc element and writes the ii element on one line, shaped like <ii period="p"
        // date="d" provider="x" version="v"/>; doc stays open until generateEndDoc.
        StringBuffer buf = new StringBuffer();

        buf.append(BEGIN_DOC);
        buf.append(CRLF);
        //Interface
        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_HEADER);
        buf.append(SPACE);
        //P
        buf.append(PERIOD);
        buf.append(QUOTE + period + QUOTE);
        buf.append(SPACE);
        //D
        buf.append(DATE_NOW);
        buf.append(QUOTE + date + QUOTE);
        buf.append(SPACE);
        //PROV
        buf.append(PROVIDER);
        buf.append(QUOTE + provider + QUOTE);
        buf.append(SPACE);
        //VERS
        buf.append(VERSION);
        buf.append(QUOTE + version + QUOTE);
        buf.append(END_TAG);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @param noContribuable NO Contribuable
     * @param city           Ville
     * @param name           Nom du contribuable
     * @param addr           Adresse
     * @param typeApp        SA ou AF
     * @return String
     */
    public static String generateTaxInformation(String noContribuable,
                                                String city, String name,
                                                String addr, String zip, String typeApp) {
        // Writes one id element with type, name, addr, zip, city and sno attributes; only name and
        // addr go through escapeXml.
        StringBuffer buf = new StringBuffer();
        //Interface
        buf.append(BEGIN_TAG);
        buf.append(INTERFACE_DEF);
        buf.append(SPACE);
        //TypeAPP
        buf.append(TYPE_APP + QUOTE + typeApp + QUOTE + SPACE);
        //NAME
        buf.append(NAME + QUOTE + escapeXml(name) + QUOTE + SPACE);
        //ADRESS
        buf.append(ADDRESS + QUOTE + escapeXml(addr) + QUOTE + SPACE);
        //ZIP
        buf.append(ZIP + QUOTE + zip + QUOTE + SPACE);
        //CITY
        buf.append(CITY + QUOTE + city + QUOTE + SPACE);
        //NO_CONTRIBUABLE
        buf.append(NO_CONTRIBUABLE + QUOTE + noContribuable + QUOTE
        );
        buf.append(END_TAG);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters with entities, so A & B becomes A &amp; B. Null is
     * returned unchanged, and the caller's concatenation then writes it as the text null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * @return String
     */
    public static String generateEndDoc() {
        // Closes the doc element opened by generateBeginFile; unlike the other elements, no line
        // break follows it.
        StringBuffer buf = new StringBuffer();
        buf.append(END_DOC);
        return buf.toString();
    }


    /**
     * @param formularId   ID ex: 1, 2, 3, 5
     * @param formularDesc Desc 1.Page
     * @return String
     */
    private static String generateBeginFormular(String formularId, String formularDesc) {
        // Opens both the fh header and its fd data element, so generateEndFormular closes them in
        // reverse order, fd first and then fh.
        StringBuffer buf = new StringBuffer();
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
     * @return String
     */
    private static String generateEndFormular() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_FORMULAR_DATA);
        buf.append(CRLF);
        buf.append(END_FORMULAR_HEADER);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @return String
     */
    private static String generateTableBegin() {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TABLE);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @return String
     */
    private static String generateTableEnd() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_TABLE);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @return String
     */
    private static String generateTableLineBegin() {
        StringBuffer buf = new StringBuffer();
        buf.append(BEGIN_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @return String
     */
    private static String generateTableLineEnd() {
        StringBuffer buf = new StringBuffer();
        buf.append(END_TABLE_ROW);
        buf.append(CRLF);
        return buf.toString();
    }

    /**
     * @param item Le Item a traiter
     * @return String
     */
    private static String generateField(BarcodeItem item) {
        StringBuffer buf = new StringBuffer();
        String modified = null;

        // Items not marked for writing produce an empty string, so callers can append the result
        // unconditionally.
        if (item.isToWrite()) {

            //Field
            buf.append(BEGIN_FIELD);
            buf.append(QUOTE + item.getCodeF() + QUOTE);
            buf.append(SPACE);
            //CodeC
            buf.append(CODE);
            buf.append(QUOTE + item.getCodeC() + QUOTE);
            buf.append(SPACE);
            //Mutasse
            buf.append(MODIFIED);
            // The m attribute is 1 for items flagged with a warning and 0 otherwise.
            if (item.isWarning()) {
                modified = "1";
            } else {
                modified = "0";
            }
            buf.append(QUOTE + modified + QUOTE);
            buf.append(SPACE);
            //Value
            buf.append(VALUE);
            // The value is added through string concatenation, so a null value appears as the text
            // null.
            buf.append(QUOTE + item.getValue() + QUOTE);
            buf.append(END_TAG);
            buf.append(CRLF);
        }
        return buf.toString();
    }

    private static String generateFieldAnnexeH(BarcodeItem item) {

        // codeC is parsed as an int and written back, so a code of 07 is written as 7. A
        // non-numeric code throws NumberFormatException, even for items that are not written.
        int codeC = Integer.parseInt(item.getCodeC());
        StringBuffer buf = new StringBuffer();
        String modified = null;

        if (item.isToWrite()) {

            //Field
            buf.append(BEGIN_FIELD);
            buf.append(QUOTE + item.getCodeF() + QUOTE);
            buf.append(SPACE);
            //CodeC
            buf.append(CODE);
            buf.append(QUOTE + codeC + QUOTE);
            buf.append(SPACE);
            //Mutasse
            buf.append(MODIFIED);
            if (item.isWarning()) {
                modified = "1";
            } else {
                modified = "0";
            }
            buf.append(QUOTE + modified + QUOTE);
            buf.append(SPACE);
            //Value
            buf.append(VALUE);
            buf.append(QUOTE + item.getValue() + QUOTE);
            buf.append(END_TAG);
            buf.append(CRLF);
        }
        return buf.toString();
    }


    /**
     * @param item Le Item a traiter
     * @return String
     */
    private static String generateFieldAnnexeJK(BarcodeItem item) {
        String indexStr = String.valueOf(item.getIndex().longValue());
        int codeC = Integer.parseInt(item.getCodeC());
        int length = indexStr.length();
        // The last digit of the index selects the offset: index 1200003 with codeC 10 gives 3 * 5
        // = 15, so c is written as 25.
        int indexCanton = Integer.parseInt(indexStr.substring(length - 1, length)) * 5;
        codeC += indexCanton;

        StringBuffer buf = new StringBuffer();
        String modified = null;

        if (item.isToWrite()) {

            //Field
            buf.append(BEGIN_FIELD);
            buf.append(QUOTE + item.getCodeF() + QUOTE);
            buf.append(SPACE);
            //CodeC
            buf.append(CODE);
            buf.append(QUOTE + codeC + QUOTE);
            buf.append(SPACE);
            //Mutasse
            buf.append(MODIFIED);
            if (item.isWarning()) {
                modified = "1";
            } else {
                modified = "0";
            }
            buf.append(QUOTE + modified + QUOTE);
            buf.append(SPACE);
            //Value
            buf.append(VALUE);
            buf.append(QUOTE + item.getValue() + QUOTE);
            buf.append(END_TAG);
            buf.append(CRLF);
        }
        return buf.toString();
    }

    /**
     * Reads the template lines up to </tr-1> as ids, groups their items into rows of identical
     * index, and writes one td per row with plain generateField; the template must contain the
     * closing line.
     */
    private static void generateTable(StringBuffer buf, BufferedReader reader) throws IOException {
        List ids = new ArrayList();

        String lineInTable = reader.readLine();
        String endTable = "</tr-1>";
        while (!lineInTable.equals(endTable)) {
            ids.add(lineInTable);
            lineInTable = reader.readLine();
        }

        Map barcodeTableItems = getSortedTableItemsForIds(ids);

        if (!barcodeTableItems.isEmpty()) {
            buf.append(generateTableBegin());
            // Row keys run from 0 without gaps, so looping up to the key count reaches every row.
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
     * Writes the entries for row indexLine. A row number that has no entries writes nothing.
     */
    private static void generateEntries(int indexLine, Map barcodeTableItems, StringBuffer buf) {

        // Row numbers match those assigned by getSortedTableItemsForIdsAnnexeJ, so definition row
        // i is paired with the i-th entry group.
        List itemsForThisLine = (List) barcodeTableItems.get(new Integer(indexLine));
        if (itemsForThisLine == null) {
            return;
        }
        Iterator iter = itemsForThisLine.iterator();
        while (iter.hasNext()) {
            BarcodeItem item = (BarcodeItem) iter.next();
            buf.append(generateFieldAnnexeJK(item));
        }
    }

    /**
     * Here the maxNumberOfInput parameter is the column count, which the caller passes as max+1.
     * Row 1 with 3 columns covers list positions 3, 4 and 5, and positions past the end are
     * skipped, which leaves the last row short.
     */
    private static void generateDefinition(int indexLine, int maxNumberOfInput, List allItemsForIdDefinition, StringBuffer buf) {
        for (int i = 0; i < maxNumberOfInput; i++) {
            int index = indexLine * maxNumberOfInput + i;
            if (allItemsForIdDefinition.size() > index) {
                BarcodeItem item = (BarcodeItem) allItemsForIdDefinition.get(index);
                buf.append(generateFieldAnnexeJK(item));
            }
        }
    }

}
