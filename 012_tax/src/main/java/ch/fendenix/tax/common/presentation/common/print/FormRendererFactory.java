/*
 * Builds print renderers: an int type picks the PDF or HTML implementation, and the overloads add
 * settings on top of the basic one in a fixed order. The renderer is constructed first, then the
 * configuration is applied, then the converter context. Applying the configuration also copies its
 * bold-font flag and wizard background into the renderer. The converter-context variant takes its
 * localization helper from that context.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.presentation.common.print.html.HtmlFormRenderer;
import ch.fendenix.tax.common.presentation.common.print.pdf.PdfFormRenderer;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

public class FormRendererFactory {

    /**
     * These are the only type codes createRenderEngine accepts; any other int raises
     * UnsupportedOperationException.
     */
    public static final int TYPE_PDF = 0;
    public static final int TYPE_HTML = 1;

    /**
     * Creates a renderer of the type that renders with the given configuration.
     */
    public static FormRenderer createRenderEngine(final FormRendererConfiguration configuration, final int type,
                                                  final LocalizationHelper locHelper, final ImageSource imgSource) {
        FormRenderer renderer = createRenderEngine(type, locHelper, imgSource);
        renderer.setConfiguration(configuration);
        return renderer;
    }

    /**
     * Creates a renderer of the type that renders with the given configuration; its printers
     * render values with the converter context (language and data model).
     */
    public static FormRenderer createRenderEngine(final FormRendererConfiguration configuration, final int type,
                                                  final AbstractConverter.ConverterContext converterContext,
                                                  final ImageSource imgSource) {
        // The localization helper is read from the context, so a null context fails here with
        // NullPointerException before any renderer is built.
        FormRenderer renderer = createRenderEngine(configuration, type, converterContext.getLocalizationHelper(), imgSource);
        renderer.setConverterContext(converterContext);
        return renderer;
    }

    public static FormRenderer createRenderEngine(final int type, final LocalizationHelper locHelper,
                                                  final ImageSource imgSource) {
        // Both collaborators are checked up front, so this method never builds a renderer with a
        // null image source or localization helper.
        if (imgSource == null) {
            throw new NullPointerException("imgSource must not be null");
        }
        if (locHelper == null) {
            throw new NullPointerException("locHelper must not be null");
        }


        // Type 1 yields an HtmlFormRenderer, while type 2 throws with the message "Type 2
        // unknown.".
        switch (type) {

            case TYPE_PDF:
                return new PdfFormRenderer(locHelper, imgSource);
            case TYPE_HTML:
                return new HtmlFormRenderer(locHelper, imgSource);
            default:
                throw new UnsupportedOperationException("Type " + type + " unknown.");
        }

    }

}
