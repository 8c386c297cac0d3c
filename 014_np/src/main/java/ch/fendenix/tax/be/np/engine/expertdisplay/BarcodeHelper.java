/*
 * Builds the text content of a barcode from computed form values. On its first call, generate
 * loads a static model from the classpath file /resources/barcode.txt; for each document id it
 * lists which cells (ziffer;zelle) to emit, with their type and option. Output is a header line
 * for the interface, a header line for the taxpayer, and then one block per form line for each
 * document id from a fixed list that is present in the result. A block's opening line is written
 * only when its first cell is output, and that bookkeeping lives in static flags, hence the
 * synchronized generate. Fields are ';'-separated and every line ends with CRLF.
 */
package ch.fendenix.tax.be.np.engine.expertdisplay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Diese Klasse bietet eine statische Funktion an um den Barcode Inhalt aus den Formulardaten zu erstellen.
 */
class BarcodeHelper {

	private static final String EINGANGSMEDIUM_CD       = "3";                    // CD
	private static final String EINGANGSMEDIUM_OFFLINE  = "J";                    // Offline

	/**
	 * SimpleDateFormat is not thread-safe, so both uses synchronize on this instance. It renders
	 * dates as eight digits, year, month and day.
	 */
	private static SimpleDateFormat sdf_render = new SimpleDateFormat("yyyyMMdd");
	private static final String NUM                    = "N";                      // Cell type numeric
	private static final String STR                    = "A";                      // Cell type alphanumeric
	private static final String DATE                   = "D";                      // Cell type date
	private static final String VALUE                  = "W";                      // Cell type single value

	private static final String SCHNITTSTELLE_PRAEFIX  = "1;1;";

	private static final String BEGIN_HEADER_SCHNITTSTELLE = "<VB>" + SCHNITTSTELLE_PRAEFIX; // <VB>1;1;
	private static final String END_HEADER_SCHNITTSTELLE   = "<VE>";              // <VE>

	private static final String BEGIN_HEADER_PFLICHTIGER = "<HB>";                // <HB>
	private static final String END_HEADER_PFLICHTIGER   = "<HE>";                // <HE>

	private static final String BEGIN_HEADER_FORMULAR = "<FB>";                   // <FB>
	private static final String END_HEADER_FORMULAR   = "<FD>";                   // <FD>
	private static final String END_FORMULAR          = "<FE>";                   // <FE>

	private static final String BEGIN_HEADER_DATA      = "<WB>";                  // <WB>
	private static final String END_HEADER_DATA        = "<WE>";                  // <WE>

	private static final String SEPARATOR                = ";";                   // Trennzeichen
	private static final String CR                       = "\r\n";                // Carriage Return

	private static final String LN_AE_DOCUMENT         = "1";                     // Zeile 1

	/**
	 * Static state shared by all calls; generate is synchronized so concurrent calls do not
	 * interfere with the form begin/end bookkeeping.
	 */
	private static boolean isFormularExistant = false;
	private static boolean formularBeginDone  = false;

	/**
	 * Filled lazily by generate on first use and kept for the life of the class, so later changes
	 * to barcode.txt are not picked up.
	 */
	private static Map<String, List<BarcodeModelItem>> barcodeModel = null;

	/**
	 * Privater Konstruktor, es gibt nichts zu instantiieren.
	 */
	private BarcodeHelper() {
		// privater Konstruktor, es gibt nichts zu instantiieren.
	}

	/**
	 * Erzeugt das Model, welches beschreibt welcher ExpertData-Wert in welcher Zeile Zelle landet.
	 * Generiert wird aus der Datei barcode.txt
	 */
	private static Map<String, List<BarcodeModelItem>> generateModel() throws IOException {

		// This local shadows the static field; generate stores the returned map into the static
		// one.
		Map<String, List<BarcodeModelItem>> barcodeModel = null;
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = BarcodeHelper.class.getResourceAsStream("/resources/barcode.txt");
			reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();
			barcodeModel = new HashMap<>();
			while (line != null) {
				// Ignore comments
				if (!line.startsWith("#")) {
					// The line format is dokument;ziffer;zelle;typ, optionally followed by one
					// more field. For "0001;100;1;A;20", document 0001 gets cell 100;1 as
					// alphanumeric text cut to 20 characters. Every non-comment line, including a
					// blank one, needs at least four fields or nextToken throws
					// NoSuchElementException.
					StringTokenizer tokenizer = new StringTokenizer(line, ";");
					String dokument = tokenizer.nextToken();
					String ziffer = tokenizer.nextToken();
					String zelle = tokenizer.nextToken();
					String typ = tokenizer.nextToken();

					// Typ des Wertes bestimmen
					int length = 0;
					boolean printIfZero = true;
					if (typ.equals(STR)) {
						// Type A only: a missing length stays 0, which renderValue treats as no
						// truncation.
						length = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
					} else if (typ.equals(NUM) || typ.equals(VALUE)) {
						// Types N and W only: Boolean.valueOf yields true only for "true" in any
						// letter case, so any other text disables zero output. If the option is
						// missing, zeros are printed. D and A items always keep printIfZero true.
						printIfZero = tokenizer.hasMoreTokens() ? Boolean.valueOf(tokenizer.nextToken()).booleanValue() : true;
					}
					// Model aufbauen
					if (!barcodeModel.containsKey(dokument)) {
						// Items are appended in file order, which later sets the order of the data
						// lines within a form.
						barcodeModel.put(dokument, new ArrayList<>());
					}
					List<BarcodeModelItem> zifferzellen = barcodeModel.get(dokument);
					// Ziffer anhaengen
					zifferzellen.add(new BarcodeModelItem(ziffer, zelle, typ, printIfZero, length));
					line = reader.readLine();
				} else {
					line = reader.readLine();
				}
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
		}
		return barcodeModel;
	}

	/**
	 * Generiert anhand der mitgegebenen Formulardaten den Barcode.
	 */
	public static synchronized String generate(
		Map<String, Map<String, Map<String, Map<String, Object>>>> result,
		String steuerjahr,
		String zpv,
		String ahv,
		String name,
		String adresse,
		String plz,
		String ort,
		boolean isEingangsmediumOffline)
	throws IOException {
		// Model aufbauen, welches die Zuordnung ExpertData - Zelle/Ziffer beschreibt
		if (barcodeModel == null) {
			// The model is built at most once, inside this synchronized method.
			barcodeModel = generateModel();
		}
		// Barcodeausgabe bauen
		StringBuffer buf = new StringBuffer();
		// Kopfdaten fuer die Schnittstelle der Formulargenerierung
		buf.append(generateKopfdatenSchnittstelle(steuerjahr, isEingangsmediumOffline));
		// Kopfdaten fuer den Steuerpflichtigen
		buf.append(generateKopfdatenSteuerpflichtiger(zpv, ahv, name, "", "", adresse, plz, ort));
		// Ausgabe generieren
		// Formular wenn dazu Daten existieren
		if (result.containsKey("0001")) {
			// Forms are written in this fixed order, so 0029 (Formular 3.1) follows 0003. Ids in
			// the result that are not listed here are ignored. A listed id present in the result
			// must also exist in barcode.txt, otherwise the model list is null and
			// generateLnDocument throws NullPointerException.
			buf.append(
				generateFormular(
					"0001",
					"Formular 1",
					result.get("0001"),
					barcodeModel.get("0001")));
		}
		if (result.containsKey("0002")) {
			buf.append(
				generateFormular(
					"0002",
					"Formular 2",
					result.get("0002"),
					barcodeModel.get("0002")));
		}
		if (result.containsKey("0003")) {
			buf.append(
				generateFormular(
					"0003",
					"Formular 3",
					result.get("0003"),
					barcodeModel.get("0003")));
		}
		if (result.containsKey("0029")) {
			buf.append(
				generateFormular(
					"0029",
					"Formular 3.1",
					result.get("0029"),
					barcodeModel.get("0029")));
		}
		if (result.containsKey("0004")) {
			buf.append(
				generateFormular(
					"0004",
					"Formular 4",
					result.get("0004"),
					barcodeModel.get("0004")));
		}
		if (result.containsKey("0005")) {
			buf.append(
				generateFormular(
					"0005",
					"Formular 5",
					result.get("0005"),
					barcodeModel.get("0005")));
		}
		if (result.containsKey("0006")) {
			buf.append(
				generateFormular(
					"0006",
					"Formular 6",
					result.get("0006"),
					barcodeModel.get("0006")));
		}
		if (result.containsKey("0007")) {
			buf.append(
				generateFormular(
					"0007",
					"Formular 7",
					result.get("0007"),
					barcodeModel.get("0007")));
		}
		if (result.containsKey("0008")) {
			buf.append(
				generateFormular(
					"0008",
					"Formular 8",
					result.get("0008"),
					barcodeModel.get("0008")));
		}
		if (result.containsKey("0011")) {
			buf.append(
				generateFormular(
					"0011",
					"Formular 11",
					result.get("0011"),
					barcodeModel.get("0011")));
		}
		if (result.containsKey("0012")) {
			buf.append(
				generateFormular(
					"0012",
					"Formular 12",
					result.get("0012"),
					barcodeModel.get("0012")));
		}
		if (result.containsKey("0505")) {
			buf.append(
				generateFormular(
					"0505",
					"Formular 505",
					result.get("0505"),
					barcodeModel.get("0505")));
		}
		if (result.containsKey("0515")) {
			buf.append(
				generateFormular(
					"0515",
					"Formular 515",
					result.get("0515"),
					barcodeModel.get("0515")));
		}
		if (result.containsKey("5498")) {
			buf.append(
				generateFormular(
					"5498",
					"Meinungsumfrage",
					result.get("5498"),
					barcodeModel.get("5498")));
		}
		return buf.toString();
	}

	/**
	 * @param mapDocument enthaelt die Daten fuer das gesamte Dokument
	 */
	private static String generateFormular(
		String formularid,
		String formularname,
		Map<String, Map<String, Map<String, Object>>> mapDocument,
		List<BarcodeModelItem> barcodeModel) {
		StringBuffer buf = new StringBuffer();
		// Fuer alle Zeilen ein eigenes Fomular
		for (String lnDocument : mapDocument.keySet()) {
			Map<String, Map<String, Object>> mapLnDocument = mapDocument.get(lnDocument);
			buf.append(generateLnDocument(formularid, formularname, lnDocument, mapLnDocument, barcodeModel));
		}
		return buf.toString();
	}

	/**
	 * @param lndocument Zeile
	 * @param mapLnDocument enthaelt die Daten fuer ein Dokument einer Zeile
	 */
	private static String generateLnDocument(
		String formularid,
		String formularname,
		String lndocument,
		Map<String, Map<String, Object>> mapLnDocument,
		List<BarcodeModelItem> barcodeModel) {

		// Reset per form line, so a block closed earlier does not affect this one.
		isFormularExistant = false;

		StringBuffer buf = new StringBuffer();

		// Zeilen nach Ziffer/Zelle durchgehen
		for (BarcodeModelItem barcodeModelItem : barcodeModel) {
			// Data keys are "ziffer;zelle", for example "100;1". The inner map is keyed by the row
			// within that cell, and each entry yields one data line.
			Map<String, Object> lnZelleValues = mapLnDocument.get(barcodeModelItem.ziffer + ";" + barcodeModelItem.zelle);
			if (lnZelleValues != null && lnZelleValues.size() > 0) {
				// Objekte in der Zelle durchgehen
				for (String lnZelle : lnZelleValues.keySet()) {
					Object value = lnZelleValues.get(lnZelle);
					// Nullen oder nicht ?
					if (value instanceof Number) {
						// intValue truncates, so a Double 0.4 also counts as zero and is
						// suppressed when printIfZero is false.
						if (((Number) value).intValue() == 0 && !barcodeModelItem.printIfZero) {
							// does not print this cell
							continue;
						}
					}

					// Formularbeginn nur einmal und erst wenn eine Zelle ausgegeben wird
					if (formularBeginDone == false) {
						// Because the opening line is written lazily, a form line whose cells are
						// all absent or suppressed produces no output at all.
						buf.append(generateFormularBegin(formularid, formularname, lndocument));
						formularBeginDone = true;
						isFormularExistant = true;
					}
					// Ziffer/Zelle anhaengen
					buf.append(
						generateFormularData(
							barcodeModelItem.ziffer,
							barcodeModelItem.zelle,
							lnZelle,
							barcodeModelItem.typ,
							value,
							barcodeModelItem.length));
				}
			}
		}
		// Formular Ende wenn Formular existiert
		if (isFormularExistant == true) {
			buf.append(generateFormularEnd());
			// beim naechste Formular wieder auf false sonst kommt formular Generierung durcheinander
			isFormularExistant = false;
			formularBeginDone = false;
		}
		return buf.toString();
	}

	/**
	 * For form 0001 and form line "1" this yields "<FB>0001;1;1;Formular 1;<FD>" plus CRLF. The
	 * third field is always the constant "1".
	 */
	private static String generateFormularBegin(String formularid, String formularname, String lndocument) {
		StringBuffer buf = new StringBuffer();
		buf.append(BEGIN_HEADER_FORMULAR);
		buf.append(formularid);
		buf.append(SEPARATOR);
		buf.append(lndocument);
		buf.append(SEPARATOR);
		buf.append(LN_AE_DOCUMENT);
		buf.append(SEPARATOR);
		buf.append(formularname);
		buf.append(SEPARATOR);
		buf.append(END_HEADER_FORMULAR);
		buf.append(CR);
		return buf.toString();
	}

	private static String generateFormularEnd() {
		StringBuffer buf = new StringBuffer();
		buf.append(END_FORMULAR);
		buf.append(CR);
		return buf.toString();
	}

	private static String generateFormularData(String ziffer, String zelle, String lnZelle, String type, Object value, int maxLength) {
		StringBuffer buf = new StringBuffer();
		// A null value writes nothing here, but the caller has already emitted the form's opening
		// line for it if it was the first cell.
		if (value != null) {
			buf.append(BEGIN_HEADER_DATA);
			buf.append(ziffer);
			buf.append(SEPARATOR);
			buf.append(zelle);
			buf.append(SEPARATOR);
			buf.append(lnZelle);
			buf.append(SEPARATOR);
			buf.append(type);
			buf.append(SEPARATOR);
			buf.append(renderValue(value, type, maxLength));
			buf.append(SEPARATOR);
			buf.append(END_HEADER_DATA);
			buf.append(CR);
		}
		return buf.toString();
	}

	private static String generateKopfdatenSchnittstelle(String steuerjahr, boolean isEingangsmediumOffline) {
		StringBuffer buf = new StringBuffer();
		// Yields, for example, "<VB>1;1;" + today's date + ";J;;BE;1;" + steuerjahr +
		// ";USR;A;<VE>" when offline, or with "3" in place of "J" otherwise. The double separator
		// leaves one field empty.
		buf.append(BEGIN_HEADER_SCHNITTSTELLE);
		synchronized (sdf_render) {
			buf.append(sdf_render.format(new Date()));
		}
		buf.append(SEPARATOR);
		// Offline oder CD
		if (isEingangsmediumOffline) {
			buf.append(EINGANGSMEDIUM_OFFLINE);
		} else {
			buf.append(EINGANGSMEDIUM_CD);
		}
		buf.append(SEPARATOR);
		buf.append(SEPARATOR);
		// Kanton, 1, Steuerperiode
		buf.append("BE;1;");
		buf.append(steuerjahr);
		buf.append(";USR;A;");
		buf.append(END_HEADER_SCHNITTSTELLE);
		buf.append(CR);
		return buf.toString();
	}

	private static String generateKopfdatenSteuerpflichtiger(String zpv,
		String ahv, String name, String vorname, String geburtsdatum,
		String adresse, String plz, String ort) {
		// generate passes empty strings for vorname and geburtsdatum, so those two fields are
		// always empty. A null argument would be appended as the text "null".
		StringBuffer buf = new StringBuffer();
		buf.append(BEGIN_HEADER_PFLICHTIGER);
		buf.append(zpv);
		buf.append(SEPARATOR);
		buf.append(ahv);
		buf.append(SEPARATOR);
		buf.append(name);
		buf.append(SEPARATOR);
		buf.append(vorname);
		buf.append(SEPARATOR);
		buf.append(geburtsdatum);
		buf.append(SEPARATOR);
		buf.append(adresse);
		buf.append(SEPARATOR);
		buf.append(plz);
		buf.append(SEPARATOR);
		buf.append(ort);
		buf.append(SEPARATOR);
		buf.append(END_HEADER_PFLICHTIGER);
		buf.append(CR);
		return buf.toString();
	}

	private static String renderValue(Object value, String type, int maxLength) {
		// Type D needs a Date or Number value, which SimpleDateFormat.format accepts; any other
		// object throws IllegalArgumentException.
		if (DATE.equals(type)) {
			synchronized (sdf_render) {
				return sdf_render.format(value);
			}
		} else if (STR.equals(type) && maxLength > 0) {
			// For example, "Bernstrasse" with maximum length 4 becomes "Bern".
			String str = value.toString();
			if (str.length() > maxLength) {
				str = str.substring(0, maxLength);
			}
			return str;
		} else if (VALUE.equals(type)) {
			if (value instanceof Number) {
				// Numbers of type W get exactly two decimals, e.g. 1234.5 becomes 1234.50, using
				// the default locale's symbols. N values and all other types use toString
				// unchanged.
				DecimalFormat df = new DecimalFormat("0.00");
				return df.format(value);
			}
			return value.toString();
		} else {
			return value.toString();
		}
	}

	// Gespeicherte Modeldaten
	private static class BarcodeModelItem {

		/**
		 * One parsed line of barcode.txt. typ is one of the single-letter cell codes above, and
		 * length is only set for type A.
		 */
		String  ziffer;
		String  zelle;
		String  typ;
		boolean printIfZero;
		int     length;

		public BarcodeModelItem(String ziffer, String zelle, String typ, boolean printZero, int length) {
			this.ziffer = ziffer;
			this.zelle = zelle;
			this.typ = typ;
			this.printIfZero = printZero;
			this.length = length;
		}
	}
}
