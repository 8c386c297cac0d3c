package ch.fendenix.tax.vd.attachment.category;

/**
 * Catégories de pièces justificatives
 */
public enum AttachmentCategory {

	/**
	 * None of the constants passes add-on LMKs, so each has an empty array, and
	 * AttachmentCategoryGroup builds one simple group per category instead of dynamic groups.
	 */
	REVENU_INDEPENDENT("attachments.category.revenus"),
	FRAIS_PROFESSIONNELS("attachments.category.fraisProfessionnels"),
	IMMEUBLE("attachments.category.immeuble"),
	DETTES("attachments.category.dettes"),
	ETAT_TITRES("attachments.category.etatTitres"),
	DEDUCTIONS("attachments.category.deductions");

	/**
	 * Clé de traduction pour le titre de la section
	 */
	private final String key;

	/**
	 * Tableau des LMKs pouvant apparaître dans la clé de traduction précédente
	 */
	private final String[] addOnsLmk;

	/**
	 * The first add-on LMK drives the dynamic groups: one group is built per DMK it resolves to,
	 * and the other LMKs are read relative to that DMK.
	 */
	AttachmentCategory(
			String key,
			String... addOns) {
		assert key != null && addOns != null;
		this.key = key;
		this.addOnsLmk = addOns;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the addOnsLmk
	 */
	public String[] getAddOnsLmk() {
		// Returns the internal array itself, so callers must not modify it; a change would affect
		// every later resolution.
		return addOnsLmk;
	}
}
