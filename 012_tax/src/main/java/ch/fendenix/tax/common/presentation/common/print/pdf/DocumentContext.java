/*
 * Holds the shared state of one PDF print run: PdfFormRenderer builds it once and hands it to
 * ItemPrinterFactory, so item printers can share one document, writer, localization helper and
 * image source. Besides these fixed handles, it carries per-form values that the renderer rewrites
 * at each form start: page settings, value padding and page counters. It also holds collections
 * that printers fill while printing: extra items drained onto new pages, templates printed after
 * the last form, and outline entries keyed by form access key. The getters return these
 * collections live, so callers change them in place.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf;

import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Template;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.HyphenationAuto;
import com.lowagie.text.pdf.HyphenationEvent;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DocumentContext {

  private Document document;
  private PdfWriter writer;
  private LocalizationHelper locHelper;
  private ImageSource imgSource;
  /**
   * Queue of items added during printing; PdfFormRenderer copies and clears it batch by batch,
   * printing each batch on a new page until it stays empty.
   */
  private Collection extraItems;
  /**
   * 1-based page index inside the current expert form: the renderer sets it to 1 at form start and
   * adds one on each following page start.
   */
  private int formPage;
  /**
   * Set to 1 by the renderer at the start of each expert form.
   */
  private int formPages;
  private HyphenationAuto hypenation;
  /**
   * Templates registered by printers, printed by the renderer once after all forms.
   */
  private Collection templates;
  private boolean useBoldFonts;
  private ExpertDisplayInfoDTO.PageSettingsDTO pageSettings;
  /**
   * Set per expert form from its value print padding X.
   */
  private float valuePaddingHorizontal;
  /**
   * Starts as a default instance, so getConfiguration returns non-null unless a caller sets null.
   */
  private FormRendererConfiguration configuration = new FormRendererConfiguration();
  /**
   * Outline (bookmark) of each printed expert form by its access key; printers add their entries
   * below it.
   */
  private Map<String, PdfOutline> outlines = new HashMap<String, PdfOutline>();
  private AbstractConverter.ConverterContext globalConverterContext;

  public DocumentContext(Document document, PdfWriter writer, LocalizationHelper locHelper,
      ImageSource imgSource) {
    this.document = document;
    this.writer = writer;
    this.locHelper = locHelper;
    this.imgSource = imgSource;
    this.extraItems = new ArrayList();
    this.templates = new ArrayList();
    // Default converter context from the localization helper alone; the renderer replaces it when
    // it has its own converter context.
    this.globalConverterContext = new AbstractConverter.ConverterContext(locHelper, null, null);

    try {
      // Hyphenation follows the language of the current locale, with no country, and at least 2
      // characters before and after a break; a failing locale lookup turns into an unchecked
      // exception, so construction fails.
      String lang = locHelper.getCurrentLocale().getLanguage();
      this.hypenation = new HyphenationAuto(lang, null, 2, 2);
    } catch (LocalizationHelper.LocalizationHelperException e) {
      throw new RuntimeException("hyphenation initialization failed", e);
    }
  }

  public Document getDocument() {
    return this.document;
  }

  public PdfWriter getWriter() {
    return this.writer;
  }

  public LocalizationHelper getLocalizationHelper() {
    return this.locHelper;
  }

  public ImageSource getImageSource() {
    return this.imgSource;
  }

  public Collection getExtraItems() {
    return this.extraItems;
  }

  public void addExtraItem(ExpertDisplayInfoDTO.ItemDTO item) {
    // Rejects null when it is queued, not later when the renderer casts and prints the batch.
    if (item == null) { throw new NullPointerException("item must not be null"); }
    this.extraItems.add(item);
  }

  public int getFormPage() {
    return this.formPage;
  }

  public void setFormPage(int formPage) {
    this.formPage = formPage;
  }

  public int getFormPages() {
    return this.formPages;
  }

  public void setFormPages(int formPages) {
    this.formPages = formPages;
  }

  public HyphenationEvent getHyphenation() {
    return this.hypenation;
  }

  public Collection getTemplates() {
    return this.templates;
  }

  public void addTemplate(Template template) {
    this.templates.add(template);
  }

  public void setUseBoldFonts(boolean useBoldFonts) {
    this.useBoldFonts = useBoldFonts;
  }

  public boolean isUseBoldFonts() {
    return this.useBoldFonts;
  }

  public void setValuePaddingX(float valuePaddingX) {
    this.valuePaddingHorizontal = valuePaddingX;
  }

  public float getValuePaddingX() {
    return this.valuePaddingHorizontal;
  }

  public void setPageSettings(ExpertDisplayInfoDTO.PageSettingsDTO pageSettings) {
    this.pageSettings = pageSettings;
  }

  public ExpertDisplayInfoDTO.PageSettingsDTO getPageSettings() {
    return this.pageSettings;
  }

  public void setConfiguration(FormRendererConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * The configuration of the print run (properties, timestamp ...).
   */
  public FormRendererConfiguration getConfiguration() {
    return this.configuration;
  }

  /**
   * Live map; the renderer adds one outline per expert form under its access key, replacing any
   * earlier entry with the same key.
   */
  public Map<String, PdfOutline> getOutlines() {
    return this.outlines;
  }

  /**
   * Converter context of the print run (language), for printers that render values.
   */
  public AbstractConverter.ConverterContext getGlobalConverterContext() {
    return this.globalConverterContext;
  }

  public void setGlobalConverterContext(AbstractConverter.ConverterContext globalConverterContext) {
    this.globalConverterContext = globalConverterContext;
  }

}
