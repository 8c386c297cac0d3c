package ch.fendenix.tax.vd.presentation.cd.pdf.table;

/**
 * Decides how much is dropped when no user data is present; BLOCK works per block, SECTION per
 * section.
 */
public enum FilteringStrategy {

	/**
	 * Filter on blocks -> When a block contains no data, it will be ignored (i.e. not rendered).
	 */
	BLOCK,
	/**
	 * Filter on sections -> If a section contains no data, the section title and all of its blocks will be ignored.
	 */
	SECTION,
	/**
	 * No filtering -> Everything is rendered (headers, titles, etc.), even if no user data is provided.
	 */
	NO_FILTERING;
}
