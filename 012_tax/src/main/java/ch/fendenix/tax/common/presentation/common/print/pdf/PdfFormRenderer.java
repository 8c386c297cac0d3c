/*
 * Renders a list of expert and wizard forms into one PDF on the caller's stream using iText.
 * render(List) must run first: it creates the document, writer, DocumentContext and
 * ItemPrinterFactory kept in fields. It then dispatches each form by type and notifies progress
 * listeners after each one. Expert forms print their first-page items, register a page event that
 * repeats watermark, background and follow-up items on every further page, drain extra items onto
 * new pages, and finish with closing items. Wizard forms print a title table and then their
 * children. Templates collected during all forms are printed last, before the document and writer
 * are closed.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf;

import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinterFactory;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Template;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PdfFormRenderer extends FormRenderer {

    /**
     * Font size in points of the diagonal watermark text.
     */
    private static final int   WATERMARK_SIZE = 32;

    private Document        document;
    private PdfWriter writer;
    private ItemPrinterFactory printerFactory;
    private DocumentContext ctx;
    /**
     * Current watermark, read by printWatermark; it is reset per form, so wizard forms get none.
     */
    private String watermark;

    public PdfFormRenderer(LocalizationHelper locHelper, ImageSource imgSource) {
        super(locHelper, imgSource);
    }

    public void render(List forms, OutputStream os, String watermark)
        throws FormRendererException {
        try {
            this.document = new Document();
            this.writer = PdfWriter.getInstance(document, os);
            // Closing the writer later leaves the caller's stream open; the caller keeps ownership
            // of it.
            this.writer.setCloseStream(false);
            this.ctx = new DocumentContext(this.document, this.writer, getLocalizationHelper(), getImageSource());
            this.ctx.setUseBoldFonts(isUseBoldFonts());
            this.ctx.setConfiguration(getConfiguration());
            // Keeps the context's default converter context unless the renderer has one of its
            // own.
            if (getConverterContext() != null) {
                this.ctx.setGlobalConverterContext(getConverterContext());
            }
            // Opening the outline panel only makes sense when outlines are printed, so both flags
            // are required.
            if (getConfiguration().isPrintOutline() && getConfiguration().isOpenOutlineByDefault()) {
                this.writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);
            }
            this.printerFactory = new ItemPrinterFactory(ctx);

            // 0-based index of the form just rendered, passed to progress listeners after each
            // form.
            int i = 0;

            for (Iterator itForms = forms.iterator(); itForms.hasNext();) {
                Object form = itForms.next();

                if (form instanceof ExpertDisplayInfoDTO) {
                	this.watermark = watermark;
                    render((ExpertDisplayInfoDTO)form);
                } else if (form instanceof WizardDisplayInfoDTO) {
                	this.watermark = null;
                	// A configured wizard background is printed before every wizard form, after
                	// the watermark has been cleared.
                	if (getWizardBackground() != null) {
                		render(getWizardBackground());
                	}
                    render((WizardDisplayInfoDTO)form);
                } else {
                    // Any other element aborts the whole run with a FormRendererException.
                    throw new FormRendererException("Invalid form type: " + form.getClass());

                }

                notifyProgressListeners(i++);
            }

            // Templates registered by printers during every form are printed once here, after the
            // last form.
            for (Iterator itTmpl = this.ctx.getTemplates().iterator(); itTmpl.hasNext();) {
                Template templ = (Template)itTmpl.next();
                ItemPrinter printer = this.printerFactory.getPrinter(templ);
                printer.print();
            }

            // The document is closed before the writer so its last page is finished first.
            this.document.close();
            this.writer.close();

        } catch (DocumentException e) {
            throw new FormRendererException("pdf printing failed", e);
        }

    }

    private void render(ExpertDisplayInfoDTO form)
        throws DocumentException, FormRendererException {

        ExpertDisplayInfoDTO.PageSettingsDTO page = form.getPageSize();
        document.setPageSize(new Rectangle(page.getWidth(), page.getHeight()));
        // A positive margin from the page settings wins; zero or a negative value keeps the
        // document's current margin, e.g. a left margin of 0 keeps whatever the previous form left
        // in place.
        document.setMargins(
        		((page.getMarginLeft() > 0) ? page.getMarginLeft() : document.leftMargin()),
        		((page.getMarginRight() > 0) ? page.getMarginRight() : document.rightMargin()),
        		((page.getMarginTop() > 0) ? page.getMarginTop() : document.topMargin()),
        		((page.getMarginBottom() > 0) ? page.getMarginBottom() : document.bottomMargin()));
        ctx.setValuePaddingX(form.getValuePrintPaddingX());

        // Drops the previous form's page event, so the newPage below does not print that form's
        // header on this form's first page.
        this.writer.setPageEvent(null);

        // Seite 1
        if (!document.isOpen()) {
            document.open();
        } else {
            document.newPage();
        }
        this.ctx.setFormPage(1);
        this.ctx.setFormPages(1);
        this.ctx.setPageSettings(page);
        // The wizard background is rendered through this method too, but gets no bookmark.
        if (getConfiguration().isPrintOutline() && form != getWizardBackground()) {
            // a bookmark for the first page of each form, under which printers add their own
            int pageNumber = this.writer.getPageNumber();
            // The bookmark points at the writer's current page with a fit-page view and is titled
            // with the translated form name.
            PdfOutline outline = new PdfOutline(this.writer.getRootOutline(),
                PdfAction.gotoLocalPage(pageNumber, new PdfDestination(PdfDestination.FIT), this.writer),
                getLocalizationHelper().translate(form.getName(), null));
            this.ctx.getOutlines().put(form.getAccessKey(), outline);
        }
        // Watermark and background are printed before the items, the watermark into the
        // under-content layer.
        printWatermark();
        ExpertDisplayInfoDTO.ImageDTO image = form.getPrintBackground();
        if (image != null) {
            ItemPrinter printer = this.printerFactory.getPrinter(image);
            printer.print();
        }
        final List items = form.getItems();
        // Druckmodus-Bitmaske für die erste Seite
        printItems(items, 9);

        // Header für nachfolgende Seiten
        this.writer.setPageEvent(new PdfPageEventHelper() {

            public void onStartPage(PdfWriter w, Document doc) {
                try {
                    PdfFormRenderer.this.ctx.setFormPage(PdfFormRenderer.this.ctx.getFormPage() + 1);
                    printWatermark();
                    ExpertDisplayInfoDTO.ImageDTO image = form.getExtraPagesBackground();
                    if (image != null) {
                        ItemPrinter printer = PdfFormRenderer.this.printerFactory.getPrinter(image);
                        printer.print();
                    }
                    // Druckmodus-Bitmaske für die Folgeseiten
                    printItems(items, 12);
                } catch (FormRendererException e) {
                    // onStartPage cannot throw checked exceptions, so the failure is rethrown
                    // unchecked.
                    throw new RuntimeException("can't print page header", e);
                }
            }

            public void onEndPage(PdfWriter w, Document doc) {
            }

        });

        // Each pass copies and clears the queue before printing, so items queued while printing
        // form the next batch on a further page. Mode -1 prints them all; the loop ends once a
        // batch queues nothing new.
        while (!this.ctx.getExtraItems().isEmpty()) {
            // Während der Bearbeitung der Items hinzugefügte Zusatz-Items auf neuer Seite unabhängig vom Druckmodus drucken
            document.newPage();
            Collection toPrint = new ArrayList();
            toPrint.addAll(this.ctx.getExtraItems());
            this.ctx.getExtraItems().clear();
            printItems(toPrint, -1);
        }

        // Abschliessende Items drucken
        printItems(form.getItems(), 2);

    }

    private void render(WizardDisplayInfoDTO form)
        throws DocumentException, FormRendererException {

        // a wizard form without background page opens the document itself, or starts a new page
        // after an expert form (the only form that leaves a page event set)
        if (!document.isOpen()) {
            document.open();
        } else if (getWizardBackground() == null && this.writer.getPageEvent() != null) {
            this.writer.setPageEvent(null);
            document.newPage();
        }

        // form
        WizardDisplayInfoDTO.FormItemDTO formItem = form.getFormItemDTO();

        printTitle(formItem);

        // -> print children
        List items = formItem.getChildren();

        for (Iterator iterChilds = items.iterator(); iterChilds.hasNext();) {
            WizardDisplayInfoDTO.AbstractItemDTO item = (WizardDisplayInfoDTO.AbstractItemDTO)iterChilds.next();
            ItemPrinter printer = printerFactory.getPrinter(item);
            // Every child is printed with zero offsets, in list order.
            printer.print(0, 0);
        }
    }

    /**
     * When the header key is set, prints its translation in 14 pt bold Helvetica inside a
     * full-width single-cell table with a light grey background and 12 pt spacing after; a null
     * key prints nothing.
     */
    private void printTitle(WizardDisplayInfoDTO.FormItemDTO formItem)
        throws DocumentException, FormRendererException {
        try {
            String titleKey = formItem.getHeader();
            if (titleKey != null) {
                String title = this.getLocalizationHelper().translate(titleKey, null);
                BaseFont bf = BaseFont.createFont("Helvetica", "Cp1252", true);
                Font f = new Font(bf, 14, Font.BOLD);
                Paragraph p = new Paragraph(title, f);

                PdfPCell cell = new PdfPCell(p);
                cell.setPaddingBottom(5f);
                cell.setBackgroundColor(Color.LIGHT_GRAY);

                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(100f);
                table.addCell(cell);
                table.setSpacingAfter(12f);

                this.document.add(table);
            }
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new FormRendererException("can't translate title", e);
        } catch (IOException e) {
            throw new FormRendererException("title printing failed", e);
        }
    }

    private void printItems(Collection items, int mode)
        throws FormRendererException {
        for (Iterator iterItems = items.iterator(); iterItems.hasNext();) {
            ExpertDisplayInfoDTO.ItemDTO item = (ExpertDisplayInfoDTO.ItemDTO)iterItems.next();
            // A negative mode prints every item; otherwise an item is printed only if its print
            // mode shares at least one bit with the mask.
            if (mode < 0 || (item.getPrintMode() & mode) != 0) {
                ItemPrinter printer = this.printerFactory.getPrinter(item);
                printer.print(0, 0);
            }
        }
    }

    /**
     * Skips null or empty watermarks. Otherwise it draws the text in a light grey fill, centred on
     * the page and turned 45 degrees, on the under-content layer so the form content covers it.
     */
    private void printWatermark() throws FormRendererException {
        if (watermark != null && watermark.length() >= 1) {
            try {
                BaseFont bf = BaseFont.createFont("Helvetica", "Cp1252", true);
                PdfContentByte content = this.writer.getDirectContentUnder();
                content.setGrayFill(0.7f);
                content.beginText();
                content.setFontAndSize(bf, WATERMARK_SIZE);
                Rectangle pageSize = this.document.getPageSize();
                content.showTextAligned(PdfContentByte.ALIGN_CENTER, watermark, pageSize.getWidth() / 2,
                    pageSize.getHeight() / 2, 45);
                content.endText();
            } catch (DocumentException e) {
                throw new FormRendererException("can't print watermark", e);
            } catch (IOException e) {
                throw new FormRendererException("can't print watermark", e);
            }
        }

    }

}
