/*
 * Serializes a BarcodeRoot into an XML string for a 2D barcode, with lines joined by CRLF. The
 * output is an XML declaration, then a doc element holding an ii line (period, generation time,
 * provider, version) and an id line with taxpayer data, then one fh/fd block per document with one
 * dr line per element. The public print2DBarcode creates a fresh structure helper, which the
 * private overloads and printPageEnd share for the rest of that call, so those methods can only
 * run inside it. Documents, sections and nested map entries are written in sorted key order, and
 * every attribute value goes through escapeAttribute.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BarcodeGenf2DPrinter {

    // Strukturhilfe

    private BarcodeStrukturHelper strukturHelper = null;

    public StringBuffer print2DBarcode(long timestamp, BarcodeRoot barcodeData, boolean televersement) {

        // Strukturhilfe

        strukturHelper = new BarcodeStrukturHelper();

        StringBuffer buf = new StringBuffer();

        //header
        buf.append(printDocumentHeader(timestamp, barcodeData, televersement));
        // Keys sort as plain strings, so document key "A#12" comes before "A#2", and "A#..." comes
        // before "A1#..." because '#' sorts below digits and letters.
        final List<String> keySet = sortEntries(barcodeData.getDokumente().keySet());
        for (final String key : keySet) {
            buf.append(print2DBarcode(barcodeData.getDokumente().get(key)));

        }
        //footer
        buf.append(printDokuementFooter());
        return buf;
    }

    /**
     * Writes one document as an fh/fd page. A Map section is expanded recursively and followed by
     * the helper's cleanup table, a BarcodeElement section becomes a single dr line, and sections
     * of any other type are skipped.
     */
    private StringBuffer print2DBarcode(BarcodeDocument el) {
        StringBuffer buf = new StringBuffer();

        // Page
        buf.append(printPageStart(el));

        // Datas
        final List<String> sorted = sortEntries(el.getSections().keySet());
        for (final String key : sorted) {
            Object sec = el.getSections().get(key);
            if (sec instanceof Map) {
                // einstieg
                buf.append(print2DBarcode((HashMap) sec, sorted.size()));
                // Emitted after every map section and once more after the loop, so the page ends
                // with this cleanup even when its last section was a single element.
                buf.append(strukturHelper.getCleanupTable());
            } else if (sec instanceof BarcodeElement) {
                buf.append(print2DBarcode((BarcodeElement) sec));
            }

        }
        // Lösche Tabelle am Ende
        buf.append(strukturHelper.getCleanupTable());
        // Ende der Page
        buf.append(printPageEnd());

        return buf;
    }

    /**
     * Walks one map level in sorted key order and recurses depth-first into nested maps; only
     * elements found inside a map get the helper's structure output before their dr line, which
     * element sections at page level do not.
     */
    private StringBuffer print2DBarcode(Map<String, Object> map, int tableSize) {
        StringBuffer buffer = new StringBuffer();

        final List<String> sorted = sortEntries(map.keySet());
        for (final String element : sorted) {
            final Object object = map.get(element);
            if (object instanceof Map) {
                // einstieg
                buffer.append(print2DBarcode((HashMap) object, sorted.size()));
            } else if (object instanceof BarcodeElement) {
                buffer.append(strukturHelper.getStruktur((BarcodeElement) object));
                buffer.append(print2DBarcode((BarcodeElement) object));
            }
        }

        return buffer;
    }

    /**
     * Builds one line of the form <dr f="…" c="…" v="…"/> plus CRLF from the element's codeF,
     * codeC and value.
     */
    private StringBuffer print2DBarcode(BarcodeElement el) {
        StringBuffer buf = new StringBuffer();
        // Calling equals on the constant means a null formular or code does not throw; it just
        // skips the transformation.
        if ("F".equals(el.getFormular()) && "6".equals(el.getCodeF())) {
            el = transformElementForBarcode(el);
        }

        buf.append("<dr");
        buf.append(' ');

        buf.append("f=");
        buf.append("\"").append(escapeAttribute(el.getCodeF())).append("\"");

        buf.append(' ');
        buf.append("c=");
        buf.append("\"").append(escapeAttribute(el.getCodeC())).append("\"");

        buf.append(' ');
        buf.append("v=");
        buf.append("\"").append(escapeAttribute(el.getValue())).append("\"");

        buf.append("/>");
        buf.append("\r\n");

        return buf;

    }

    /**
     * Ersetzt in der Ziffer-Zelle "6-" durch "2-".
     */
    private BarcodeElement transformElementForBarcode(final BarcodeElement barcodeElement) {

        // The setter is called on the passed element, not on a copy, and that same element is
        // returned; replace swaps every occurrence, so "6-1-6-2" becomes "2-1-2-2".
        String zifferZelle = barcodeElement.getZifferZelle();
        barcodeElement.setZifferZelle(zifferZelle.replace("6-", "2-"));

        return barcodeElement;
    }

    /**
     * Sortiert die Keys der Map.
     *
     */
    private List<String> sortEntries(final Set<String> set) {
        // Copies the keys and sorts them in natural String order, so "10" precedes "2"; an empty
        // set yields an empty list.
        final List<String> sorted = new LinkedList<>();
        for (final String keyEntry : set) {
            sorted.add(keyEntry);
        }
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Liefert den Header des Dokuments.
     *
     */
    private Object printDocumentHeader(long timestamp, BarcodeRoot barcodeData, boolean televersement) {
        StringBuffer buf = new StringBuffer();

        // SimpleDateFormat treats the Long as epoch milliseconds in the JVM default time zone, and
        // no zone or offset appears in the output.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Long.valueOf(timestamp));
        buf.append(startDokuement());

        final String appName = "GeTax";
        if (televersement) {
            String appVersion = "";
            if (barcodeData.appVersion != null) {
                appVersion = barcodeData.appVersion;
            }

            // In the upload case a null app version counts as empty before "-TLV" is added, so
            // with period P the ii version reads "P-V-TLV", or "P--TLV" when the version is null.
            generateBeginFile(buf, barcodeData.anneeTaxation, now, appName, appVersion.concat("-").concat("TLV"));
        } else {
            // Otherwise the application.cd flag picks the provider: GeTax when true, DeL when
            // false; the app version is passed unchanged, so a null version prints as "null".
            if (ApplicationConfig.getInstance().getBooleanEntry("application.cd")) {
                generateBeginFile(buf, barcodeData.anneeTaxation, now, appName, barcodeData.appVersion);
            } else {
                generateBeginFile(buf, barcodeData.anneeTaxation, now, "DeL", barcodeData.appVersion);
            }
        }

        final String idVal = barcodeData.idDecla;

        generateTaxInformation(buf, barcodeData.firstName, barcodeData.lastName, barcodeData.adress, barcodeData.zip,
            barcodeData.city, barcodeData.noContribuable, idVal);

        return buf.toString();
    }

    /**
     * Liefert den Footer für den Barcode in XML.
     *
     */
    private StringBuffer printDokuementFooter() {
        StringBuffer buf = new StringBuffer();
        buf.append(endDokuement());
        return buf;
    }

    private StringBuffer printPageEnd() {
        StringBuffer buf = new StringBuffer(20);
        // Entferne Tabelle nach dem Absatz
        buf.append(strukturHelper.getStrukturcleanup());
        // End der Datas
        buf.append("</fd>");
        buf.append("\r\n");
        buf.append("</fh>");
        buf.append("\r\n");
        return buf;
    }

    /**
     * Opens a page with an fh element carrying the document's formular id and description, then
     * opens its fd data element; printPageEnd closes both.
     */
    private StringBuffer printPageStart(BarcodeDocument el) {
        StringBuffer buf = new StringBuffer(80);
        //<fh id="6D" desc="NEUKARTE">
        buf.append("<fh");
        buf.append(' ');

        // id
        buf.append("id=");
        buf.append("\"").append(escapeAttribute(el.getFormularId())).append("\"").append(' ');

        //desc
        buf.append("desc=");
        buf.append("\"").append(escapeAttribute(el.getFormularDesc())).append("\"");

        buf.append(">");
        buf.append("\r\n");
        // Datas
        buf.append("<fd>");
        buf.append("\r\n");
        return buf;
    }

    private StringBuffer endDokuement() {

        // </doc>
        StringBuffer buf = new StringBuffer();
        buf.append("</doc>");
        return buf;
    }

    private StringBuffer startDokuement() {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buf.append("\r\n");
        return buf;
    }

    private void generateBeginFile(StringBuffer buf, String period, String date, String provider, String version) {

        // <doc>
        buf.append("<doc>");
        buf.append("\r\n");
        // <ii>
        buf.append("<");

        buf.append("ii");
        buf.append(' ');
        buf.append("period=");
        buf.append("\"").append(escapeAttribute(period)).append("\"");

        buf.append(' ');
        buf.append("dategeneration=");
        buf.append("\"").append(escapeAttribute(date)).append("\"");

        buf.append(' ');
        buf.append("provider=");
        buf.append("\"").append(escapeAttribute(provider)).append("\"");

        buf.append(' ');
        buf.append("version=");
        // Joins period and version with a dash, so period P and version V give "P-V"; each part is
        // escaped on its own.
        buf.append("\"").append(escapeAttribute(period)).append("-").append(escapeAttribute(version)).append("\"");

        buf.append("/>");
        buf.append("\r\n");
    }

    /**
     * Writes the self-closing id element with name, address, taxpayer number (sno) and declaration
     * id; the space left before "/>" is valid XML.
     */
    private void generateTaxInformation(
            StringBuffer buf,
            String firstname,
            String lastname,
            String addr,
            String zip,
            String city,
            String noContribuable,
            String noCodeDeclaration) {
        // Taxpayer information
        buf.append("<");

        buf.append("id");
        buf.append(' ');
        buf.append("firstname=").append("\"").append(escapeAttribute(firstname)).append("\"").append(' ');
        buf.append("lastname=").append("\"").append(escapeAttribute(lastname)).append("\"").append(' ');
        buf.append("addr=");
        buf.append("\"").append(escapeAttribute(addr)).append("\"").append(' ');
        buf.append("zip=");
        buf.append("\"").append(escapeAttribute(zip)).append("\"").append(' ');
        buf.append("city=");
        buf.append("\"").append(escapeAttribute(city)).append("\"").append(' ');
        buf.append("sno=");
        buf.append("\"").append(escapeAttribute(noContribuable)).append("\"").append(' ');
        buf.append("iddecla=");
        buf.append("\"").append(escapeAttribute(noCodeDeclaration)).append("\"").append(' ');
        buf.append("/>");
        buf.append("\r\n");
    }

    /**
     * Kodiert einen Wert für die Verwendung in einem XML-Attribut.
     */
    private static String escapeAttribute(Object value) {
        // String.valueOf turns null into the text "null" instead of throwing, so missing values
        // appear as null in the attributes.
        final String text = String.valueOf(value);
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                // CR, LF and tab become character references because an XML parser would otherwise
                // normalize them to spaces inside attribute values; for example a"b&c becomes
                // a&quot;b&amp;c.
                case '\r': out.append("&#13;"); break;
                case '\n': out.append("&#10;"); break;
                case '\t': out.append("&#9;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
