/*
 * Loads tab-separated reference tables from text files in the configuration directory and serves
 * them as maps through get and getLocalized. Each lookup dispatches on a code string to a reader
 * that parses its file into DTOs and nests them in maps keyed by tax year, language or key. The
 * result is stored in static fields, so a table is read on first request and then shared by all
 * instances. Codes without a dedicated reader fall back to generic two-column readers whose
 * results are cached in fileContents. Each reader catches and logs its exceptions instead of
 * passing them on.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.be.np.transfer.dto.KantonssteuerRabattDTO;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;
import ch.fendenix.tax.common.transfer.dto.SteuertarifDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataResourceImpl implements DataResource {

    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(DataResourceImpl.class);

    /**
     * Caps the data rows readValoren takes from the Valoren file. The header line read before the
     * loop is not counted, so at most 50000 rows after it are used and the rest of the file is
     * ignored.
     */
    private static final int MAX_INPUT_FILE_LINES = 50000;

    /**
     * DateFormat des ValorDTO
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Dateiformat der CD
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Lazily filled caches, shared by all instances because they are static. Null means the table
     * is not loaded yet. Each reader assigns its field only after parsing the file, so a failed
     * read leaves it null and the next request reads the file again.
     */
    private static Map gemeinden;
    private static Map gemeindenProKanton;
    private static Map kantone;
    private static Map tarife;
    private static Map steuersatz;
    private static Map valoren;
    private static Map waehrung;
    /**
     * Cache for the generic readFile and readLocalizedFile tables, keyed by the bare code. get and
     * getLocalized use the same keys here, so whichever of them first loads a code decides which
     * kind of map is stored for it.
     */
    private static Map fileContents = new HashMap();
    private static Map waehrungsKurs;
    private static Map constants;
    private static Map kantonssteuerrabatt;

    // ------------------------------------------------------------
    // G L O B A L   C O N S T A N T S 
    // ------------------------------------------------------------

    // Trennzeichen
    private static final String fileDelimiter = "\t";

    /**
     * Relative path, so every table is looked up against the process working directory.
     */
    private static final String fileDir = "target/configuration/";

    // Files mit Daten
    private static final String fileGemeinden = fileDir + "gemeinden.txt";
    private static final String fileKantoneDe = fileDir + "kantone_de.txt";
    private static final String fileKantoneFr = fileDir + "kantone_fr.txt";
    private static final String fileTarife = fileDir + "tarife.txt";
    private static final String fileValoren = fileDir + "valoren.txt";
    private static final String fileConstants = fileDir + "constants.txt";
    private static final String fileKantonssteuerrabatt = fileDir + "kantonssteuerrabatt.txt";
    private static final String fileWaehrungenDe = fileDir + "waehrungen_de.txt";
    private static final String fileWaehrungenFr = fileDir + "waehrungen_fr.txt";

    /**
     * @see ch.fendenix.tax.common.engine.DataResource#get(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
	@SuppressWarnings("unchecked")
    public Map get(String code, Object row, Object col) {
        Map result = null;

        // Tables keyed by tax year expect row to be a Long, because they are stored under Long
        // keys and Long.equals is false for an Integer of the same value.
        if (code.equals("gemeinde")) {
            // One readGemeinden call fills gemeinden, gemeindenProKanton and steuersatz together,
            // which is why all three branches trigger it.
            if (gemeinden == null) {
                readGemeinden();
            }
            // An unknown year gets a new empty map rather than null, so callers can iterate the
            // result directly.
            result = (Map) gemeinden.get(row);
            if (result == null) {
                result = new HashMap();
            }
        } else if (code.equals("gemeindeProKanton")) {
            if (gemeindenProKanton == null) {
                readGemeinden();
            }
            // row is the tax year and col the canton sign. An unknown year yields an empty map,
            // but a known year with an unknown canton yields null from k.get.
            Map k = (Map) gemeindenProKanton.get(row);
            if (k != null) {
                result = (Map) k.get(col);
            } else {
                result = new HashMap();
            }
        } else if (code.equals("steuersatz")) {
            if (steuersatz == null) {
                readGemeinden();
            }
            // The returned map is keyed by the Long commune number, not by its string form as in
            // the gemeinde table.
            result = (Map) steuersatz.get(row);
            if (result == null) {
                result = new HashMap();
            }
        } else if (code.equals("tarif")) {
            if (tarife == null) {
                readTarife();
            }
            // The year map groups tariff rows by a key of tax kind and tariff code, each mapping
            // to a list of SteuertarifDTO rows in file order.
            result = (Map) tarife.get(row);
            if (result == null) {
                result = new HashMap();
            }
        } else if (code.equals("waehrungskurs")) {
            if (waehrungsKurs == null) {
                readWaehrung();
            }
            // Whole shared maps are returned here and in the next two branches without copying, so
            // a caller that changes them changes the cached table for every later call. row and
            // col are ignored in these branches.
            result = waehrungsKurs;
        } else if (code.equals("valor")) {
            if (valoren == null) {
                readValoren();
            }
            result = valoren;
        } else if (code.equals("constants")) {
            if (constants == null) {
                readConstants();
            }
            result = constants;
        } else if (code.equals("kantonssteuerrabatt")) {
            if (kantonssteuerrabatt == null) {
                readKantonssteuerrabatt();
            }
            result = kantonssteuerrabatt;
        } else if (code.equals("gemeindeAdressen")) {
            // This code has no table and always returns null.
            result = null;
        } else {
            // Any other code is read as a generic two-column table from code.txt on first use. The
            // map is cached even when reading failed, so a missing or broken file is not retried
            // and stays empty or partial.
            result = (Map) fileContents.get(code);
            if (result == null) {
                result = readFile(code);
                fileContents.put(code, result);
            }
        }
        return result;
    }

    @Override
	@SuppressWarnings("unchecked")
    public Map getLocalized(String code, Object row, Object arg2) {
        Map result = null;

        // Canton names come back as a map from the language code, de or fr, to option items keyed
        // by short name for the given year.
        if (code.equals("kanton")) {
            if (kantone == null) {
                readKantone();
            }
            result = (Map) kantone.get(row);

            if (result == null) {
                result = new HashMap();
            }

        } else if (code.equals("waehrungen")) {
            if (waehrung == null) {
                readWaehrung();
            }
            // Currency names ignore row and arg2 and cover all years, keyed by language code.
            result = waehrung;
        } else {
            // Other codes load code_de.txt and code_fr.txt into one map keyed by language, cached
            // under the bare code in fileContents.
            result = (Map) fileContents.get(code);
            if (result == null) {
                result = readLocalizedFile(code);
                fileContents.put(code, result);
            }

        }

        return result;
    }

    @SuppressWarnings("unchecked")
	private void readValoren() {
        try {
            // Daten in ArrayList lesen, umso sortieren zu können
            List vDTOs = new ArrayList();
            // The first line is skipped as a header before the loop starts.
            BufferedReader br = getReader(fileValoren);
            br.readLine();
            String cur = br.readLine();
            int line = 0;

            // The post-increment tests the count before raising it, so rows are read while fewer
            // than MAX_INPUT_FILE_LINES have been taken. Any parse error in extractDTO aborts the
            // whole load and leaves valoren null.
            while (cur != null && line++ < MAX_INPUT_FILE_LINES) {
                ValorDTO vDTO = extractDTO(cur);

                vDTOs.add(vDTO);

                cur = br.readLine();
            }
            br.close();

            // Rows are sorted by Bezeichnung ignoring case, and the LinkedHashMap built below
            // keeps that order for callers that list the entries.
            Collections.sort(vDTOs, new Comparator() {
                @Override
				public int compare(Object left, Object right) {
                    return ((ValorDTO) left).getBezeichnung().compareToIgnoreCase(((ValorDTO) right).getBezeichnung());
                }
            });

            valoren = new LinkedHashMap();
            Iterator i = vDTOs.iterator();
            while (i.hasNext()) {
                ValorDTO vDTO = (ValorDTO) i.next();
                boolean anwendbar = vDTO.getAnwendbar();

                // A row that is not applicable is stored as a copy holding only Nummer, Type,
                // Bezeichnung and Waehrungscode. A later applicable row with an already used
                // number is stored as such a copy plus its Steuerwert, replacing the earlier
                // value. For example, with two applicable rows numbered 42 named Alpha and beta,
                // Alpha is stored whole first. beta's reduced copy then replaces it under 42 and
                // keeps Alpha's place in the order.
                if(!anwendbar || valoren.containsKey(vDTO.getNummer())) {
                    vDTO = getValueLessValorDTO(vDTO, anwendbar && valoren.containsKey(vDTO.getNummer()));
                }

                valoren.put(vDTO.getNummer(), vDTO);
            }
        } catch (Exception e) {
            LOG.error("error in reading valoren", e);
        }
    }

    /**
     * Builds a new ValorDTO from the template with only Nummer, Type, Bezeichnung and
     * Waehrungscode copied. Steuerwert is copied only when mehrzeiler is true. Zins, the dates,
     * Ertrag and the flags are not copied.
     */
    private static ValorDTO getValueLessValorDTO(ValorDTO template, boolean mehrzeiler) {

        ValorDTO result = new ValorDTO();

        result.setNummer(template.getNummer());
        result.setType(template.getType());
        result.setBezeichnung(template.getBezeichnung());
        result.setWaehrungscode(template.getWaehrungscode());

        if (mehrzeiler) {
            result.setSteuerwert(template.getSteuerwert());
        }

        return result;
    }

    /**
     * Maps columns by position: Nummer, Type, Bezeichnung, Steuerwert, Zins, Waehrungscode,
     * Emissionsjahr, Rueckzahlung, Termin, Ertrag, then the Sicavb, Anwendbar and VstUnterliegend
     * flags. Columns missing from the end of the line leave their fields unset. Empty columns give
     * null numbers and dates, while a malformed number or date throws to readValoren.
     */
    private ValorDTO extractDTO(String line) throws Exception {
        ValorDTO result = new ValorDTO();
        String[] props = getStringsBetweenTabs(line);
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
            // These columns are trimmed and unquoted like the others. Boolean.valueOf then yields
            // true only for "true" in any letter case, and anything else yields false.
            result.setSicavb(Boolean.valueOf(asString(props[10])));
        }
        if (props.length > 11) {
            result.setAnwendbar(Boolean.valueOf(asString(props[11])));
        }
        if (props.length > 12) {
            result.setVstUnterliegend(Boolean.valueOf(asString(props[12])));
        }

        return result;
    }

    /**
     * A blank field gives null instead of throwing. Anything else goes to Integer.valueOf, which
     * throws NumberFormatException for non-digit text.
     */
    private Integer asInteger(String prop) {
        Integer result = null;
        String s = formatPropertyString(prop);
        if (s.length() > 0) {
            result = Integer.valueOf(s);
        }
        return result;
    }

    /**
     * Same rule as asInteger, with a blank field giving null and other text parsed by
     * Long.valueOf.
     */
    private Long asLong(String prop) {
        Long result = null;
        String s = formatPropertyString(prop);
        if (s.length() > 0) {
            result = Long.valueOf(s);
        }
        return result;
    }

    /**
     * Blank gives null. Double.valueOf accepts forms like 1.5 or 2e3 but no decimal comma or
     * grouping separators.
     */
    private Double asDouble(String prop) {
        Double result = null;
        String s = formatPropertyString(prop);
        if (s.length() > 0) {
            result = Double.valueOf(s);
        }
        return result;
    }

    /**
     * SimpleDateFormat keeps parse state in the shared instance and is not thread-safe, hence the
     * lock. Parsing is lenient by default, so out-of-range day or month values roll over rather
     * than fail, and text after a valid date is ignored.
     */
    private Date asDate(String prop) throws Exception {
        Date result = null;
        String s = formatPropertyString(prop);
        if (s.length() > 0) {
            synchronized (SDF) {
                result = SDF.parse(s);
            }
        }
        return result;
    }

    /**
     * Values are only trimmed and unquoted, and an empty field gives an empty string rather than
     * null.
     */
    private String asString(String prop) {
        return formatPropertyString(prop);
    }

    /**
     * Trims, strips one pair of enclosing double quotes, then trims again, so a field of a quote,
     * AB, a space and a quote becomes AB. A lone quote character is kept, as is a quote at only
     * one end, and null becomes an empty string.
     */
    private String formatPropertyString(String prop) {
        if (prop == null) {
            return "";
        }
        String s = prop.trim();
        if (s.length() > 1 && s.charAt(0) == '\"' && s.charAt(s.length() - 1) == '\"') {
            s = s.substring(1, s.length() - 1);
        }
        return s.trim();
    }

    /**
     * Splits on the tab character, code 9, keeping empty fields that StringTokenizer would drop. A
     * line of a, two tabs and b gives a, an empty string and b, and a trailing tab gives a
     * trailing empty string. The array therefore has one more element than the line has tabs.
     */
    private String[] getStringsBetweenTabs(String line) {
        List result = new ArrayList();
        int begin = 0;
        int end = line.indexOf(9);
        while (end >= 0) {
            result.add(line.substring(begin, end));
            end++;
            begin = end;
            end = line.indexOf(9, begin);
        }
        result.add(line.substring(begin));
        return (String[]) result.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
	private void readTarife() {
        try {
            // Tariffs are read from the first line on, with no header or comment skipping.
            // StringTokenizer merges adjacent tabs, so every line needs all six values present in
            // order.
            Map tarifeProJahr = new HashMap();
            BufferedReader in = getReader(fileTarife);
            String line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long steuerjahr = Long.valueOf(tokenizer.nextToken());
                String code_steuerart = tokenizer.nextToken().trim();
                String code_tarif = tokenizer.nextToken().trim();
                long steuerbares_einkommen = Long.parseLong(tokenizer.nextToken());
                double einfache_steuer = Double.parseDouble(tokenizer.nextToken());
                double zuschlag = Double.parseDouble(tokenizer.nextToken());
                SteuertarifDTO.SteuertarifKeyDTO keyDTO = new SteuertarifDTO.SteuertarifKeyDTO(code_steuerart, code_tarif);
                SteuertarifDTO tarifDTO = new SteuertarifDTO(steuerbares_einkommen, einfache_steuer, zuschlag);
                // Rows land in the same list only when their key objects are equal by equals and
                // hashCode, and each list keeps file order.
                Map j = (Map) tarifeProJahr.get(steuerjahr);
                if (j == null) {
                    j = new LinkedHashMap();

                }
                List l = (List) j.get(keyDTO);
                if (l == null) {
                    l = new ArrayList();
                    j.put(keyDTO, l);
                }
                l.add(tarifDTO);
                tarifeProJahr.put(steuerjahr, j);

                line = in.readLine();
            }

            // The year map is published only after the whole file parsed, so a bad line leaves
            // tarife null.
            tarife = tarifeProJahr;

            in.close();
        } catch (Exception e) {
            LOG.error("error in reading tarife", e);
        }
    }

    @SuppressWarnings("unchecked")
    private void readKantonssteuerrabatt() {
        try {
            // Tranchen in ArrayList lesen, um sie unabhängig vom File-Format sortieren zu können
            List rabattList = new LinkedList();

            BufferedReader in = getReader(fileKantonssteuerrabatt);
            String line = in.readLine();
            while (line != null) {
                // Lines starting with # are treated as comments and skipped.
                if (!line.startsWith("#")) {
                    // Empty fields are kept, so column positions stay fixed. A line with fewer
                    // than three fields throws and aborts the whole load.
                    String[] props = getStringsBetweenTabs(line);
                    String sStartTranche = props[0];
                    String sEndTranche = props[1];
                    String sRabatt = props[2];

                    Double startTranche = null;
                    if (sStartTranche != null && sStartTranche.trim().length() > 0) {
                        // Double.valueOf ignores surrounding whitespace, so only the emptiness
                        // test needs trim, and blank fields become null.
                        startTranche = Double.valueOf(sStartTranche);
                    }
                    Double endTranche = null;
                    if (sEndTranche != null && sEndTranche.trim().length() > 0) {
                        endTranche = Double.valueOf(sEndTranche);
                    }
                    Double rabatt = null;
                    if (sRabatt != null && sRabatt.trim().length() > 0) {
                        rabatt = Double.valueOf(sRabatt);
                    }

                    KantonssteuerRabattDTO dto = new KantonssteuerRabattDTO(startTranche, endTranche, rabatt);
                    rabattList.add(dto);
                }
                line = in.readLine();
            }

            // Sorting by start value orders the bands regardless of file order. With two or more
            // rows, a row whose start field was empty makes compareTo throw and aborts the load.
            Collections.sort(rabattList, new Comparator() {
                @Override
				public int compare(Object left, Object right) {
                    Double startTrancheLeft = ((KantonssteuerRabattDTO) left).getStartTranche();
                    Double startTrancheRight = ((KantonssteuerRabattDTO) right).getStartTranche();
                    return startTrancheLeft.compareTo(startTrancheRight);
                }
            });

            // Keyed by start value in ascending order. A later band with the same start replaces
            // the earlier one but keeps its place.
            kantonssteuerrabatt = new LinkedHashMap();
            Iterator iterator = rabattList.iterator();

            while (iterator.hasNext()) {
                KantonssteuerRabattDTO dto = (KantonssteuerRabattDTO) iterator.next();
                kantonssteuerrabatt.put(dto.getStartTranche(), dto);
            }

            in.close();
        } catch (Exception e) {
            LOG.error("error in reading kantonssteuerrabatt", e);
        }
    }

    @SuppressWarnings("unchecked")
	private void readKantone() {
        try {
            // Nested as tax year, then language code, then short name to option item. The German
            // and French files fill the same year maps, each under its own language key.
            Map result = new HashMap();
            BufferedReader in = getReader(fileKantoneDe);
            String line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                // Columns are tax year, numeric key, short name and full name. The numeric key is
                // passed to OptionItemDTO as the second argument in string form.
                Long steuerjahr = Long.valueOf(tokenizer.nextToken());
                Long key = Long.valueOf(tokenizer.nextToken());
                String kurzBezeichnung = tokenizer.nextToken();
                String bezeichnung = tokenizer.nextToken();
                OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key.toString(), bezeichnung, false);

                Map mapProJahr = (Map) result.get(steuerjahr);
                if (mapProJahr == null) {
                    mapProJahr = new HashMap();
                    result.put(steuerjahr, mapProJahr);
                }
                Map mapProSprache = (Map) mapProJahr.get("de");
                if (mapProSprache == null) {
                    mapProSprache = new LinkedHashMap();
                    mapProJahr.put("de", mapProSprache);
                }
                // A repeated short name within one year and language replaces the earlier item but
                // keeps its original position.
                mapProSprache.put(kurzBezeichnung, optionItemDTO);

                line = in.readLine();
            }
            in.close();

            in = getReader(fileKantoneFr);
            line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long steuerjahr = Long.valueOf(tokenizer.nextToken());
                Long key = Long.valueOf(tokenizer.nextToken());
                String kurzBezeichnung = tokenizer.nextToken();
                String bezeichnung = tokenizer.nextToken();
                OptionItemDTO optionItemDTO = new OptionItemDTO(kurzBezeichnung, key.toString(), bezeichnung, false);

                Map mapProJahr = (Map) result.get(steuerjahr);
                if (mapProJahr == null) {
                    mapProJahr = new HashMap();
                    result.put(steuerjahr, mapProJahr);
                }
                Map mapProSprache = (Map) mapProJahr.get("fr");
                if (mapProSprache == null) {
                    mapProSprache = new LinkedHashMap();
                    mapProJahr.put("fr", mapProSprache);
                }
                mapProSprache.put(kurzBezeichnung, optionItemDTO);

                line = in.readLine();
            }
            in.close();

            kantone = result;
        } catch (Exception e) {
            LOG.error("error in reading kantone", e);
        }
    }

    @SuppressWarnings("unchecked")
	private void readWaehrung() {
        try {
            // Die Kurse werden gleich beim lesen der Tabelle gespeichert. Einfacher, als in einem
            // separaten Table.
            Map result = new HashMap();
            Map kurse = new HashMap();
            BufferedReader in = getReader(fileWaehrungenDe);
            String line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long key = Long.valueOf(tokenizer.nextToken());
                String bezeichnung = tokenizer.nextToken();
                Long einheit = Long.valueOf(tokenizer.nextToken());
                // The rate column is optional, so a currency without one is kept with a null rate
                // in waehrungsKurs.
                Double kurs = null;
                if (tokenizer.hasMoreTokens()) {
                    kurs = Double.valueOf(tokenizer.nextToken());
                }

                // The unit column must be a whole number for Long.valueOf and is passed as the
                // second OptionItemDTO argument in string form.
                OptionItemDTO optionItemDTO = new OptionItemDTO(key, einheit.toString(), bezeichnung, false);
                Map mapProSprache = (Map) result.get("de");
                if (mapProSprache == null) {
                    mapProSprache = new LinkedHashMap();
                    result.put("de", mapProSprache);
                }
                mapProSprache.put(key.toString(), optionItemDTO);
                kurse.put(key.toString(), kurs);
                line = in.readLine();
            }
            in.close();

            in = getReader(fileWaehrungenFr);
            line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long key = Long.valueOf(tokenizer.nextToken());
                String bezeichnung = tokenizer.nextToken();
                Long kurs = Long.valueOf(tokenizer.nextToken());
                OptionItemDTO optionItemDTO = new OptionItemDTO(key, kurs.toString(), bezeichnung, false);
                Map mapProSprache = (Map) result.get("fr");
                if (mapProSprache == null) {
                    mapProSprache = new LinkedHashMap();
                    result.put("fr", mapProSprache);
                }
                mapProSprache.put(key.toString(), optionItemDTO);
                line = in.readLine();
            }
            in.close();

            // Both fields are set together after both files parse, so get and getLocalized see
            // either both tables or neither.
            waehrung = result;
            waehrungsKurs = kurse;
        } catch (Exception e) {
            LOG.error("error in reading waehrungen", e);
        }
    }

    @SuppressWarnings("unchecked")
	private void readGemeinden() {
        try {
            // Builds three tables in one pass: year to commune number string to option item, year
            // to canton sign to commune items, and year to Long commune number to SteuersatzDTO.
            // The same option item object sits in the first two tables.
            Map gdeProJahr = new HashMap();
            Map gdeProKtProJahr = new HashMap();
            Map stSatzProJahr = new HashMap();
            BufferedReader in = getReader(fileGemeinden);
            String line = in.readLine();
            while (line != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                Long steuerjahr = Long.valueOf(tokenizer.nextToken());
                Long gemeinde_nr = Long.valueOf(tokenizer.nextToken());
                String kanton_zeichen = tokenizer.nextToken();
                String bezeichnung = tokenizer.nextToken();
                // Columns are year, commune number, canton sign and name, followed by the six rate
                // columns read below. Adjacent tabs merge, so no column may be empty.
                OptionItemDTO optionItemDTO = new OptionItemDTO(gemeinde_nr, null, bezeichnung, false);
                Map j = (Map) gdeProJahr.get(steuerjahr);
                if (j == null) {
                    j = new LinkedHashMap();
                    gdeProJahr.put(steuerjahr, j);
                }
                j.put(gemeinde_nr.toString(), optionItemDTO);
                j = (Map) gdeProKtProJahr.get(steuerjahr);

                if (j == null) {
                    j = new HashMap();
                    gdeProKtProJahr.put(steuerjahr, j);
                }
                Map k = (Map) j.get(kanton_zeichen);

                if (k == null) {
                    k = new LinkedHashMap();
                    j.put(kanton_zeichen, k);
                }
                k.put(gemeinde_nr.toString(), optionItemDTO);
                // The rates are parsed after the item was already put into the local maps. Those
                // maps are published only at the end, so a bad rate still discards the whole file.
                double gemeinde = Double.parseDouble(tokenizer.nextToken());
                double kanton = Double.parseDouble(tokenizer.nextToken());
                double liegenschaft = Double.parseDouble(tokenizer.nextToken());
                double konfession_k = Double.parseDouble(tokenizer.nextToken());
                double konfession_r = Double.parseDouble(tokenizer.nextToken());
                double konfession_ck = Double.parseDouble(tokenizer.nextToken());
                j = (Map) stSatzProJahr.get(steuerjahr);
                if (j == null) {
                    j = new HashMap();
                    stSatzProJahr.put(steuerjahr, j);
                }
                j.put(gemeinde_nr, new SteuersatzDTO(gemeinde, kanton, liegenschaft, konfession_k, konfession_r, konfession_ck));
                line = in.readLine();
            }

            gemeinden = gdeProJahr;
            gemeindenProKanton = gdeProKtProJahr;
            steuersatz = stSatzProJahr;
            in.close();
        } catch (Exception e) {
            LOG.error("error in reading gemeinden", e);
        }
    }

    /**
     * Reads key and text pairs into an insertion-ordered map of plain strings, skipping lines that
     * start with #. Columns after the second are ignored. A blank line or one with a single field
     * makes nextToken throw and aborts the load.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Bei CD kein Problem, da nie mehrere Threads", value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    @SuppressWarnings("unchecked")
	private void readConstants() {
        try {
            Map myMap = new LinkedHashMap();
            BufferedReader in = getReader(fileConstants);
            String line = in.readLine();
            while (line != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String bezeichnung = tokenizer.nextToken();
                    myMap.put(key, bezeichnung);
                }
                line = in.readLine();

            }
            constants = myMap;
            in.close();
        } catch (Exception e) {
            LOG.error("error in reading constants", e);
        }
    }

    @SuppressWarnings("unchecked")
	private Map readFile(String code) {
        // result exists before the try, so a read failure returns the rows parsed so far, possibly
        // none, and get caches that map.
        Map result = new LinkedHashMap();
        try {
            BufferedReader in = getReader(fileDir + code + ".txt");
            String line = in.readLine();
            while (line != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();
                    result.put(key, new OptionItemDTO(key, null, value, false));
                }
                line = in.readLine();
            }
            in.close();
        } catch (Exception e) {
            LOG.error("error in reading file " + code, e);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
	private Map readLocalizedFile(String code) {
        // Each language map is put into result after every line, so it appears only if its file
        // has at least one line. A failure in the French file still returns the German map.
        Map result = new HashMap();
        try {
            BufferedReader in = getReader(fileDir + code + "_de.txt");
            String line = in.readLine();
            Map properties = new LinkedHashMap();

            while (line != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();
                    properties.put(key, new OptionItemDTO(key, null, value, false));
                }
                line = in.readLine();
                result.put("de", properties);
            }
            // A new map for the French lines, so the German map already stored under de stays as
            // it was.
            properties = new LinkedHashMap();
            in.close();

            in = getReader(fileDir + code + "_fr.txt");
            line = in.readLine();
            while (line != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
                    String key = tokenizer.nextToken();
                    String value = tokenizer.nextToken();
                    properties.put(key, new OptionItemDTO(key, null, value, false));
                }
                line = in.readLine();
                result.put("fr", properties);
            }
            in.close();
        } catch (Exception e) {
            LOG.error("error in reading localized file " + code, e);
        }

        return result;
    }

    /**
     * Opens the file relative to the working directory and decodes it as UTF-8. Being protected,
     * it can be overridden by a subclass to read from another source.
     */
    protected BufferedReader getReader(String fileName) throws IOException {
        InputStream fis = new BufferedInputStream(new FileInputStream(fileName));
        InputStreamReader isr = new InputStreamReader(fis, ENCODING);
        return new BufferedReader(isr);
    }

    /**
     * Delegates to Messages.getStringWithoutTranslation with the same locale and key.
     */
    @Override
	public String translate(Locale locale, String key) {
        return Messages.getStringWithoutTranslation(locale, key);
    }

}
