/*
 * Loads tax code lists from tab-separated text files under config/cd/resources/ and hands them out
 * as maps through get and getLocalized. get compares the requested code with its constants and,
 * for each known list, calls a dedicated reader that parses the file into a map of OptionItemDTO,
 * CommuneDTO, ValorDTO or plain strings, then stores that map in a static field. Most lists are
 * read once and reused, while the two fortune tables, bareme and paysDa1 are read again on every
 * request. Codes without a dedicated reader fall through to a generic two-column reader whose
 * results are cached in the shared fileContents map. All caches are static, so every instance sees
 * the same data.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Rï¿½cupï¿½re les donnï¿½es de la liste codeliste (souvent dâ€™un fichier texte)
 *
 */

public class DataResourceImpl implements DataResource {

    /**
     * Caps how many data lines readValoren accepts after its header line; with the counter
     * starting at 0, the test line++ < 50000 lets exactly 50000 data lines through.
     */
    private static final int      MAX_INPUT_FILE_LINES = 50000;
    /**
     * One date parser is shared by all threads for the valoren dates; SimpleDateFormat keeps
     * internal state while parsing, so asDate locks on it around each parse.
     */
    private static final SimpleDateFormat SDF            = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Charset used by getReader for every file, so all resource files are decoded as ISO-8859-1.
     */
    private static final String ENCODING = "ISO-8859-1";
    /**
     * The static map fields from here on are lazily filled caches shared by all instances; a null
     * field means the list has not been loaded yet, or its file could not be opened, and get uses
     * that null as its trigger to read.
     */
    private static Map cantons;
    private static Map communesPays;
    private static Map communesSuisse;
    private static Map communesGECantonsPays;
    private static Map communesParCanton;
    private static Map communesTotal;
    private static Map categorieSocioProfessionnelle;
    private static Map tauxCapitalisation;
    private static Map valeurFiscaleImmeuble;
    private static Map valoren;
    private static Map impotBaseFortune;
    private static Map impotSupplFortune;
    private static Map bareme;
    private static Map paysDa1;
    private static Map resourcesToPrint;
    /**
     * Column separator for the StringTokenizer-based readers; StringTokenizer merges consecutive
     * tabs, so an empty column shifts later values one position left, unlike
     * getStringsBetweenTabs.
     */
    private static String fileDelimiter = "\t";
    /**
     * Relative path, so FileInputStream resolves it against the working directory of the running
     * process.
     */
    private static String fileDir = "config/cd/resources/";
    /**
     * Cache for codes without their own field, keyed by code and filled both by the fallback of
     * get and by getLocalized; every access is synchronized on the map itself.
     */
    private static Map fileContents = new HashMap();
    /**
     * Six-column file that is read three times, once per commune list, each pass keeping only the
     * rows whose own flag column is "1".
     */
    private static String fileCommunesCantonsPays = fileDir + "communesCantonsPays.txt";
    private static String fileCategorieSocioProfessionnelle = fileDir + "categorieSocioProfessionnelle.txt";
    private static String fileTauxCapitalisation = fileDir + "tauxCapitalisation.txt";
    private static String fileImpotBaseFortune = fileDir + "impotBaseFortune.txt";
    private static String fileImpotSupplFortune = fileDir + "impotSupplFortune.txt";
    private static String fileBareme = fileDir + "bareme.txt";
    private static String filePaysDa1 = fileDir + "paysDa1.txt";
    private static String fileResourcesToPrint = fileDir + "resourcesToPrint.txt";
    private static String fileValoren = fileDir + "valoren.txt";
    public static final String CANTONS = "cantons";
    public static final String COMMUNES_PAR_CANTON = "communesParCanton";
    public static final String COMMUNES_TOTAL = "communesTotal";
    public static final String COMMUNES_PAYS = "communesPays"; // Communes du pays
    public static final String COMMUNES_SUISSE = "communesSuisse"; // Communes de la Suisse
    public static final String COMMUNESGE_CANTONS_PAYS = "communesGECantonsPays"; // Communes de Genï¿½ve, des autres cantons et du pays
    public static final String TAUX_CAPITALISATION = "tauxCapitalisation";
    public static final String VALEUR_FISCALE_IMMEUBLE = "valeurFiscaleImmeuble";
    public static final String APPARTENANCE_AVEC_ENFANTS = "appartenanceAvecEnfants";
    public static final String APPARTENANCE_SANS_ENFANTS = "appartenanceSansEnfants";
    public static final String CATEGORIE_SOCIO_PROFESSIONNELLE = "categorieSocioProfessionnelle";
    public static final String CHOIX_DOMICILE = "choixDomicile";
    public static final String DEGRE_DE_PARENTE = "degreDeParente";
    public static final String IMPOT_BASE_FORTUNE = "impotBaseFortune";
    public static final String IMPOT_SUPPL_FORTUNE = "impotSupplFortune";
    public static final String BAREME = "bareme";
    public static final String PAYS_DA1 = "paysDa1";
    public static final String RESOURCES_TO_PRINT = "resourcesToPrint";
    public static final String VALOR = "valor";
    public static final String VALEUR = "valor";

    /**
     * Dispatches on code with String.equals, so a null code throws NullPointerException. key is
     * used only for COMMUNES_PAR_CANTON, where it selects the canton; extra is not read. Each
     * branch returns the stored map itself, so all callers share one instance. If a cached list's
     * file is missing, the reader prints the exception, the field stays null, null is returned and
     * the next call tries again.
     */
    @Override
    public Map get(String code, Object key, Object extra) {

        if (code.equals(CANTONS)) {
            if (cantons == null) {
                readCantons();
            }

            return cantons;
        }
        if (code.equals(COMMUNES_PAR_CANTON)) {
            // Both fields are checked because readCommunesParCanton assigns communesTotal before
            // reading the file but communesParCanton only after the loop; a failed read leaves
            // communesParCanton null and forces a full reload.
            if (communesParCanton == null || communesTotal == null) {
                readCommunesParCanton();
            }

            // An unknown canton code yields a new empty HashMap instead of null, so callers can
            // iterate without a null check; that empty map is not cached.
            Map m = (Map) communesParCanton.get(key);
            return m != null ? m : new HashMap();
        }
        if (code.equals(COMMUNES_TOTAL)) {
            if (communesParCanton == null || communesTotal == null) {
                readCommunesParCanton();
            }

            return communesTotal;
        }
        if (code.equals(COMMUNES_PAYS)) {
            if (communesPays == null) {
                readCommunesPays();
            }

            return communesPays;
        }
        if (code.equals(COMMUNES_SUISSE)) {
            if (communesSuisse == null) {
                readCommunesSuisse();
            }

            return communesSuisse;
        }
        if (code.equals(COMMUNESGE_CANTONS_PAYS)) {
            if (communesGECantonsPays == null) {
                readCommunesGECantonsPays();
            }

            return communesGECantonsPays;
        }

        if (code.equals(CATEGORIE_SOCIO_PROFESSIONNELLE)) {
            if (categorieSocioProfessionnelle == null) {
                readCategorieSocioProfessionnelle();
            }

            return categorieSocioProfessionnelle;
        }
        if (code.equals(TAUX_CAPITALISATION)) {
            if (tauxCapitalisation == null) {
                readTauxCapitalisation();
            }

            return tauxCapitalisation;
        }
        if (code.equals(VALEUR_FISCALE_IMMEUBLE)) {
            if (valeurFiscaleImmeuble == null) {
                // valeurFiscaleImmeuble has no reader of its own; readTauxCapitalisation fills it
                // together with tauxCapitalisation from the same file.
                readTauxCapitalisation();
            }

            return valeurFiscaleImmeuble;
        }
        if (code.equals(IMPOT_BASE_FORTUNE)) {
            // Unlike the cached lists, this table, impotSupplFortune, bareme and paysDa1 are read
            // from disk on every call, and each call replaces the field.
            readImpotBaseFortune();

            return impotBaseFortune;
        }
        if (code.equals(IMPOT_SUPPL_FORTUNE)) {
            readImpotSupplFortune();

            return impotSupplFortune;
        }
        if (code.equals(BAREME)) {
            readBareme();

            return bareme;
        }
        if (code.equals(PAYS_DA1)) {
            readPaysDa1();

            return paysDa1;
        }
        if (code.equals(RESOURCES_TO_PRINT)) {
            if (resourcesToPrint == null) {
                readResourcesToPrint();
            }

            return resourcesToPrint;
        }
        if (code.equals(VALOR)) {
            // Locking on the VALOR constant makes concurrent first calls read the valoren file
            // only once; the other dedicated branches load without any lock.
            synchronized(VALOR) {
                if (valoren == null)
                    {
                        readValoren();
                    }
                return valoren;
            }
        }
        if (code.equals(VALEUR)) {
            synchronized(VALEUR) {
                if (valoren == null)
                    {
                        readValoren();
                    }
                return valoren;
            }
        }
        /* all others */
        synchronized( fileContents ) {
            // Fallback for any other code: fileDir + code + ".txt" is parsed by readFile once and
            // kept in fileContents. readFile returns an empty map when the file is missing, so
            // that empty map is cached and the file is not opened again.
            Map m = (Map)fileContents.get(code);
            if ( m==null ) {
                m = readFile(code);
                fileContents.put(code, m);
            }
            return m;
        }
    }

    /**
     * Read specific file which consists of three columns.
     */
    private void readImpotBaseFortune() {
        // Each line holds three tab-separated columns, keyed by the first in file order. For
        // columns A, B, C the entry is key A with a description made of B, a two-character
        // separator and C. Lines starting with '#' are not skipped, and a line with fewer than
        // three columns makes nextToken throw NoSuchElementException, which these catch blocks do
        // not handle.
        try {
            LinkedHashMap fortuneTmp = new LinkedHashMap();
            BufferedReader in = getReader(fileImpotBaseFortune);

            String line = in.readLine();

            while (line != null) {
                final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                String montantDeterminant = tokenizer.nextToken();
                String impotAnnuel = tokenizer.nextToken();
                String par1000CHFSupp = tokenizer.nextToken();
                // The same separator joins the columns in readImpotSupplFortune and readBareme;
                // any code splitting the description has to use these exact two characters.
                final String values = impotAnnuel + "\u00ac\u00a2" + par1000CHFSupp;

                final OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);

                fortuneTmp.put(montantDeterminant, optionItemDTO);
                line = in.readLine();
            }

            // The field is replaced only after the whole file has been parsed, so a read that
            // fails keeps the table from an earlier call.
            impotBaseFortune = fortuneTmp;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read specific file which consists of three columns.
     */
    private void readImpotSupplFortune() {
        // Same three-column layout and parsing as readImpotBaseFortune, stored in
        // impotSupplFortune; '#' lines are not skipped here either.
        try {
            LinkedHashMap fortuneTmp = new LinkedHashMap();
            BufferedReader in = getReader(fileImpotSupplFortune);

            String line = in.readLine();

            while (line != null) {
                final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                String montantDeterminant = tokenizer.nextToken();
                String impotAnnuel = tokenizer.nextToken();
                String par1000CHFSupp = tokenizer.nextToken();
                final String values = impotAnnuel + "\u00ac\u00a2" + par1000CHFSupp;

                final OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);
                fortuneTmp.put(montantDeterminant, optionItemDTO);

                line = in.readLine();
            }

            impotSupplFortune = fortuneTmp;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read specific file which consists of five columns.
     */
    private void readBareme() {
        // Reads five columns: the key, then tax and rate for single, then tax and rate for
        // married, joined with the separator in that order, so the description splits into exactly
        // four parts. Lines starting with '#' are skipped.
        try {
            LinkedHashMap baremeTmp = new LinkedHashMap();
            BufferedReader in = getReader(fileBareme);

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String montantDeterminant = tokenizer.nextToken();
                    String impotSeul = tokenizer.nextToken();
                    String tauxSeul = tokenizer.nextToken();
                    String impotMarie = tokenizer.nextToken();
                    String tauxMarie = tokenizer.nextToken();

                    final String values = impotSeul + "\u00ac\u00a2" + tauxSeul + "\u00ac\u00a2" + impotMarie  + "\u00ac\u00a2" + tauxMarie;
                    final OptionItemDTO optionItemDTO = new OptionItemDTO(montantDeterminant, null, values, false);

                    baremeTmp.put(montantDeterminant, optionItemDTO);
                    line = in.readLine();
                } else
                    {
                        line = in.readLine();
                    }
            }

            bareme = baremeTmp;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared communes file and keeps rows whose fourth column is "1". Each entry is
     * keyed by the parsed code as a string and holds the Long code, the code text as written, and
     * the name. A non-numeric first column makes Long.valueOf throw NumberFormatException, which
     * passes these catch blocks and reaches the caller of get.
     */
    private void readCommunesPays() {
        try {
            Map myMap = new LinkedHashMap();
            BufferedReader in = getReader(fileCommunesCantonsPays);

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String sCodeLieu = tokenizer.nextToken();
                    // Example: code text "0100" gives the Long 100, so the map key becomes "100"
                    // while the DTO keeps "0100" as its second value.
                    Long codeLieu = Long.valueOf(sCodeLieu);
                    String lieu = tokenizer.nextToken();
                    // The third column is ignored; the fourth is this list's flag; the fifth and
                    // sixth belong to the other two lists but must still be present, or nextToken
                    // throws.
                    tokenizer.nextToken();
                    String listeCommunesPays = tokenizer.nextToken();
                    tokenizer.nextToken();
                    tokenizer.nextToken();

                    // Worked row: 100, Name, x, 1, 0, 1 enters communesPays and
                    // communesGECantonsPays but not communesSuisse.
                    if (listeCommunesPays.equals("1")) {
                        final OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
                        myMap.put(codeLieu.toString(), optionItemDTO);
                        line = in.readLine();
                    } else {
                        line = in.readLine();
                    }
                } else
                    {
                        line = in.readLine();
                    }
            }

            communesPays = myMap;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file and parsing as readCommunesPays, but the flag that selects a row is the fifth
     * column.
     */
    private void readCommunesSuisse() {
        try {
            Map myMap = new LinkedHashMap();
            BufferedReader in = getReader(fileCommunesCantonsPays);

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String sCodeLieu = tokenizer.nextToken();
                    Long codeLieu = Long.valueOf(sCodeLieu);
                    String lieu = tokenizer.nextToken();
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    String listeCommunesSuisse = tokenizer.nextToken();
                    tokenizer.nextToken();

                    if (listeCommunesSuisse.equals("1")) {
                        final OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
                        myMap.put(codeLieu.toString(), optionItemDTO);
                        line = in.readLine();
                    } else {
                        line = in.readLine();
                    }
                } else
                    {
                        line = in.readLine();
                    }
            }

            communesSuisse = myMap;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file and parsing as readCommunesPays, with the flag in the sixth column; only six
     * tokens are read, so any further columns are ignored by all three commune readers.
     */
    private void readCommunesGECantonsPays() {
        try {
            Map myMap = new LinkedHashMap();
            BufferedReader in = getReader(fileCommunesCantonsPays);

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String sCodeLieu = tokenizer.nextToken();
                    Long codeLieu = Long.valueOf(sCodeLieu);
                    String lieu = tokenizer.nextToken();
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    String listeCommunesGECantonsPays = tokenizer.nextToken();

                    if (listeCommunesGECantonsPays.equals("1")) {
                        final OptionItemDTO optionItemDTO = new OptionItemDTO(codeLieu, sCodeLieu, lieu, false);
                        myMap.put(codeLieu.toString(), optionItemDTO);
                        line = in.readLine();
                    } else {
                        line = in.readLine();
                    }
                } else
                    {
                        line = in.readLine();
                    }
            }

            communesGECantonsPays = myMap;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads kantone.txt with three columns: numeric code, short name, full name. Entries are keyed
     * by the short name, so a repeated short name keeps the later row's DTO at the earlier row's
     * position. No '#' lines are skipped, and a non-numeric first column throws
     * NumberFormatException to the caller.
     */
    private void readCantons() {
        try {
            Map result = new LinkedHashMap();
            BufferedReader in = getReader(fileDir + "kantone.txt");

            String line = in.readLine();

            while (line != null) {
                final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long key = Long.valueOf(tokenizer.nextToken());
                String kurzBezeichnung = tokenizer.nextToken();
                String bezeichnung = tokenizer.nextToken();
                final OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key.toString(), bezeichnung, false);
                result.put(kurzBezeichnung, optionItemDTO);
                line = in.readLine();
            }

            in.close();
            cantons = result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two views of communesParCanton.txt in one pass: a map from canton code to a map of
     * commune code strings to CommuneDTO, and the flat communesTotal holding the same DTO objects.
     * Columns are code, name, an ignored third column, and canton code; '#' lines are skipped.
     */
    private void readCommunesParCanton() {
        try {
            // This local shadows the static cantons field; it only collects the grouping and
            // leaves the canton list untouched.
            Map cantons = new LinkedHashMap();
            communesTotal = new LinkedHashMap();
            BufferedReader in = getReader(fileDir + "communesParCanton.txt");

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String sCodeLieu = tokenizer.nextToken();
                    Long codeLieu = Long.valueOf(sCodeLieu);
                    String lieu = tokenizer.nextToken();
                    tokenizer.nextToken();
                    String codeCanton = tokenizer.nextToken();

                    CommuneDTO dto = new CommuneDTO(codeLieu, lieu, codeCanton);
                    Map communesDuCanton = (Map) cantons.get(codeCanton);

                    // A canton's inner map is created with its first commune, so inner maps keep
                    // file order and the outer map keeps cantons in order of first appearance.
                    if (communesDuCanton == null) {
                        communesDuCanton = new LinkedHashMap();
                        cantons.put(codeCanton, communesDuCanton);
                    }
                    communesDuCanton.put(codeLieu.toString(), dto);
                    communesTotal.put(codeLieu.toString(), dto);

                }
                line = in.readLine();
            }

            in.close();
            communesParCanton = cantons;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads three columns: numeric id, long label, short label. The DTO receives them as id, short
     * label, long label, keyed by the id as a string. No '#' lines are skipped.
     */
    private void readCategorieSocioProfessionnelle() {
        try {
            Map kt = new LinkedHashMap();
            BufferedReader in = getReader(fileCategorieSocioProfessionnelle);

            String line = in.readLine();

            while (line != null) {
                final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long key = Long.valueOf(tokenizer.nextToken());
                String bezeichnung = tokenizer.nextToken();
                String kurzBezeichnung = tokenizer.nextToken();
                final OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurzBezeichnung, bezeichnung, false);
                kt.put(key.toString(), optionItemDTO);
                line = in.readLine();
            }

            categorieSocioProfessionnelle = kt;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two columns, code and label, keyed by the code text exactly as written, without
     * numeric parsing and without skipping '#' lines.
     */
    private void readPaysDa1() {
        try {
            Map result = new LinkedHashMap();
            BufferedReader in = getReader(fileDir + "paysDa1.txt");

            String line = in.readLine();

            while (line != null) {
                final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                String key = tokenizer.nextToken();
                String bezeichnung = tokenizer.nextToken();
                final OptionItemDTO optionItemDTO = new OptionItemDTO(key, null, bezeichnung, false);
                result.put(key, optionItemDTO);
                line = in.readLine();
            }

            in.close();
            paysDa1 = result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads key=value lines, skipping '#', into a map of String to String rather than DTOs. The
     * field is assigned after the try, so even a missing file stores an empty map, which get then
     * never reloads.
     */
    private void readResourcesToPrint() {
        Map result = new HashMap();

        try {
            BufferedReader br = getReader(fileResourcesToPrint);
            String cur = br.readLine();

            while (cur != null) {
                if (!cur.startsWith("#")) {
                    // StringTokenizer on "=" drops empty tokens, so "a=b=c" yields value "b" and
                    // "a==b" also yields "b"; a line without '=' makes the second nextToken throw.
                    StringTokenizer tk = new StringTokenizer(cur, "=");
                    String key = tk.nextToken();
                    String value = tk.nextToken();

                    result.put(key, value);
                }
                cur = br.readLine();
            }

            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        resourcesToPrint = result;
    }


    /**
     * Reads all ValorDTOs from the valoren file, sorts them by description and
     * stores them by number. Entries which are not applicable or whose number
     * occurs more than once are replaced by value-less copies.
     */
    private void readValoren() {
        try {
            List vDTOs = new ArrayList();
            BufferedReader br = getReader(fileValoren);
            // The first line is treated as a header and discarded before the line counter starts.
            String cur = br.readLine();  // skip the first line
            int line=0;
            cur = br.readLine();
            // Any exception from extractDTO, such as a non-numeric number column, jumps to the
            // catch below before valoren is assigned, so valoren stays null and the next get reads
            // the whole file again.
            while( cur!=null && line++ < MAX_INPUT_FILE_LINES ) {
                ValorDTO vDTO = extractDTO(cur);
                vDTOs.add(vDTO);
                cur = br.readLine() ;
            }
            br.close();

            // Sorting before insertion makes the LinkedHashMap iterate in description order,
            // ignoring case, rather than in number order.
            Collections.sort(vDTOs, new Comparator() {
                    public int compare(Object left, Object right) {
                        return ((ValorDTO) left).getBezeichnung().compareToIgnoreCase(((ValorDTO) right).getBezeichnung());
                    }
                });

            valoren = new LinkedHashMap();
            Iterator i = vDTOs.iterator();
            while( i.hasNext() ) {
                ValorDTO vDTO = (ValorDTO)i.next();
                boolean anwendbar = vDTO.getAnwendbar();

                // Worked case: after sorting, rows number 5 applicable "A" and number 5 applicable
                // "B" arrive in that order. "A" is stored unchanged; "B" finds key 5 and becomes a
                // value-less copy with mehrzeiler true, keeping the tax value and sicavb true.
                // LinkedHashMap.put keeps the key's original position, so 5 stays where "A"
                // sorted. A non-applicable row always gets mehrzeiler false.
                if ( !anwendbar || valoren.containsKey(vDTO.getNummer()) ) {
                    vDTO = getValueLessValorDTO(vDTO, anwendbar && valoren.containsKey(vDTO.getNummer()));
                }

                valoren.put(vDTO.getNummer(), vDTO);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies number, type, description and currency code only; the tax value is
     * kept for entries occurring more than once.
     */
    public static ValorDTO getValueLessValorDTO(ValorDTO template, boolean mehrzeiler) {
        // Fields not copied here, such as interest, dates, yield and the applicability flags, stay
        // at ValorDTO's defaults. sicavb is set in both branches, so the template's own sicavb is
        // never carried over.
        ValorDTO result = new ValorDTO();

        result.setNummer(template.getNummer());
        result.setType(template.getType());
        result.setBezeichnung(template.getBezeichnung());
        result.setWaehrungscode(template.getWaehrungscode());

        if( mehrzeiler ) {
            result.setSteuerwert(template.getSteuerwert());
            result.setSicavb(new Boolean(true));
        }
        else {
            result.setSicavb(new Boolean(false));
        }

        return result;
    }

    /**
     * Creates a DTO from the values contained in a line of the valoren file.
     * The values are extracted from line, assuming they are separated
     * by tabs. If there are less values than expected, the
     * remaining fields are left unset. If there are more values than expected, the
     * latter ones are ignored.
     * <ul>
     * <li>String of the date format dd.MM.yyyy (example: 14.11.2018) for RUECKZAHLUNG.</li>
     * <li>String of the date format dd.MM.yyyy (example: 14.11.2018) for TERMIN.</li>
     * </ul>
     *
     * If extraction fails an Exception is thrown.
     */
    private ValorDTO extractDTO(String line) throws Exception {
        // Column positions are fixed: 0 Nummer, 1 Type, 2 Bezeichnung, 3 Steuerwert, 4 Zins, 5
        // Waehrungscode, 6 Emissionsjahr, 7 Rueckzahlung, 8 Termin, 9 Ertrag, 10 Sicavb, 11
        // Anwendbar, 12 VstUnterliegend. The three boolean columns skip formatPropertyString, so
        // only the text "true" in any letter case gives true; surrounding spaces or quotes give
        // false.
        ValorDTO result = new ValorDTO();
        // extract line
        final String[] props = getStringsBetweenTabs(line);

        if (props.length > 0) {
            result.setNummer(asLong(props[0]));
        }
        if (props.length > 1) {
            result.setType(asInteger(props[1]));
        }
        if (props.length > 2) {
            result.setBezeichnung(asString(props[2]));
        }
        if (props.length > 3) {
            result.setSteuerwert(asDouble(props[3]));
        }
        if (props.length > 4) {
            result.setZins(asDouble(props[4]));
        }
        if (props.length > 5) {
            result.setWaehrungscode(asString(props[5]));
        }
        if (props.length > 6) {
            result.setEmissionsjahr(asInteger(props[6]));
        }
        if (props.length > 7) {
            result.setRueckzahlung(asDate(props[7]));
        }
        if (props.length > 8) {
            result.setTermin(asDate(props[8]));
        }
        if (props.length > 9) {
            result.setErtrag(asDouble(props[9]));
        }
        if (props.length > 10) {
            result.setSicavb(Boolean.valueOf(props[10]));
        }
        if (props.length > 11) {
            result.setAnwendbar(Boolean.valueOf(props[11]));
        }
        if (props.length > 12) {
            result.setVstUnterliegend(Boolean.valueOf(props[12]));
        }

        return result;
    }

    private void readTauxCapitalisation() {
        try {
            Map myMap = new LinkedHashMap();
            Map secondMap = new LinkedHashMap();
            BufferedReader in = getReader(fileTauxCapitalisation);

            String line = in.readLine();
            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    Long value = Long.valueOf(tokenizer.nextToken());
                    String description = tokenizer.nextToken();

                    final OptionItemDTO optionItemDTO = new OptionItemDTO(value, " ", description, false);
                    myMap.put(value.toString(), optionItemDTO);
                    // A second column that is not a number throws NumberFormatException, which
                    // these catch blocks do not handle.
                    secondMap.put(value, Double.valueOf(description));
                }
                line = in.readLine();
            }
            // Both fields are assigned together, so get's null check on either one is enough to
            // know both are loaded.
            tauxCapitalisation = myMap;
            valeurFiscaleImmeuble = secondMap;
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares fileContents with the fallback of get under the same code, so whichever method loads
     * a code first decides the map the other one returns. key and extra are not read.
     */
    @Override
    public Map getLocalized(String code, Object key, Object extra) {
        synchronized( fileContents ) {
            Map m = (Map)fileContents.get(code);
            if ( m==null ) {
                m = readLocalizedFile(code);
                fileContents.put(code, m);
            }
            return m;
        }
    }

    /**
     * Read specific file which consists of two columns.
     */
    private Map readFile(String code) {
        // Generic reader for the fallback: two tab-separated columns, '#' lines skipped, each row
        // becoming a DTO keyed by its first column. A missing file is printed and an empty map is
        // returned rather than null.
        Map result = new LinkedHashMap();

        try {
            BufferedReader in = getReader(fileDir + code + ".txt");

            String line = in.readLine();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();

                    result.put(key, new OptionItemDTO(key, null, value, false));
                }
                line = in.readLine();
            }

            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Read file(s) which consists of two columns, one file for each per language.
     * Languages handled are currently {de, fr}.
     */
    private Map readLocalizedFile(String code) {
        // Reads code_de.txt and then code_fr.txt and returns a map from "de" and "fr" to the
        // per-language maps. The language entry is put inside the read loop, so a file with no
        // lines leaves its language out. A failure while reading the German file means the French
        // file is not read.
        Map result = new HashMap();

        try {
            BufferedReader in = getReader(fileDir + code + "_de.txt");

            String line = in.readLine();
            Map properties = new LinkedHashMap();

            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();

                    properties.put(key, new OptionItemDTO(key, null, value, false));
                }
                result.put("de", properties);
                line = in.readLine();
            }

            // A fresh map keeps the French entries out of the map already stored under "de".
            properties = new LinkedHashMap();
            in = getReader(fileDir + code + "_fr.txt");
            line = in.readLine();
            while (line != null) {
                if (!line.startsWith("#")) {
                    final StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();

                    properties.put(key, new OptionItemDTO(key, null, value, false));
                }
                result.put("fr", properties);
                line = in.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Extracts the Strings contained in the specified String such that they are
     * separated by tabs.
     */
    private String[] getStringsBetweenTabs(String line) {
        // Worked: "a\t\tb\t" yields "a", "", "b", "", always one element more than the number of
        // tabs; an empty line yields a single empty string.
        List result = new ArrayList();

        int begin = 0;
        int end = line.indexOf('\t');

        while (end >= 0) {
            result.add(line.substring(begin, end));
            begin = ++end;
            end = line.indexOf('\t', begin);
        }

        result.add(line.substring(begin));

        return (String[]) (String[]) result.toArray(new String[0]);
    }

    /**
     * Extracts an Integer value from the String parsed as argument.
     */
    private Integer asInteger(String prop) {
        // Empty or blank input gives null rather than zero; text that is not a whole number throws
        // NumberFormatException to the caller. Example: a column holding "42" inside quotes and
        // spaces gives 42.
        Integer result = null;
        String s = formatPropertyString(prop);

        if (s.length() > 0) {
            result = new Integer(s);
        }
        return result;
    }

    /**
     * Extracts a Long value from the String parsed as argument.
     */
    private Long asLong(String prop) {
        // Same rules as asInteger, within the Long range; extractDTO uses it for the number column
        // that later serves as the valoren key.
        Long result = null;
        String s = formatPropertyString(prop);

        if (s.length() > 0) {
            result = new Long(s);
        }
        return result;
    }

    /**
     * Extracts a Double value from the String parsed as argument.
     */
    private Double asDouble(String prop) {
        // Parses with Double's own syntax, so "1.5" works while "1,5" throws
        // NumberFormatException.
        Double result = null;
        String s = formatPropertyString(prop);

        if (s.length() > 0) {
            result = new Double(s);
        }
        return result;
    }

    /**
     * Extracts a Date value from the String parsed as argument.
     */
    private Date asDate(String prop) throws Exception {
        // Text not matching dd.MM.yyyy throws ParseException, which reaches the catch in
        // readValoren and stops the whole load.
        Date result = null;
        String s = formatPropertyString(prop);

        if (s.length() > 0) {
            synchronized(SDF) {
                result = SDF.parse(s);
            }
        }
        return result;
    }

    /**
     * Extracts a String value from the String parsed as argument.
     */
    private String asString(String prop) {
        // An empty or missing column gives "" rather than null.
        return formatPropertyString(prop);
    }

    /**
     * Removes enclosing quotes and trims.
     */
    private String formatPropertyString(String prop) {
        // Worked: a raw column of space, quote, space, 12, space, quote, space is trimmed,
        // stripped of its outer quotes and trimmed again to "12". A null column gives "", so the
        // as-methods treat it like an empty one.
        if (prop == null)
            return "";

        String s = prop.trim();
        // Some properties are enclosed by quotes -> remove them
        // s.length()>1 to eliminate errors in case of empty values which are only "" (i.e. only two quotes)
        if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            // Only one pair of outer quotes is removed; doubled quotes keep their inner pair.
            s = s.substring(1, s.length() - 1);
        }
        // The second trim removes spaces that were inside the quotes.
        return s.trim();
    }

    /**
     * Opens the file by relative path and returns a buffered reader that the caller must close. A
     * missing file raises FileNotFoundException, a subclass of IOException, which is why the
     * readers can catch it separately.
     */
    private static BufferedReader getReader( String fileName ) throws java.io.IOException {
            InputStream  fis = new BufferedInputStream(new FileInputStream(fileName));
            InputStreamReader isr = new InputStreamReader(fis,ENCODING);
            BufferedReader br = new BufferedReader(isr);
            return br;
    }
}
