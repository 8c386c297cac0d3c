/*
 * Base class for printing wizard items into the running flow of the PDF document. The public
 * initalize stores the DocumentContext and builds three Helvetica fonts before calling the
 * subclass hook, so subclasses can rely on both from their own initalize onward. Helpers turn
 * label and value items into text, translate keys and strip HTML. Other helpers wrap text in
 * paragraphs or table cells using the normal, header or title font, and getGridArray turns column
 * definitions into table widths.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ColDefItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelAddOnDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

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

public abstract class WizardItemPrinter<T extends AbstractItemDTO> implements ItemPrinter {

    /**
     * Set once in initalize; every accessor that reads from it fails with a NullPointerException
     * if called before then.
     */
    private DocumentContext ctx;

    /**
     * The fonts are 8 pt normal for body text and cells, 9 pt bold for headers, and 10 pt bold for
     * titles.
     */
    private Font fontNormal;
    private Font fontHeader;
    private Font fontTitle;
    
    /**
     * Initialize the pdf item
     */
    public final void initalize(DocumentContext ctx, T item) {
        this.ctx = ctx;
        try {
            // Font errors are rethrown as unchecked exceptions because this method declares no
            // checked exception.
            BaseFont baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, true);
            this.fontNormal = new Font(baseFont, 8, Font.NORMAL);
            this.fontHeader = new Font(baseFont, 9, Font.BOLD);
            this.fontTitle  = new Font(baseFont, 10, Font.BOLD);
        } catch (IOException e) {
            throw new RuntimeException("can't create font", e);
        } catch (DocumentException e) {
            throw new RuntimeException("can't create font", e);
        }
        // The hook runs last, after ctx and the fonts are set.
        initalize(item);
    }

    
    protected abstract void initalize(T item);
    
    
    /**
     * Render item without offset
     */
    public void print() throws FormRendererException {
        // Uses the subclass's print(float, float) with zero offsets; BrPrinter, LabelPrinter and
        // SectionPrinter ignore the offsets anyway.
        print(0, 0);
    }


    /**
     * Get the language information
     * 
     * @return the loc
     */
    protected LocalizationHelper getLocalizationHelper() {
        return ctx.getLocalizationHelper();
    }


    /**
     * Get the document
     * 
     * @return the document
     */
    protected Document getDocument() {
        return ctx.getDocument();
    }


    /**
     * prints a text on the current document using fontNormal
     * @throws FormRendererException 
     */
    protected void printText(String text) throws FormRendererException {
        try {
    		// HTML is stripped first so that tags do not show up as literal text in the PDF.
    		text = removeHTML(text);
        	
            getDocument().add(new Paragraph(text, fontNormal));
        } catch (DocumentException e) {
            throw new FormRendererException("can't write text", e);
        }
    }

    
    /**
     * Returns the text for the label
     */
    protected String getText(LabelItemDTO label) throws FormRendererException {
        // Builds the message arguments from the label's add-ons, in order. Each add-on is rendered
        // by its converter, cut to its length if it has one and left-padded with its fill pattern,
        // and the results fill the placeholders of the translated label name. Without add-ons the
        // arguments are null.
        try {
            // get add-ons
            List addons = label.getLabelAddOns();
            Object[] args = null;
            if (addons != null && addons.size() > 0) {
                args = new Object[addons.size()];
                for(int i = 0; i < args.length; i++) {
                    LabelAddOnDTO element = (LabelAddOnDTO) addons.get(i);
                    AbstractConverter conv = element.getRendererAndInputValidator();
                    StringBuffer s = new StringBuffer(conv.getRenderedValue(element.getValue(), false, element.getOptionItems(), getLocalizationHelper()));
                    if (element.getLength() != null) {
                        if (s.length() > element.getLength().intValue()) {
                            // Truncation keeps the leftmost characters, so "12345" with length 3
                            // becomes "123".
                            s.setLength(element.getLength());
                        }
                        // Padding stops once the length is reached or passed, so a multi-character
                        // pattern can overshoot. For example, "7" with length 4 and pattern "00"
                        // becomes "0007", while "77" becomes "0077". An empty pattern pads nothing.
                        while (s.length() < element.getLength().intValue() && element.getFillpattern() != null
                                && element.getFillpattern().length() > 0) {
                            s.insert(0, element.getFillpattern());
                        }
                    }
                    args[i] = s.toString();
                }
            }
            // translate
            return getLocalizationHelper().translate(label.getName().toString(), args);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new FormRendererException("translation failed", e);
        }
    }

    
    protected String getText(ItemItemDTO item) throws FormRendererException {
        AbstractConverter conv = item.getRendererAndInputValidator();
        String s = conv.getRenderedValue(item.getValue(), false, item.getOptionItems(), getLocalizationHelper());
        // A null or empty rendered value becomes a single space, so callers always get a non-empty
        // string.
        if (s == null || s.length() < 1) {
            s = " ";
        }
        return s;
    }


    /**
     * Translates a key with no arguments and wraps lookup failures the same way getText does.
     */
    protected String translate(String key) throws FormRendererException {
        try {
            return getLocalizationHelper().translate(key, null);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new FormRendererException("translation failed", e);
        }
    }

    protected void addTableCell(PdfPTable table, String text, int colspan, String alignment) {
    	text = removeHTML(text);
        PdfPCell cell = new PdfPCell(new Paragraph(text, fontNormal));
        cell.setColspan(colspan);
        cell.setHorizontalAlignment(itextAlignment(alignment));
        table.addCell(cell);
    }

    /**
     * Header and title cells differ only in font size; both have a light grey background and keep
     * iText's default alignment.
     */
    protected void addTableHeader(PdfPTable table, String text, int colspan) {
    	text = removeHTML(text);
        PdfPCell cell = new PdfPCell(new Paragraph(text, fontHeader));
        cell.setColspan(colspan);
        cell.setBackgroundColor(Color.LIGHT_GRAY);
        table.addCell(cell);
    }

    protected void addTableTitle(PdfPTable table, String text, int colspan) {
    	text = removeHTML(text);
        PdfPCell cell = new PdfPCell(new Paragraph(text, fontTitle));
        cell.setColspan(colspan);
        cell.setBackgroundColor(Color.LIGHT_GRAY);
        table.addCell(cell);
    }

    
    /**
     * create the grid array for a table
     * @param coldefs the column definitions
     * 
     * @return the grid array
     */
    protected int[] getGridArray(List coldefs) {        
        // PdfPTable.setWidths uses these integers as relative weights, so only their ratios
        // matter; the page width only decides the share left for "*" columns.
        float totalWidth = getDocument().getPageSize().getWidth();
        List colsUndefined = new ArrayList();
        int totalDefined = 0;
    	
    	// no column definitions: use a single column
        if (coldefs == null) {
            return new int[] { Integer.MAX_VALUE };
        }
        
        int[] grid = new int[coldefs.size()];

        // calculate the widths
        for(int i = 0; i < coldefs.size(); i++) {
            ColDefItemDTO coldef = (ColDefItemDTO) coldefs.get(i);
            if (!"*".equals(coldef.getWidth())) {
                // Any width other than "*" must parse as an integer, or a NumberFormatException
                // propagates.
                grid[i] = Integer.parseInt(coldef.getWidth());
                totalDefined += grid[i];
            } else {
                colsUndefined.add(new Integer(i));
            }
        }
        
        if (colsUndefined.size() > 0) {
            // share the remaining width among the undefined columns
            float toShare = totalWidth - totalDefined;
            int nbrUndefined = colsUndefined.size();
            for(int i = 0; i < nbrUndefined; i++) {
                grid[((Integer) colsUndefined.get(i)).intValue()] = Math.round(toShare / nbrUndefined);
            }
        }

        
        return grid;
    }
    
    
    protected int itextAlignment(String align) {
    	// Matching is case-insensitive; null, empty or any other value gives left alignment.
    	if ("right".equalsIgnoreCase(align)) {
    		return Element.ALIGN_RIGHT;
    	}
    	if ("center".equalsIgnoreCase(align)) {
    		return Element.ALIGN_CENTER;
    	}
    	return Element.ALIGN_LEFT;
    }
    
    
    /**
     * @return Returns the ctx.
     */
    protected DocumentContext getDocumentContext() {
        return ctx;
    }

    
    /**
     * Strips "&nbsp;" and tags by matching the whole string and deleting the found tag wherever it
     * appears; self-closing tags go first, then closing tags, then opening tags.
     */
    private static String removeHTML(String s) {
        // Each pattern is greedy at the front, so a match finds the last tag start in the string,
        // and group 2 is that tag. For "<b>x</b>", the closing pass removes "</b>" and the opening
        // pass removes "<b>", leaving "x".
        Pattern tagEmpty = Pattern.compile("([\\s\\S]*)((<){1}([\\s\\S]*)(/>){1})([\\s\\S]*)");
        // Any '<' with a later '>' counts as a tag, so plain text such as "a < b > c" also loses
        // "< b >".
        Pattern tagOpen = Pattern.compile("([\\s\\S]*)((<){1}([\\s\\S]*)(>){1})([\\s\\S]*)");
        Pattern tagClose = Pattern.compile("([\\s\\S]*)((</){1}([^>]*)(>){1})([\\s\\S]*)");
        
        s = s.replaceAll("&nbsp;", " ");
        
        Matcher mEmpty = tagEmpty.matcher(s);
        // Each pass repeats until its pattern no longer matches the whole string, because one
        // replace removes only copies of the tag just found.
        while(mEmpty.matches()) {
            // The tag text is removed literally wherever it appears.
            s = s.replace(mEmpty.group(2), "");
            mEmpty = tagEmpty.matcher(s);
        }
        Matcher mClose = tagClose.matcher(s);
        while(mClose.matches()) {
            s = s.replace(mClose.group(2), "");
            mClose = tagClose.matcher(s);
        }
        Matcher mOpen = tagOpen.matcher(s);
        while(mOpen.matches()) {
            s = s.replace(mOpen.group(2), "");
            mOpen = tagOpen.matcher(s);
        }
        return s;
    }
}
