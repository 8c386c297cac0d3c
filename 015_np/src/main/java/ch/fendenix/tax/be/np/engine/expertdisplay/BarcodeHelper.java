/*
 * Turns a nested map of form values into tag-delimited text made of CRLF-terminated lines: one
 * interface header, one taxpayer header, then for each form instance a form header, its data lines
 * and an end tag. Which cells are written, in what order, with which type letter, length cap and
 * zero suppression comes from a model read once from the classpath resource /resources/barcode.txt
 * into a static map keyed by form id. generate loads that model on its first call and then walks
 * its fixed list of form ids through generateFormular, generateLnDocument, generateFormularData
 * and renderValue. The static flags isFormularExistant and formularBeginDone pass state between
 * those calls, so every entry goes through the synchronized generate.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Diese Klasse generiert den Barcode
 */
@SuppressWarnings("unchecked")
class BarcodeHelper {

	public static final String EINGANGSMEDIUM_CD = "3";

	/**
	 * Input-medium letter written into the interface header.
	 */
	public static final String EINGANGSMEDIUM_OFFLINE = "J";

	/**
	 * Shared yyyyMMdd formatter for the header date and for D-type values; SimpleDateFormat is not
	 * thread-safe, so each use synchronizes on this instance.
	 */
	private static SimpleDateFormat sdf_render = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Type letters N, A, D and W are read from the fourth field of each barcode.txt line and are
	 * also copied verbatim into every data line.
	 */
	private static final String NUM = "N";

	private static final String STR = "A";

	private static final String DATE = "D";

	private static final String VALUE = "W";

	private static final String SCHNITTSTELLE_PRAEFIX = "1;1;";

	/**
	 * The interface header line starts with "<VB>1;1;", which is followed directly by the
	 * generation date.
	 */
	private static final String BEGIN_HEADER_SCHNITTSTELLE = "<VB>" + SCHNITTSTELLE_PRAEFIX;

	private static final String END_HEADER_SCHNITTSTELLE = "<VE>";

	private static final String BEGIN_HEADER_PFLICHTIGER = "<HB>";

	private static final String END_HEADER_PFLICHTIGER = "<HE>";

	private static final String BEGIN_HEADER_FORMULAR = "<FB>";

	/**
	 * FD closes the single form header line, while FE on its own line closes the whole form block.
	 */
	private static final String END_HEADER_FORMULAR = "<FD>";

	private static final String END_FORMULAR = "<FE>";

	private static final String BEGIN_HEADER_DATA = "<WB>";

	private static final String END_HEADER_DATA = "<WE>";

	private static final String SEPARATOR = ";";

	private static final String CR = "\r\n";

	private static final String LN_AE_DOCUMENT = "1";

	/**
	 * True once a form header has been written for the current lnDocument; it decides whether FE
	 * is appended at the end.
	 */
	private static boolean isFormularExistant = false;

	/**
	 * Stops a second FB from being written inside the same block; it is reset together with
	 * isFormularExistant after FE.
	 */
	private static boolean formularBeginDone = false;

	/**
	 * Form id mapped to a list of BarcodeModelItem in file order; stays null until the first
	 * successful load.
	 */
	private static Map barcodeModel = null;

	/**
	 * One model line; ziffer and zelle form the "ziffer;zelle" lookup key, length caps A values (0
	 * means no cap), and printIfZero false drops numeric zeros.
	 */
	private static class BarcodeModelItem {

		String ziffer;

		String zelle;

		String typ;

		boolean printIfZero;

		int length;

		public BarcodeModelItem(String ziffer, String zelle, String typ, boolean printIfZero, int length) {
			this.ziffer = ziffer;
			this.zelle = zelle;
			this.typ = typ;
			this.printIfZero = printIfZero;
			this.length = length;
		}

	}

	private BarcodeHelper() {
	}

	/**
	 * StringTokenizer skips empty fields, so each of the four leading fields must be non-empty or
	 * later fields shift; a line with fewer than four tokens throws NoSuchElementException.
	 */
	private static Map generateModel() throws IOException
	{
		Map barcodeModel = null;
		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			is = BarcodeHelper.class.getResourceAsStream("/resources/barcode.txt");
			reader = new BufferedReader(new InputStreamReader(is));
			String line = reader.readLine();

			barcodeModel = new HashMap();
			while (line != null)
			{
				if (!line.startsWith("#"))
				{
					StringTokenizer tokenizer = new StringTokenizer(line, SEPARATOR);
					String dokument = tokenizer.nextToken();
					String ziffer = tokenizer.nextToken();
					String zelle = tokenizer.nextToken();
					String typ = tokenizer.nextToken();
					int length = 0;
					boolean printIfZero = true;
					// The optional fifth token means the length for A and printIfZero for N and W,
					// and is ignored for D. For example "0001;100;1;W;false" adds an item to
					// "0001" with printIfZero false and length 0; Boolean.valueOf yields false for
					// anything but "true".
					if (typ.equals(STR))
						length = tokenizer.hasMoreTokens() ? Integer.parseInt(tokenizer.nextToken()) : 0;
					else if (typ.equals(NUM) || typ.equals(VALUE))
						printIfZero = tokenizer.hasMoreTokens() ? (Boolean.valueOf(tokenizer.nextToken())).booleanValue() : true;

					// Items are appended in file order, and that order becomes the order of data
					// lines within a form.
					if (!barcodeModel.containsKey(dokument))
						barcodeModel.put(dokument, new ArrayList());

					List zifferzellen = (List) barcodeModel.get(dokument);
					zifferzellen.add(new BarcodeModelItem(ziffer, zelle, typ, printIfZero, length));
				}
				line = reader.readLine();
			}

		}
		finally
		{
			if (is != null)
				is.close();
			if (reader != null)
				reader.close();
		}
		return barcodeModel;
	}

	/**
	 * Builds the whole text: the interface header, the taxpayer header, then one block per present
	 * form in the fixed order below. A form without entries in barcode.txt makes
	 * generateLnDocument fail on a null list. The model is loaded lazily into static state; generate
	 * is synchronized, so concurrent calls neither see a half-read model nor mix their form flags.
	 */
	public static synchronized String generate(Map result, String steuerjahr, String zpv, String ahv, String name, String adresse, String plz, String ort) throws IOException {
		// If loading throws, the field stays null and the next call tries again.
		if (barcodeModel == null)
			barcodeModel = generateModel();
		StringBuffer buf = new StringBuffer();

		buf.append(generateKopfdatenSchnittstelle(steuerjahr));
		// The first-name and birth-date fields are always passed as empty strings.
		buf.append(generateKopfdatenSteuerpflichtiger(zpv, ahv, name, "", "", adresse, plz, ort));

		// Output order is fixed by these statements, not by the key order of result; form ids in
		// result that are not listed here are never written.
		if (result.containsKey("0001"))
			buf.append(generateFormular("0001", "Formular 1", (Map) result.get("0001"), (List) barcodeModel.get("0001")));
		if (result.containsKey("0002"))
			buf.append(generateFormular("0002", "Formular 2", (Map) result.get("0002"), (List) barcodeModel.get("0002")));
		if (result.containsKey("0003"))
			buf.append(generateFormular("0003", "Formular 3", (Map) result.get("0003"), (List) barcodeModel.get("0003")));
        // "0029" comes between 0003 and 0004, so blocks follow this sequence rather than numeric
        // id order.
        if (result.containsKey("0029"))
            buf.append(generateFormular("0029", "Formular 3.1", (Map) result.get("0029"), (List) barcodeModel.get("0029")));
		if (result.containsKey("0004"))
			buf.append(generateFormular("0004", "Formular 4", (Map) result.get("0004"), (List) barcodeModel.get("0004")));
		if (result.containsKey("0005"))
			buf.append(generateFormular("0005", "Formular 5", (Map) result.get("0005"), (List) barcodeModel.get("0005")));
		if (result.containsKey("0006"))
			buf.append(generateFormular("0006", "Formular 6", (Map) result.get("0006"), (List) barcodeModel.get("0006")));
		if (result.containsKey("0007"))
			buf.append(generateFormular("0007", "Formular 7", (Map) result.get("0007"), (List) barcodeModel.get("0007")));
		if (result.containsKey("0008"))
			buf.append(generateFormular("0008", "Formular 8", (Map) result.get("0008"), (List) barcodeModel.get("0008")));
		if (result.containsKey("0011"))
			buf.append(generateFormular("0011", "Formular 11", (Map) result.get("0011"), (List) barcodeModel.get("0011")));
		if (result.containsKey("0012"))
			buf.append(generateFormular("0012", "Formular 12", (Map) result.get("0012"), (List) barcodeModel.get("0012")));
		if (result.containsKey("0505"))
			buf.append(generateFormular("0505", "Formular 505", (Map) result.get("0505"), (List) barcodeModel.get("0505")));
		if (result.containsKey("0515"))
			buf.append(generateFormular("0515", "Formular 515", (Map) result.get("0515"), (List) barcodeModel.get("0515")));
		if (result.containsKey("5498"))
			buf.append(generateFormular("5498", "Meinungsumfrage", (Map) result.get("5498"), (List) barcodeModel.get("5498")));

		return buf.toString();
	}

	/**
	 * Writes one block per lnDocument in the key order of mapDocument; with the TreeMap built by
	 * BeBarcodeGenerator, keys sort as strings, so "10" comes before "2".
	 */
	private static String generateFormular(String formularid, String formularname, Map mapDocument, List barcodeModel) {
		StringBuffer buf = new StringBuffer();
		Iterator iter = mapDocument.keySet().iterator();
		while (iter.hasNext()) {
			String lnDocument = (String) iter.next();
			Map mapLnDocument = (Map) mapDocument.get(lnDocument);
			buf.append(generateLnDocument(formularid, formularname, lnDocument, mapLnDocument, barcodeModel));
		}
		return buf.toString();
	}

	/**
	 * The form header is written lazily, just before the first value that is actually emitted. A
	 * lnDocument whose values are all absent or suppressed zeros therefore produces no FB/FE pair
	 * at all. The two flags are static; generate is synchronized so concurrent calls do not
	 * interfere with each other.
	 */
	private static String generateLnDocument(String formularid, String formularname, String lndocument, Map mapLnDocument, List barcodeModel) {
		// Reset so that only a header written during this lnDocument causes an FE.
		isFormularExistant = false;
		StringBuffer buf = new StringBuffer();

		Iterator iterator = barcodeModel.iterator();
		while (iterator.hasNext()) {
			BarcodeModelItem barcodeModelItem = (BarcodeModelItem) iterator.next();
			// Key format must match the "ziffer;zelle" keys built in
			// BeBarcodeGenerator.addToResult.
			Map lnZelleValues = (Map) mapLnDocument.get(barcodeModelItem.ziffer + ";" + barcodeModelItem.zelle);

			// An item without values for this lnDocument writes nothing and does not open the
			// form.
			if ((lnZelleValues == null) || (lnZelleValues.size() <= 0))
				continue;

			Iterator iterator2 = lnZelleValues.keySet().iterator();
			while (iterator2.hasNext()) {
				String lnZelle = (String) iterator2.next();
				Object value = lnZelleValues.get(lnZelle);

				// The zero test uses intValue, so with printIfZero false a value of 0.4 truncates
				// to 0 and is skipped as well.
				if ((value instanceof Number) && (((Number) value).intValue() == 0) && (!barcodeModelItem.printIfZero))
					continue;

				if (!formularBeginDone)
				{
					buf.append(generateFormularBegin(formularid, formularname, lndocument));
					formularBeginDone = true;
					isFormularExistant = true;
				}

				buf.append(generateFormularData(barcodeModelItem.ziffer, barcodeModelItem.zelle, lnZelle, barcodeModelItem.typ, value, barcodeModelItem.length));
			}
		}
		if (isFormularExistant)
		{
			buf.append(generateFormularEnd());
			isFormularExistant = false;
			formularBeginDone = false;
		}
		return buf.toString();
	}

	/**
	 * @param formularid
	 * @param formularname
	 * @param lndocument
	 */
	private static String generateFormularBegin(String formularid, String formularname, String lndocument) {
		// For example, lnDocument "2" gives "<FB>0001;2;1;Formular 1;<FD>" followed by CRLF.
		StringBuffer buf = new StringBuffer();
		buf.append(BEGIN_HEADER_FORMULAR); // <FB>
		buf.append(formularid); // 0001
		buf.append(SEPARATOR); // ;
		buf.append(lndocument);
		buf.append(SEPARATOR); // ;
		buf.append(LN_AE_DOCUMENT); // 1
		buf.append(SEPARATOR); // ;
		buf.append(formularname); // Formular 1
		buf.append(SEPARATOR); // ;
		buf.append(END_HEADER_FORMULAR); // <FD>
		buf.append(CR);
		return buf.toString();
	}

	private static String generateFormularEnd() {
		StringBuffer buf = new StringBuffer();
		buf.append(END_FORMULAR); // <FE>
		buf.append(CR);
		return buf.toString();
	}

	/**
	 * @param ziffer
	 * @param zelle
	 * @param lnZelle
	 * @param type
	 * @param value
	 * @param maxLength
	 */
	private static String generateFormularData(String ziffer, String zelle, String lnZelle, String type, Object value, int maxLength) {
		// A null value returns an empty string, so no data line is written. For example, ziffer
		// 100, zelle 1, lnZelle 2, type W and value 1234.5 give "<WB>100;1;2;W;1234.50;<WE>".
		StringBuffer buf = new StringBuffer();
		if (value != null)
		{
			buf.append(BEGIN_HEADER_DATA); // <WB>
			buf.append(ziffer);
			buf.append(SEPARATOR); // ;
			buf.append(zelle);
			buf.append(SEPARATOR); // ;
			buf.append(lnZelle);
			buf.append(SEPARATOR); // ;
			buf.append(type);
			buf.append(SEPARATOR); // ;
			buf.append(renderValue(value, type, maxLength));
			buf.append(SEPARATOR); // ;
			buf.append(END_HEADER_DATA); // <WE>
			buf.append(CR);
		}
		return buf.toString();
	}

	/**
	 * @param steuerjahr
	 */
	private static String generateKopfdatenSchnittstelle(String steuerjahr) {
		// Produces "<VB>1;1;" followed by today's yyyyMMdd date, then J;BE;1; the tax year, USR;A;
		// and "<VE>". The date is the date of generation, not the tax year.
		StringBuffer buf = new StringBuffer();
		buf.append(BEGIN_HEADER_SCHNITTSTELLE); // <VB>1;1;
		synchronized (sdf_render) {
			buf.append(sdf_render.format(new Date())); // yyyyMMdd
		}
		buf.append(SEPARATOR); // ;
		buf.append(EINGANGSMEDIUM_OFFLINE); // J (offline)
		buf.append(SEPARATOR); // ;
		buf.append("BE"); // BE
		buf.append(SEPARATOR); // ;
		buf.append("1"); // 1
		buf.append(SEPARATOR); // ;
		buf.append(steuerjahr);
		buf.append(SEPARATOR); // ;
		buf.append("USR"); // USR
		buf.append(SEPARATOR); // ;
		buf.append("A"); // A
		buf.append(SEPARATOR); // ;
		buf.append(END_HEADER_SCHNITTSTELLE); // <VE>
		buf.append(CR);
		return buf.toString();
	}

	/**
	 * @param zpv
	 * @param ahv
	 * @param name
	 * @param vorname
	 * @param geburtsdatum
	 * @param adresse
	 * @param plz
	 * @param ort
	 */
	private static String generateKopfdatenSteuerpflichtiger(String zpv, String ahv, String name, String vorname, String geburtsdatum, String adresse, String plz, String ort) {
		// Every field is followed by a separator, so eight values give eight semicolons before
		// "<HE>". A null argument is appended as the text "null".
		StringBuffer buf = new StringBuffer();
		buf.append(BEGIN_HEADER_PFLICHTIGER); // <HB>
		buf.append(zpv);
		buf.append(SEPARATOR); // ;
		buf.append(ahv);
		buf.append(SEPARATOR); // ;
		buf.append(name);
		buf.append(SEPARATOR); // ;
		buf.append(vorname);
		buf.append(SEPARATOR); // ;
		buf.append(geburtsdatum);
		buf.append(SEPARATOR); // ;
		buf.append(adresse);
		buf.append(SEPARATOR); // ;
		buf.append(plz);
		buf.append(SEPARATOR); // ;
		buf.append(ort);
		buf.append(SEPARATOR); // ;
		buf.append(END_HEADER_PFLICHTIGER); // <HE>
		buf.append(CR);
		return buf.toString();
	}

	/**
	 * @param value
	 * @param type
	 * @param maxLength
	 */
	private static String renderValue(Object value, String type, int maxLength) {
		// D values go through SimpleDateFormat.format, which accepts only a Date or Number. An A
		// value with a positive cap is truncated, so "Bahnhofstrasse" with length 5 becomes
		// "Bahnh". All other cases use toString.
		if (DATE.equals(type))
		{
			synchronized (sdf_render) {
				return sdf_render.format(value);
			}
		}
		else if (STR.equals(type) && (maxLength > 0))
		{
			String str = value.toString();
			if (str.length() > maxLength)
				str = str.substring(0, maxLength);
			return str;
		}
		else if (VALUE.equals(type))
		{
			if (value instanceof Number)
			{
				// Rounds to two places using DecimalFormat's default HALF_EVEN mode, and the
				// decimal separator comes from the default locale. For example, 1234.5 becomes
				// "1234.50".
				DecimalFormat df = new DecimalFormat("0.00");
				return df.format(value);
			}
			return value.toString();
		}
		return value.toString();
	}

}
