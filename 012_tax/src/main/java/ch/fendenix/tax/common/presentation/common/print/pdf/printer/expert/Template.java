package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;

import com.lowagie.text.pdf.PdfTemplate;

/**
 * A pdf template with a text to write on it.
 */
public class Template extends ItemDTO {

	private static final long serialVersionUID = 1L;

	private String text;

	/**
	 * Transient, so it is not kept when the item is serialized.
	 */
	private transient PdfTemplate pdfTemplate;

    private FontDTO font;

	private int alignment;

	/**
	 * Constructor
	 * 
	 * @param template
	 *            the iText PdfTemplate
	 * @param text
	 *            the text to write on the template
	 * @param font
	 *            the font for the text
	 * @param alignment
	 *            the alignment of the text
	 */
	public Template(PdfTemplate template, String text, FontDTO font, int alignment) {
		// Position is 0,0 and the size is truncated to whole units from the template.
		super(0, 0, (int) template.getWidth(), (int) template.getHeight(), null, 0, null);

		this.pdfTemplate = template;
		this.text = text;
		this.font = font;
		this.alignment = alignment;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the template
	 */
	public PdfTemplate getPdfTemplate() {
		return pdfTemplate;
	}

	/**
	 * @return the font
	 */
	public FontDTO getFont() {
		return font;
	}

	/**
	 * @return the alignment of the text
	 */
	public int getAlignment() {
		return alignment;
	}

	@Override
	public String getItemType() {
		return "Template";
	}
}
