package ch.fendenix.tax.vd.presentation.cd.pdf.table;

/**
 * The type of section title.
 */
public enum SectionTitleType {
	/**
	 * No TITRE_3 constant exists, so TITRE_3 fonts are used only for column headers.
	 */
	TITRE_1,
	TITRE_2,
	TITRE_4;
}
