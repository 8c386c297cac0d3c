package ch.fendenix.tax.vd.attachment.utils;

/**
 * File extensions accepted as attachments (the file dialog filter *.pdf;*.png;*.jpg;*.jpeg); images are
 * converted to PDF when stored.
 */
public enum AttachmentExtension {

	/**
	 * Lower case and without the dot; JPG and JPEG are both accepted spellings.
	 */
	PDF("pdf"),
	PNG("png"),
	JPG("jpg"),
	JPEG("jpeg");

	private final String extension;

	private AttachmentExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}
