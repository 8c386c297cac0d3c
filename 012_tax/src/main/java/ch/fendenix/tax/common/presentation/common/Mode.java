package ch.fendenix.tax.common.presentation.common;

/**
 * Display mode of a declaration: page by page (wizard) or on the form images (expert). The id is
 * the mode number TaxmeController keeps (1 wizard, 2 expert).
 */
public enum Mode {
	/**
	 * Use getId for the mode number: ordinal() would give 0 and 1 instead of 1 and 2.
	 */
	WIZARD(1), EXPERT(2);

	private final int id;

	private Mode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
