/*
 * Builds one PDF of supporting documents in two passes. The first pass renders a front page into
 * an in-memory buffer: the taxpayer name and number, the required documents with checkboxes per
 * category, the extra user documents and the eRelevé file names. The second pass uses a PdfCopy on
 * the caller's stream to copy the front page, then the mapped user documents category by category,
 * then the extra documents, then the eRelevé statement PDFs. A running page counter is handed from
 * print to addExtraDocuments and then to addErefDocuments, so every nested bookmark points at the
 * page where its section or document starts. The progress monitor is begun, ticked once per copied
 * document and finished at the end.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.engine.justificatifs.DocumentStore;
import ch.fendenix.tax.ju.engine.justificatifs.DocumentStoreIndex;
import ch.fendenix.tax.ju.engine.justificatifs.EReleveDocument;
import ch.fendenix.tax.ju.engine.justificatifs.ExtraUserDocument;
import ch.fendenix.tax.ju.engine.justificatifs.MappedUserDocument;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedCategories;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedDocument;
import ch.fendenix.tax.ju.utils.ProgressMonitor;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.VerticalPositionMark;
import com.sun.istack.NotNull;

import javax.annotation.Nonnull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * The {@link UploadDocsPrinter} class manages the generation of the "justificatifs" digest for eDéclaration upload
 * archive. Basically it fulfills 2 tasks:
 * <ul>
 * <li>Generate a "front page" containing:</li>
 *   <ul>
 *     <li>The full names of taxpayer (and partner if any);</li>
 *     <li>The taxpayer number (N° contribuable);</li>
 *     <li>The list of required documents (i.e. OCData rule) along with information indicating if the required document
 *     is part of the archive's table of content;</li>
 *     <li>The list of documents which are not required (i.e. not knwon documents, for instance because they come from
 *     another office), but attached by the user.</li>
 *   </ul>
 * </li>
 * <li>Generate the PDF to be embedded in the ZIP archive, consisting on the front page (cited above) plus the actual
 * document files. This PDF includes a table of content.</li>
 * </ul>
 *
 */
public class UploadDocsPrinter {

  private static final LocalizationHelper LOC_HELPER = LocalizationHelper.newInstance(JuUtil.APPLICATION_LOCALE);

  /**
   * Helvetica at 14pt for section titles, 11pt bold for category headers and 10pt for list lines;
   * the 10pt size also bounds the checkbox images.
   */
  private static final Font TITLE_FONT = FontFactory.getFont(BaseFont.HELVETICA, 14f, Font.BOLD);

  private static final Font HEADER_FONT = FontFactory.getFont(BaseFont.HELVETICA, 11f, Font.BOLD);

  private static final Font LIST_FONT = FontFactory.getFont(BaseFont.HELVETICA, 10f, Font.NORMAL);

  /**
   * Contains all info from dialog and contribuable and dossier
   */
  private final Map<String, ModelItemDTO> dataModel;

  /**
   * Stores the "justificatifs"
   */
  private final DocumentStore documentStore;

  /**
   * Indexes the "justificatifs" documents both as required (with mapping Requirement <=> User PDF document) but also as
   * not needed
   */
  private final DocumentStoreIndex index;

  /**
   *
   * indexes the "ereleve" documents as wanted by Mofégual
   */
  private final List<EReleveDocument> erefDocuments;

  /**
   * The data model, store and index are null-checked here, so print can use them without checks.
   * The eRelevé list is kept as given and is read in full during print.
   */
  public UploadDocsPrinter(
      @Nonnull final Map<String, ModelItemDTO> dataModel,
      @Nonnull final DocumentStore documentStore,
      final DocumentStoreIndex index,
      List<EReleveDocument> erefDocuments) {
    Objects.requireNonNull(dataModel, "Data model cannot be null.");
    Objects.requireNonNull(documentStore, "Document store cannot be null.");
    Objects.requireNonNull(index, "Index cannot be null.");
    this.dataModel = dataModel;
    this.documentStore = documentStore;
    this.index = index;
    this.erefDocuments = erefDocuments;
  }

  public void print(
      @Nonnull OutputStream output,
      @Nonnull ProgressMonitor monitor) throws DocumentException, IOException {
    Objects.requireNonNull(output, "Output stream cannot be null.");
    Objects.requireNonNull(monitor, "Progress monitor cannot be null.");

    // The total is the number of user documents; each copied mapped or extra document ticks one
    // unit.
    monitor.beginTask("label.dialog.upload.archivegeneration.justificatifs", index.getAllUserDocuments().size());

    ByteArrayOutputStream frontPageBuffer = new ByteArrayOutputStream();

    Image checkedImg = loadCheckboxImage("checked.png");
    Image uncheckedImg = loadCheckboxImage("unchecked.png");

    // The tax payer number cannot be null
    String taxPaxerNumber = DataModelUtil.getRequiredValue(dataModel, String.class,
        "Stammdaten.Declaration.NoContribuable");

    // Building front page
    Document doc = new Document(PageSize.A4);
    // The front page goes to a private buffer, not to the output, because it is later re-imported
    // page by page into the final copy.
    PdfWriter writer = PdfWriter.getInstance(doc, frontPageBuffer);
    doc.open();
    writer.setCloseStream(false); // We don't want to close the buffer stream (i.e. for further PDF consolidation)
    float titleSpaceBefore = 6;

    // Tax payer name + N° contribuable
    doc
        .add(
            new Phrase(
                LOC_HELPER.translate("archive.justificatifs.front.name",
                    DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.PrintAdresseNomPrenom"),
                    taxPaxerNumber) + "\n"));

    Paragraph p = new Paragraph(LOC_HELPER.translate("archive.justificatifs.front.title") + "\n", TITLE_FONT);
    p.setSpacingBefore(titleSpaceBefore);
    doc.add(p);

    // List of required documents
    ResolvedCategories resolvedCategories = index.getResolvedCategories();
    Map<ResolvedCategory, Set<ResolvedDocument>> resolvedMap = resolvedCategories.getResolvedMap();
    // The cases are checked in order. If every document is required, one line says so. If no
    // documents are resolved, one "none" line is shown. Otherwise the page lists each category
    // with its documents.
    if (resolvedCategories.isAllRequired()) {
      doc.add(new Chunk(LOC_HELPER.translate("archive.justificatifs.front.allRequired") + "\n", LIST_FONT));
    } else if (resolvedMap.isEmpty()) {
      doc.add(new Chunk(LOC_HELPER.translate("archive.justificatifs.front.none") + "\n", LIST_FONT));
    } else {
      for (Map.Entry<ResolvedCategory, Set<ResolvedDocument>> entry : resolvedMap.entrySet()) {
        p = new Paragraph(entry.getKey().getLabel(dataModel) + "\n", HEADER_FONT);
        p.setSpacingBefore(2f);
        doc.add(p);
        for (ResolvedDocument resolvedDoc : entry.getValue()) {
          // A requirement counts as provided as soon as at least one user document is mapped to
          // it.
          boolean docProvided = !index.getResolvedUserDocs(resolvedDoc).isEmpty();
          Phrase phrase = new Phrase();
          // The image is lowered 2pt to sit on the text baseline. The position mark at 17pt acts
          // as a tab, so every label starts at the same x whatever the image width.
          phrase.add(new Chunk(docProvided ? checkedImg : uncheckedImg, 0f, -2f));
          phrase.add(new Chunk(new VerticalPositionMark(), 17f, false));
          phrase.add(new Chunk(resolvedDoc.getLabel(dataModel) + "\n", LIST_FONT));
          doc.add(phrase);
        }
      }
    }

    // List of extra document (not required)
    List<ExtraUserDocument> extraDocs = index.getExtraDocs();
    if (!extraDocs.isEmpty()) {
      // When everything is required, the extras title is omitted, and the bullet list follows the
      // "all required" line directly.
      if (!resolvedCategories.isAllRequired()) {
        p = new Paragraph(LOC_HELPER.translate("archive.justificatifs.front.extra") + "\n", TITLE_FONT);
        p.setSpacingBefore(6f);
        doc.add(p);
      }
      com.lowagie.text.List extraLst = new com.lowagie.text.List(false); // Bullets
      for (ExtraUserDocument extraDoc : extraDocs) {
        extraLst.add(new ListItem(extraDoc.getDescription(), LIST_FONT));
      }
      doc.add(extraLst);
    }

    // eRef documents
    if (!erefDocuments.isEmpty()) {
      p = new Paragraph(LOC_HELPER.translate("archive.justificatifs.front.eref") + "\n", TITLE_FONT);
      p.setSpacingBefore(6f);
      doc.add(p);
      com.lowagie.text.List extraLst = new com.lowagie.text.List(false); // Bullets
      for (EReleveDocument erefDocument : erefDocuments) {
        extraLst.add(new ListItem(erefDocument.getFileName(), LIST_FONT));
      }
      doc.add(extraLst);
    }

    doc.close();

    // Consolidating doc with front page and separator pages
    doc = new Document(PageSize.A4);
    // Second pass: PdfCopy writes the final document to the caller's stream. It is opened before
    // setCloseStream, as with the front-page writer.
    PdfCopy copyWriter = new PdfCopy(doc, output);
    doc.open();
    copyWriter.setCloseStream(false); // We don't want to close the output stream
    PdfReader reader;
    PdfImportedPage page;

    // Front page
    reader = new PdfReader(new ByteArrayInputStream(frontPageBuffer.toByteArray()));
    for (int i = 1; i <= reader.getNumberOfPages(); i++) {
      PdfImportedPage frontPage = copyWriter.getImportedPage(reader, i);
      // Only the first front page gets a bookmark, pointing to page 1. Any overflow pages are
      // copied without one.
      if (i == 1) {
        PdfCopy.PageStamp frontPageStamper = copyWriter.createPageStamp(frontPage);
        new PdfOutline(frontPageStamper.getOverContent().getRootOutline(),
            PdfAction.gotoLocalPage(1, new PdfDestination(1), copyWriter),
            LOC_HELPER.translate("archive.justificatifs.front"));
      }
      copyWriter.addPage(frontPage);
    }
    // Freeing the reader flushes its imported pages into the copy, so the buffer reader can then
    // be closed.
    copyWriter.freeReader(reader);
    reader.close();


    // The front-page writer is already closed. Its page number seeds the running counter that the
    // justificatif bookmarks point to.
    int crtPage = writer.getCurrentPageNumber();

    // Justificatifs
    for (Map.Entry<ResolvedCategory, Set<ResolvedDocument>> entry : resolvedMap.entrySet()) {
      ResolvedCategory category = entry.getKey();
      PdfOutline categoryOutline = null;

      for (ResolvedDocument resolvedDocument : entry.getValue()) {
        PdfOutline documentOutline = null;

        // For each justificatifs documents
        for (MappedUserDocument mappedUserDoc : index.getResolvedUserDocs(resolvedDocument)) {
          // A handle the store cannot read aborts the whole print with IllegalStateException.
          // Pages already copied have by then been written to the output, which is left open.
          byte[] documentBytes = documentStore
              .readDocument(mappedUserDoc.getHandle())
              .orElseThrow(() -> new IllegalStateException(
                  "Could not read document for handle: " + mappedUserDoc.getHandle()));
          reader = new PdfReader(documentBytes);

          for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            page = copyWriter.getImportedPage(reader, i);
            // Both bookmarks are created lazily on the first copied page. A category whose
            // requirements have no mapped documents therefore gets no bookmark at all.
            if (categoryOutline == null) {
              PdfCopy.PageStamp stamper = copyWriter.createPageStamp(page);
              categoryOutline = new PdfOutline(stamper.getOverContent().getRootOutline(),
                  PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                  category.getLabel(dataModel));
            }
            // The document bookmark is reset per requirement, not per mapped file. Several files
            // mapped to one requirement share one bookmark at the first file's first page.
            if (documentOutline == null) {
              documentOutline = new PdfOutline(categoryOutline,
                  PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                  resolvedDocument.getLabel(dataModel));
            }
            copyWriter.addPage(page);
            // The counter must advance with every added page. For example, with crtPage at 2 and a
            // 3-page file, that file's bookmarks target page 2 and the next file starts at 5.
            crtPage++;
          }
          copyWriter.freeReader(reader);
          reader.close();
          monitor.worked(1);
        }
      }
    }

    // Extra documents
    crtPage = addExtraDocuments(monitor, extraDocs, copyWriter, crtPage);
    addErefDocuments(monitor, copyWriter, crtPage);
    doc.close();

    monitor.done();
  }

  /**
   * Copies each extra document in list order under one lazily created "extra" section bookmark,
   * with one child bookmark per document labelled by its description. It returns the counter
   * advanced by the number of pages copied; with an empty list it returns crtPage unchanged.
   */
  private int addExtraDocuments(@NotNull ProgressMonitor monitor, List<ExtraUserDocument> extraDocs,
      PdfCopy copyWriter, int crtPage) throws IOException, DocumentException {
    PdfReader reader;
    PdfImportedPage page;
    if (!extraDocs.isEmpty()) {
      PdfOutline sectionOutline = null;
      for (ExtraUserDocument extraDoc : extraDocs) {
        byte[] documentBytes = documentStore
            .readDocument(extraDoc.getHandle())
            .orElseThrow(() -> new IllegalStateException(
                "Could not read extra document for handle: " + extraDoc.getHandle()));
        reader = new PdfReader(documentBytes);
        // A fresh document bookmark per extra document means each description points to that
        // document's first page.
        PdfOutline documentOutline = null; // Bookmarker section
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
          page = copyWriter.getImportedPage(reader, i);
          if (sectionOutline == null) {
            PdfCopy.PageStamp stamper = copyWriter.createPageStamp(page);
            sectionOutline = new PdfOutline(stamper.getOverContent().getRootOutline(),
                PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                LOC_HELPER.translate("archive.justificatifs.extra"));
          }
          if (documentOutline == null) {
            documentOutline = new PdfOutline(sectionOutline,
                PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                extraDoc.getDescription());
          }
          copyWriter.addPage(page);
          crtPage++;
        }
        copyWriter.freeReader(reader);
        reader.close();
        // The tick comes after the reader is freed, so the progress unit matches a fully copied
        // document.
        monitor.worked(1);
      }
    }
    return crtPage;
  }


  /**
   * Appends the eRelevé statement PDFs under one lazily created section bookmark, each entry
   * labelled with the file name. The final page counter is not returned because nothing follows
   * this section.
   */
  private void addErefDocuments(@NotNull ProgressMonitor monitor, PdfCopy copyWriter, int crtPage) throws IOException, DocumentException {
    PdfReader reader;
    PdfImportedPage page;
    if (!erefDocuments.isEmpty()) {
      PdfOutline sectionOutline = null;
      for (EReleveDocument erefDocument : erefDocuments) {
        // An entry without a statement PDF, or whose PDF has no bytes, contributes no pages, no
        // bookmark and no progress tick. If every entry is skipped, the section bookmark is never
        // created.
        if(erefDocument.getTaxStatementPdf() == null){
          // Documents without a PDF are skipped
          continue;
        }
        byte[] documentBytes = erefDocument.getTaxStatementPdf().getFileData();
        if(documentBytes == null){
          continue;
        }
        reader = new PdfReader(documentBytes);
        PdfOutline documentOutline = null; // Bookmarker section
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
          page = copyWriter.getImportedPage(reader, i);
          if (sectionOutline == null) {
            PdfCopy.PageStamp stamper = copyWriter.createPageStamp(page);
            sectionOutline = new PdfOutline(stamper.getOverContent().getRootOutline(),
                PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                LOC_HELPER.translate("archive.justificatifs.eref"));
          }
          if (documentOutline == null) {
            documentOutline = new PdfOutline(sectionOutline,
                PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), copyWriter),
                erefDocument.getFileName());
          }
          copyWriter.addPage(page);
          crtPage++;
        }
        copyWriter.freeReader(reader);
        reader.close();
        monitor.worked(1);
      }
    }
  }

  /**
   * Reads the image from the resources next to ArchiveGenerationTask. It is scaled to fit a square
   * the size of the list font, 10 by 10 points, keeping its aspect ratio, so it lines up with a
   * list line.
   */
  private Image loadCheckboxImage(String resName) throws IOException, BadElementException {
    assert resName != null;
    Image img = Image
        .getInstance(IOUtils.toByteArray(ArchiveGenerationTask.class.getResourceAsStream(resName)));
    img.scaleToFit(LIST_FONT.getSize(), LIST_FONT.getSize());
    return img;
  }
}
