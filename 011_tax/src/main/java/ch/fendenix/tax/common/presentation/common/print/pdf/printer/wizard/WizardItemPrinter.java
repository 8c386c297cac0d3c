package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.presentation.common.print.FormRendererException;
import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ItemPrinter für gemeinssam genutzte Methoden für Wizard Items.
 */
public abstract class WizardItemPrinter implements ItemPrinter {

    private DocumentContext ctx;

    private Font fontNormal;

    private Font fontHeader;

    private Font fontTitle;

    /**
     * @see ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter#initalize(DocumentContext
     *      ctx, WizardDisplayInfoDTO.AbstractItemDTO item)
     */
    public final void initalize(DocumentContext ctx, WizardDisplayInfoDTO.AbstractItemDTO item) {
        // The context must be set before the subclass initialisation, since getDocument and
        // getLocalizationHelper read it.
        this.ctx = ctx;
        try {
            // The fonts are created once per initialisation; a font failure is turned into an
            // unchecked exception because the interface method declares none.
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, true);
            fontNormal = new Font(bf, 8, Font.NORMAL);
            fontHeader = new Font(bf, 9, Font.BOLD);
            fontTitle = new Font(bf, 10, Font.BOLD);
        } catch (IOException e) {
            throw new RuntimeException("can't create font", e);
        } catch (DocumentException e) {
            throw new RuntimeException("can't create font", e);
        }

        // Subclass initialisation runs last, so it can already use the context and the fonts.
        initalize(item);
    }

    /**
     * @param item Das zu druckende Item
     */
    protected abstract void initalize(WizardDisplayInfoDTO.AbstractItemDTO item);

    /**
     * @see ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter#print()
     */
    public void print() throws FormRendererException {
        // Prints with zero for both float arguments of print(float, float).
        print(0f, 0f);
    }

    /**
     * Gibt das Localization-Helper zurueck
     *
     * @return LocalizationHelper Das zurueckgegebene Helper
     */
    protected LocalizationHelper getLocalizationHelper() {
        return ctx.getLocalizationHelper();
    }

    /**
     * Gibt das Dokument zurueck.
     *
     * @return Document Das Dokument des DocumentContext
     */
    protected Document getDocument() {
        return ctx.getDocument();

    }

    /**
     * Drucker einen Text als eine Zeile
     */
    protected void printText(String text) throws FormRendererException {
        try {
            text = removeHTML(text);
            getDocument().add(new Paragraph(text, fontNormal));

        } catch (DocumentException e) {
            throw new FormRendererException("can't write text", e);
        }

    }

    /**
     * Gibt den uebersetzten String zurueck, der mit dem Key und optionalen Parametern generiert
     * wird. Bei einem Fehler wird eine Fehlermeldung entsprechend geworfen.
     *
     * @param label Das LabelItem mit dem Uebersetzungs-Key und optionalen AddOns als Parameter
     * @return String Der generierter Text fuer das LabelItem
     */
    protected String getText(WizardDisplayInfoDTO.LabelItemDTO label) throws FormRendererException {
        try {
            List addons = label.getLabelAddOns();
            // With no add-ons, null is passed to translate as the argument array.
            Object[] args = null;
            if ((addons != null) && (addons.size() > 0)) {
                args = new Object[addons.size()];

                for (int i = 0; i < args.length; i++) {
                    WizardDisplayInfoDTO.LabelAddOnDTO element = (WizardDisplayInfoDTO.LabelAddOnDTO) addons.get(i);
                    AbstractConverter conv = element.getRendererAndInputValidator();
                    StringBuffer s =
                        new StringBuffer(conv.getRenderedValue(element.getValue(), false,
                            element.getOptionItems(), getLocalizationHelper()));
                    // fuellen
                    if (element.getLength() != null) {
                        // Kuerzen sofern zu lang
                        if (s.length() > element.getLength().intValue()) {
                            s.setLength(element.getLength());
                        }
                        // Falls nötig: Stringlänge bis element.getLength() durch
                        // rekursive einfügen von element.getFillpattern() anpassen
                        otest: while (s.length() < element.getLength().intValue()) {
                            // Without a fill pattern, or with an empty one, a short value is left
                            // as it is instead of looping forever.
                            if (element.getFillpattern() == null
                                || String.valueOf(element.getFillpattern()).length() == 0) {
                                break otest;
                            }
                            s.insert(0, element.getFillpattern());

                        }
                    }
                    args[i] = s.toString();
                }
            }

            return getLocalizationHelper().translate(label.getName().toString(), args);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new FormRendererException("translation failed", e);
        }
    }

    /**
     * Gibt den gerenderten Wert des Items zurueck. Ein leerer Wert wird als Leerzeichen
     * zurueckgegeben.
     */
    protected String getText(WizardDisplayInfoDTO.ItemItemDTO item) throws FormRendererException {
        AbstractConverter conv = item.getRendererAndInputValidator();
        String s = conv.getRenderedValue(item.getValue(), false, item.getOptionItems(), getLocalizationHelper());
        // An empty or null rendered value becomes a single space, so callers always get a
        // non-empty string.
        if (s == null || s.length() < 1) {
            s = " ";
        }
        return s;
    }

    /**
     * Gibt den uebersetzten String zum Key zurueck. Bei einem Fehler wird eine Fehlermeldung
     * entsprechend geworfen.
     *
     * @param key Der Ueberstzungs-Key
     * @return String Der uebersetzte Text
     */
    protected String translate(String key) throws FormRendererException {
        try {
            return getLocalizationHelper().translate(key, null);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new FormRendererException("translation failed", e);
        }
    }

    /**
     * Erzeugt eine Zelle in einer Tabelle.
     *
     * @param table Die Tabelle zu der die Zelle hinzugefügt werden soll
     * @param text Der Text der in die Zelle geschrieben wird
     * @param colSpan Die Anzahl der Spalten über die Zelle gezogen wird
     * @param align Die Textausrichtung ("left", "center" oder "right")
     */
    protected void addTableCell(PdfPTable table, String text, int colSpan, String align) {
        text = removeHTML(text);
        PdfPCell mycell = new PdfPCell(new Paragraph(text, fontNormal));
        mycell.setColspan(colSpan);
        mycell.setHorizontalAlignment(itextAlignment(align));
        table.addCell(mycell);
    }

    /**
     * Erzeugt eine Headerzelle in einer Tabelle.
     *
     * @param table Die Tabelle zu der die Zelle hinzugefügt werden soll
     * @param text Der Text der in die Zelle geschrieben wird
     * @param colSpan Die Anzahl der Spalten über die Zelle gezogen wird
     */
    protected void addTableHeader(PdfPTable table, String text, int colSpan) {
        text = removeHTML(text);
        PdfPCell mycell = new PdfPCell(new Paragraph(text, fontHeader));
        mycell.setColspan(colSpan);
        mycell.setBackgroundColor(Color.LIGHT_GRAY);
        table.addCell(mycell);
    }

    /**
     * Erzeugt eine Titelzelle in einer Tabelle.
     *
     * @param table Die Tabelle zu der die Zelle hinzugefügt werden soll
     * @param text Der Text der in die Zelle geschrieben wird
     * @param colSpan Die Anzahl der Spalten über die Zelle gezogen wird
     */
    protected void addTableTitle(PdfPTable table, String text, int colSpan) {
        text = removeHTML(text);
        PdfPCell mycell = new PdfPCell(new Paragraph(text, fontTitle));
        mycell.setColspan(colSpan);
        mycell.setBackgroundColor(Color.LIGHT_GRAY);
        table.addCell(mycell);
    }

    /**
     * Erzeugt eine Definition fuer die Spaltenbreiten der Tabelle.
     * Spalten ohne definierte Breite ("*") teilen sich die verbleibende
     * Seitenbreite gleichmaessig auf.
     *
     * @param colDefs Liste mit den Spaltendefinitionen
     * @return int[] das Array mit den Spaltenbreiten
     */
    protected int[] getGridArray(List colDefs) {
        float totalWidth = getDocument().getPageSize().width();
        List colsUndefined = new ArrayList();
        int totalDefined = 0;

        if (colDefs == null) {
            // Without column definitions a single column with Integer.MAX_VALUE width is returned.
            return new int[] { Integer.MAX_VALUE };

        }
        // Spaltenbreiten auslesen
        int[] grid = new int[colDefs.size()];
        for (int i = 0; i < colDefs.size(); i++) {
            WizardDisplayInfoDTO.ColDefItemDTO coldef = (WizardDisplayInfoDTO.ColDefItemDTO) colDefs.get(i);
            if (!"*".equals(coldef.getWidth())) {
                // A width that is neither "*" nor an integer string throws NumberFormatException.
                grid[i] = Integer.parseInt(coldef.getWidth());
                totalDefined += grid[i];
            } else {
                colsUndefined.add(new Integer(i));
            }
        }
        // Teste ob es Spalten ohne definierte Breite gibt
        if (colsUndefined.size() > 0) {
            // toShare can be negative when the fixed widths exceed the page width; the "*" columns
            // then get negative widths.
            float toShare = totalWidth - totalDefined;
            // Teile die verbleibende Breite gleichmaessig auf
            int nbrUndefined = colsUndefined.size();
            for (int i = 0; i < nbrUndefined; i++) {
                // Each "*" column gets the rounded share, so the sum may differ from the page
                // width by rounding: 595 points with 100 fixed and two "*" columns gives 247.5,
                // rounded to 248 each, 596 in total.
                grid[((Integer) colsUndefined.get(i)).intValue()] = Math.round(toShare / nbrUndefined);
            }
        }
        return grid;
    }

    /**
     * Cnvertier das interne Alignment in ein itext-Alignment
     *
     * @param align Das interne Alignment
     * @return int Das Alignment fuer Itext
     */
    protected int itextAlignment(String align) {
        if ("right".equalsIgnoreCase(align)) {
            return Element.ALIGN_RIGHT;
        } else if ("center".equalsIgnoreCase(align)) {
            return Element.ALIGN_CENTER;
        } else {
            // Any value other than "right" or "center", null included, aligns left.
            return Element.ALIGN_LEFT;
        }
    }

    /**
     * Gibt den DocumentContext zurueck.
     */
    protected DocumentContext getDocumentContext() {
        return ctx;
    }

    /**
     * Entfernt HTML-Tags aus dem Text und ersetzt "&nbsp;" durch Leerzeichen.
     */
    private static String removeHTML(String s) {
        // Compile regular expression
        Pattern patternEmpty = Pattern.compile("([^\\u0085\\u2028\\u2029]*)((<){1}([^\\u0085\\u2028\\u2029]*)(/>){1})([^\\u0085\\u2028\\u2029]*)");
        Pattern patternOpen = Pattern.compile("([^\\u0085\\u2028\\u2029]*)((<){1}([^\\u0085\\u2028\\u2029]*)(>){1})([^\\u0085\\u2028\\u2029]*)");
        Pattern patternClose = Pattern.compile("([^\\u0085\\u2028\\u2029]*)((</){1}([^>]*)(>){1})([^\\u0085\\u2028\\u2029]*)");

        // Replace all occurrences of pattern in input
        s = s.replaceAll("&nbsp;", " ");
        // Each pass removes the first whole tag the pattern finds and every other occurrence of
        // that exact text, then matches again; a text that still contains a tag keeps looping
        // until no tag is left.
        Matcher m = patternEmpty.matcher(s);
        while (m.matches()) {
            // group(2) runs from the last "<" to the "/>" after it (because of the greedy leading
            // group), so the tags go one at a time from the end of the text; a closing tag ends at
            // its own ">", so "<b>x</b> y <i>z</i>" keeps " y ".
            s = s.replace(m.group(2), "");
            m = patternEmpty.matcher(s);
        }
        // Closing tags are removed before the broader open-tag pattern, which would also match
        // them, so both orders leave no tag behind.
        m = patternClose.matcher(s);
        while (m.matches()) {
            s = s.replace(m.group(2), "");
            m = patternClose.matcher(s);
        }
        m = patternOpen.matcher(s);
        while (m.matches()) {
            s = s.replace(m.group(2), "");
            m = patternOpen.matcher(s);
        }
        return s;
    }

}
