/*
 * Prints one text item of an expert form into a box on the PDF page. Disabled value items print
 * nothing, and value items with value positions are passed to printValuePosition. Label text has
 * its @...@ placeholders filled from the document context, the configuration and the clock. If the
 * text still holds @docpages@, it goes onto a new PDF template that is registered with the
 * document context, so a TemplatePrinter can fill it in later.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.presentation.common.print.FormRendererUtil;
import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ValueItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class TextPrinter extends ExpertItemPrinter {

    private static Logger log = Logger.getLogger(TextPrinter.class);
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private ExpertDisplayInfoDTO.TextItemDTO item;

    /**
     * A non-null item that is not a TextItemDTO fails here with a ClassCastException.
     */
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO item) {
        this.item = (ExpertDisplayInfoDTO.TextItemDTO) item;
    }

    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        if (item instanceof ValueItemDTO) {
            ValueItemDTO valueItem = (ValueItemDTO) item;
            if (valueItem.getModelItem() != null && valueItem.getModelItem().getState() == ModelItemDTO.STATE_DISABLED) {
                return;
            }
            Map pos = valueItem.getValuePositions();
            // Non-empty value positions take over printing of the value, and the box logic below
            // is skipped.
            if (pos != null && !pos.isEmpty()) {
                printValuePosition(valueItem, xOffset, yOffset);
                return;
            }
            // fall through
        }

        // calculate the coordinates
        float llx = calcLowerLeftX(item, xOffset);
        float lly = calcLowerLeftY(item, yOffset);
        float urx = calcUpperRightX(item, xOffset);
        float ury = calcUpperRightY(item, yOffset);
        // Value text is moved in by the context's padding on the side it is aligned to; centred
        // text keeps the full box.
        if (item instanceof ValueItemDTO) {
            if (item.getAlignment() == Element.ALIGN_LEFT) {
                llx += getDocumentContext().getValuePaddingX();
            } else if (item.getAlignment() == Element.ALIGN_RIGHT) {
                urx -= getDocumentContext().getValuePaddingX();
            }
        }

        // get the text
        String text = getText(item);
        // Only labels get placeholder replacement; other items print the text from getText
        // unchanged.
        if (item instanceof LabelDTO) {
            // do replacements
            text = doReplacements(text);
            // check if replacements are set which need page number
            if (text.indexOf("@docpages@") > -1) {
                // create a template and render the text there
                PdfTemplate templ = getDirectContent().createTemplate(urx - llx, ury - lly);
                getDirectContent().addTemplate(templ, llx, lly);
                getDocumentContext().addTemplate(new Template(templ, text, item.getFont(), item.getAlignment()));
                return;
            }
        }

        // render text not on a template
        printText(text, llx, lly, urx, ury, item.getFont(), item.getAlignment());
    }

    /**
     * Replaces the page, version and date placeholders in the text.
     */
    private String doReplacements(String text) {
        DocumentContext ctx = getDocumentContext();
        text = replaceAll(text, "@formpage@", ctx.getFormPage());
        text = replaceAll(text, "@formpages@", ctx.getFormPages());
        // @extrapage@ is one less than the form page, so form page 3 gives 2.
        text = replaceAll(text, "@extrapage@", ctx.getFormPage() - 1);
        text = replaceAll(text, "@docpage@", ctx.getWriter().getPageNumber());
        text = replaceAll(text, "@docpage@", ctx.getWriter().getPageNumber());

        text = replaceAll(text, "@version@", FormRendererUtil.getApplicationVersion());

        // The text properties of the print run (e.g. @code.di@) are filled in as they are.
        for (Map.Entry<String, Object> property : ctx.getConfiguration().getProperties().entrySet()) {
            // Properties whose values are not Strings are skipped, so their placeholders stay in
            // the text.
            if (property.getValue() instanceof String) {
                text = text.replace("@" + property.getKey() + "@", (String) property.getValue());
            }
        }

        // The date of the print run, or its timestamp where one is given.
        Long timestamp = ctx.getConfiguration().getTimestamp();
        Date date = timestamp != null ? new Date(timestamp.longValue()) : new Date();
        text = replaceDates(text, "@date@", DATE_FORMAT, date);
        text = replaceDates(text, "@time@", TIME_FORMAT, date);
        text = replaceDates(text, "@datetime@", DATE_TIME_FORMAT, date);
        return text;
    }

    /**
     * In both replaceAll helpers the value is a regex replacement string, so '$' and '\' in it
     * have special meaning; the property loop above replaces literally.
     */
    private static String replaceAll(String text, String toReplace, int value) {
        if (text.indexOf(toReplace) > -1) {
            return text.replaceAll(toReplace, Integer.toString(value));
        }
        return text;
    }

    private static String replaceAll(String text, String toReplace, String value) {
        if (text.indexOf(toReplace) > -1) {
            return text.replaceAll(toReplace, value);
        }
        return text;
    }

    private static String replaceDates(String text, String toReplace, String defaultFormat, Date date) {
        int searchFrom = 0;
        for (int pos = text.indexOf(toReplace); pos > -1; pos = text.indexOf(toReplace, searchFrom)) {
            String format = defaultFormat;
            int end = pos + toReplace.length();
            if (end < text.length() && text.charAt(end) == '#') {
                int formatStart = end + 1;
                if (formatStart < text.length()) {
                    int formatEnd = text.indexOf('#', formatStart);
                    if (formatEnd > -1) {
                        format = text.substring(formatStart, formatEnd);
                        end = formatEnd + 1;
                    }
                }
            }
            // Searching resumes at pos, where the formatted date now starts, because the text
            // after pos has shifted.
            searchFrom = pos;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                StringBuffer sb = new StringBuffer(text);
                sb.replace(pos, end, sdf.format(date));
                text = sb.toString();
            } catch (Exception e) {
                // no replacement in this case: wrong date format
                log.warn("date formatting failed", e);
                // A bad pattern leaves the placeholder and its pattern in place, so the search
                // skips past them instead of finding the same spot again.
                searchFrom = end;
            }
        }
        return text;
    }

}
