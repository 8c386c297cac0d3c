/*
 * Base class for printers that draw one expert-display item into a PDF through iText. A caller
 * first passes the document context and item to the final initalize, which stores them and calls
 * the subclass hook. The caller then calls print, which fills the item's background rectangle when
 * it has a colour and delegates the content to printInternal. Helpers turn the item's top-left,
 * Y-down coordinates into PDF bottom-left coordinates clamped at 0, build iText fonts and
 * alignments from the item's DTOs, print text into a column and mark value positions with an X.
 * All access to the writer, document, localization and extra items goes through the stored
 * context.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.presentation.common.print.FormRendererUtil;
import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.io.IOException;

public abstract class ExpertItemPrinter<T extends ExpertDisplayInfoDTO.ItemDTO> implements ItemPrinter {

    /**
     * Both fields are null until initalize(ctx, item) runs, and every other method here relies on
     * them.
     */
    private T item;
    private DocumentContext ctx;

    /**
     * Must run before print. The context is stored before the subclass hook runs so that hooks can
     * call getDocumentContext, as Barcode2DPrinter does.
     */
    public final void initalize(DocumentContext ctx, T item) {
        this.ctx = ctx;
        this.item = item;

        initalize(item);
    }

    protected abstract void initalize(T item);

    /**
     * Prints at the item's own position with no offset.
     */
    public final void print() throws FormRendererException {
        print(0.0f, 0.0f);
    }

    public final void print(float xOffset, float yOffset)
        throws FormRendererException {
        // The background is drawn before printInternal so that the content lands on top of it.
        if (item.getBgColor() != null) {
            float llx = calcLowerLeftX(item, xOffset);
            float lly = calcLowerLeftY(item, yOffset);
            float urx = calcUpperRightX(item, xOffset);
            float ury = calcUpperRightY(item, yOffset);

            Rectangle r = new Rectangle(llx, lly, urx, ury);
            r.setBackgroundColor(awtColor(item.getBgColor()));

            getDirectContent().rectangle(r);
        }

        printInternal(xOffset, yOffset);
    }

    protected abstract void printInternal(float xOffset, float yOffset)
        throws FormRendererException;

    /**
     * The offsets shift the item's box; results below 0 are clamped to the page edge.
     */
    protected float calcLowerLeftX(ExpertDisplayInfoDTO.ItemDTO item, float xOffset) {
        return Math.max(item.getX() + xOffset, 0.0f);
    }

    /**
     * Y flip: on an 842-high page, an item at Y 100 with height 50 gets a lower edge at 842 - 50 -
     * 100 = 692, and calcUpperRightY gives it an upper edge at 742.
     */
    protected float calcLowerLeftY(ExpertDisplayInfoDTO.ItemDTO item, float yOffset) {
        return Math.max(getPageSize().getHeight() - item.getHeight()
            - (item.getY() + yOffset), 0.0f);
    }

    protected float calcUpperRightX(ExpertDisplayInfoDTO.ItemDTO item, float xOffset) {
        return Math.max(item.getX() + xOffset + item.getWidth(), 0.0f);
    }

    protected float calcUpperRightY(ExpertDisplayInfoDTO.ItemDTO item, float yOffset) {
        return Math.max(getPageSize().getHeight()
            - (item.getY() + yOffset), 0.0f);
    }

    protected void printText(String text, float llx, float lly, float urx,
        float ury, ExpertDisplayInfoDTO.FontDTO font, int align) throws FormRendererException {
        printText(getDirectContent(), text, llx, lly, urx, ury, font, align);
    }

    protected void printText(PdfContentByte cb, String text, float llx,
        float lly, float urx, float ury, ExpertDisplayInfoDTO.FontDTO font, int align)
        throws FormRendererException {
        try {
            Font itextFont = itextFont(font);
            // The leading equals the font size, so one line needs a column at least that high.
            float leading = font.getSize();
            float height = ury - lly;

            if (height < leading) {
                // extend the column downwards so that at least one line fits
                lly -= leading - height;
            }

            Phrase textPhrase = new Phrase(leading, text, itextFont);
            ColumnText ct = new ColumnText(cb);

            cb.setCharacterSpacing(font.getCharSpace());

            // reserve room for the character spacing of every character
            urx -= ((font.getCharSpace() * text.length()));

            ct.setSimpleColumn(textPhrase, llx, lly, urx, ury, leading,
                itextAlignment(align));
            ct.go();

            // Character spacing is a state of the content stream; resetting it keeps later text
            // drawn on the same content byte unaffected.
            cb.setCharacterSpacing(0);
        } catch (DocumentException e) {
            throw new FormRendererException("can't print text", e);
        }
    }

    protected Font itextFont(ExpertDisplayInfoDTO.FontDTO font) throws FormRendererException {
        // in bold mode every text is printed with Helvetica Bold
        try {
            String name = ctx.isUseBoldFonts() ? BaseFont.HELVETICA_BOLD
                : font.getName();

            // The font is requested as embedded with Windows ANSI encoding; a name the library
            // can't resolve raises an exception, which is wrapped below.
            BaseFont bf = BaseFont.createFont(name,
                BaseFont.WINANSI, true);
            int style = itextStyle(font.getStyle());
            float size = font.getSize();

            // Bold mode also sets the bold style flag on top of the item's own style bits.
            if (ctx.isUseBoldFonts()) {
                style |= Font.BOLD;
            }

            Font f = new Font(bf, size, style);

            f.setColor(awtColor(font.getColor()));

            return f;
        } catch (DocumentException e) {
            throw new FormRendererException("can't create font", e);
        } catch (IOException e) {
            throw new FormRendererException("can't create font", e);
        }
    }

    protected static Color awtColor(ExpertDisplayInfoDTO.ColorDTO color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Each style bit maps to one iText flag and the flags combine: bold plus underline gives
     * Font.BOLD | Font.UNDERLINE.
     */
    private static int itextStyle(int style) {
        int iTextStyle = Font.NORMAL;

        // bold
        if ((style & ExpertDisplayInfoDTO.FontDTO.STYLE_BOLD) != 0) {
            iTextStyle |= Font.BOLD;
        }
        // italic
        if ((style & ExpertDisplayInfoDTO.FontDTO.STYLE_ITALIC) != 0) {
            iTextStyle |= Font.ITALIC;
        }
        // underline
        if ((style & ExpertDisplayInfoDTO.FontDTO.STYLE_UNDERLINED) != 0) {
            iTextStyle |= Font.UNDERLINE;
        }

        return iTextStyle;
    }

    /**
     * Any value other than center and right, unknown ones included, prints left aligned.
     */
    protected static int itextAlignment(int align) {
        int iTextAlign;

        switch (align) {
            // center
            case ExpertDisplayInfoDTO.ALIGNMENT_CENTER:
                iTextAlign = Element.ALIGN_CENTER;
                break;

            // right
            case ExpertDisplayInfoDTO.ALIGNMENT_RIGHT:
                iTextAlign = Element.ALIGN_RIGHT;
                break;

            default:
                iTextAlign = Element.ALIGN_LEFT;
                break;
        }

        return iTextAlign;
    }

    protected void printValuePosition(ExpertDisplayInfoDTO.ValueItemDTO item, float xOffset,
        float yOffset) throws FormRendererException {
        // The value is matched as text: its toString() is the key into the value positions map, so
        // a value of 2 selects the position stored under "2".
        Object value = item.getModelItem() == null ? null : item.getModelItem().getValue();

        if (value != null) {
            ExpertDisplayInfoDTO.ValuePositionDTO pos =
                (ExpertDisplayInfoDTO.ValuePositionDTO) item.getValuePositions().get(value.toString());

            if (pos != null) {
                // Position X and Y are measured from the item's top-left corner, and X is moved 2
                // points to the right. Example: a top edge at 742 with position Y 10 and height 12
                // gives lly 720 and ury 732.
                float llx = calcLowerLeftX(item, xOffset) + pos.getX() + 2;
                float lly = (calcLowerLeftY(item, yOffset) + item.getHeight())
                    - pos.getY() - pos.getHeight();
                float urx = llx + pos.getWidth();
                float ury = lly + pos.getHeight();

                printText("X", llx, lly, urx, ury, item.getFont(), ExpertDisplayInfoDTO.ALIGNMENT_LEFT);
            }
        }
    }

    protected String getText(ExpertDisplayInfoDTO.TextItemDTO item) {
        return FormRendererUtil.getText(item, getLocalizationHelper());
    }

    protected String getText(ExpertDisplayInfoDTO.TableDTO.ColumnDTO col, ExpertDisplayInfoDTO.TableDTO.CellDTO cell) {
        return FormRendererUtil.getText(col, cell, getLocalizationHelper());
    }

    protected String getText(ExpertDisplayInfoDTO.ListDTO.RowDTO row) {
        return FormRendererUtil.getText(row, getLocalizationHelper());
    }

    protected LocalizationHelper getLocalizationHelper() {
        return ctx.getLocalizationHelper();
    }

    protected PdfContentByte getDirectContent() {
        return ctx.getWriter().getDirectContent();
    }

    /**
     * Converter context of the print run, e.g. for its localization helper.
     */
    protected AbstractConverter.ConverterContext getGlobalConverterContext() {
        return getDocumentContext().getGlobalConverterContext();
    }

    protected DocumentContext getDocumentContext() {
        return ctx;
    }

    /**
     * The context owns the extra items; Barcode2DPrinter uses this to queue the symbols that did
     * not fit.
     */
    protected void addExtraItem(ExpertDisplayInfoDTO.ItemDTO item) {
        ctx.addExtraItem(item);
    }

    protected Rectangle getPageSize() {
        return ctx.getDocument().getPageSize();
    }
}
