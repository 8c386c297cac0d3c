/*
 * Writes expert-display image and text items as absolutely positioned HTML div fragments to the
 * writer held in `out`. Each handleItem overload opens a div whose left, top and width are the
 * item's own coordinates in pixels, writes the item's content, and closes the div. The two
 * overloads print one after another to the same writer, so the order of calls sets the order of
 * the markup.
 */
package ch.fendenix.tax.common.presentation.common.print.html;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererUtil;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

public class HtmlFormRenderer extends FormRenderer {

    /**
     * Shared output of both handleItem overloads; it must be assigned before either is called,
     * because both write to it on their first line.
     */
    private PrintWriter        out;

    public HtmlFormRenderer(LocalizationHelper locHelper, ImageSource imgSrc) {
        super(locHelper, imgSrc);
    }

    public void render(ExpertDisplayModelItem form, OutputStream os, String watermark) {
    }

    @Override
    public void render(List forms, OutputStream os, String watermark) {

    }

    /**
     * Places the image in a double-bordered div at its x/y position; the div width and the img
     * width attribute both take the image width, and the src is the image's file name as given.
     */
    protected void handleItem(ExpertDisplayInfoDTO.ImageDTO image) throws DocumentException, IOException {
        out.print("<div style=\"");
        out.print("position:absolute; ");
        out.print("left:" + image.getX() + "px; ");
        out.print("top:" + image.getY() + "px; ");
        out.print("width:" + image.getWidth() + "px; ");
        out.print("border-style:double;");
        out.println("\">");
        out.println("<img src=\"" + image.getFileName() + "\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\"");
        out.println("</div>");
    }

    /**
     * Emits a div with 5px padding and left-aligned text at the item's position and background
     * colour, then a span styled with the item's font name and size that wraps the text
     * FormRendererUtil resolves through the localization helper.
     */
    protected void handleItem(ExpertDisplayInfoDTO.TextItemDTO item)
        throws DocumentException, IOException {
        out.print("<div style=\"");
        out.print("position:absolute; ");

        // Position
        out.print("left:" + item.getX() + "px; ");
        out.print("top:" + item.getY() + "px; ");
        out.print("width:" + item.getWidth() + "px; ");

        // Hintergrund
        out.print("background-color:" + item.getBgColor().toString() + "; ");

        // Rand und Abstände
        out.print("border-bottom-style:none; ");
        out.print("padding:5px; ");

        // Text-Layout
        out.print("text-align:left;");

        out.println("\">");

        // Text
        out.print("<span style=\"");
        out.print("font-family:'" + item.getFont().getName() + "'; ");
        out.print("font-size:'" + item.getFont().getSize() + "px'");
        out.print("\">");
        out.print(FormRendererUtil.getText(item, getLocalizationHelper()));
        out.println("</span>");

        out.println("</div>");

    }
}
