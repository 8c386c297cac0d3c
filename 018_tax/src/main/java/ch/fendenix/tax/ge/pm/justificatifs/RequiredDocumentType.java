/*
 * Lists the documents a declaration may need, each with a numeric id, a category, a state key, a
 * label key, a flag and optional add-on keys. A static block groups every constant by category
 * into a read-only map, and an assertion checks that the ids are distinct. The _SA constants use
 * ids 11 to 14 and the matching _AF constants use 21 to 24.
 */
package ch.fendenix.tax.ge.pm.justificatifs;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Represents a document the tax-payer needs to provide.<br>
 * <br>
 * Each enumeration-entry describes one document. The documents exist in two variants
 * ({@code _SA} and {@code _AF}), each with its own unique id and state key.
 */
public enum RequiredDocumentType {

	COMPTES_ANNUELS_SA(
		11, Category.JUSTIFICATIFS_REQUIS,
		"Declaration", false, "label.justificatifs.category.comptesAnnuels"),

	CERT_DE_SALAIRE_SA(
		12, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees.CSStateItem", false, "label.justificatifs.category.certSalaire"),

	ETATS_LOCATIFS_SA(
		13, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees.etatLocatifStateItem", false, "label.justificatifs.category.etatsLocatifs"),

	REPARTITION_INTERNATIONALE_SA(
		14, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees.repartitionInternationaleStateItem", false,
			"label.justificatifs.category.repartitionInternationale"),

	COMPTES_ANNUELS_AF(
		21, Category.JUSTIFICATIFS_REQUIS,
		"Declaration_af", false, "label.justificatifs.category.comptesAnnuels"),

	CERT_DE_SALAIRE_AF(
		22, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees_af.CSStateItem", false, "label.justificatifs.category.certSalaire"),

	ETATS_LOCATIFS_AF(
		23, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees_af.etatLocatifStateItem", false, "label.justificatifs.category.etatsLocatifs"),

	REPARTITION_INTERNATIONALE_AF(
		24, Category.JUSTIFICATIFS_REQUIS,
		"DonneesTechniquesCalculees_af.repartitionInternationaleStateItem", false,
			"label.justificatifs.category.repartitionInternationale");

	private final int id;
	private final Category category;
	private final String stateLmk;
	private final boolean getLabelFromModel;
	private final String label;

	/**
	 * Usually, will be empty.
	 */
	private final String[] addOnLmks;

	/**
	 * To be filled in the static ctor.
	 */
	private static final Map<Category, Set<RequiredDocumentType>> CATEGORIES;

	static {
		// EnumMap iterates in Category declaration order; a category with no document type gets no
		// key, so get returns null for it rather than an empty set.
		final Map<Category, Set<RequiredDocumentType>> tmpMap = new EnumMap<Category, Set<RequiredDocumentType>>(
			Category.class);

		// values() follows declaration order and EnumSet iterates by ordinal, so the set for
		// JUSTIFICATIFS_REQUIS reads ids 11 to 14, then 21 to 24.
		for (RequiredDocumentType requiredDocumentType : RequiredDocumentType.values()) {
			Set<RequiredDocumentType> justificatifs = tmpMap.get(requiredDocumentType.category);
			if (justificatifs == null) {
				justificatifs = EnumSet.noneOf(RequiredDocumentType.class);
				tmpMap.put(requiredDocumentType.category, justificatifs);
			}

			justificatifs.add(requiredDocumentType);
		}

		// Only the map is wrapped read-only; its values are the EnumSets built above.
		CATEGORIES = Collections.unmodifiableMap(tmpMap);

		// Runs only with assertions enabled: eight constants must give eight distinct ids, so
		// reusing 11 for a new entry would make class initialization fail with an AssertionError.
		assert Arrays.stream(RequiredDocumentType.values()).
		mapToInt(x -> x.getId()).
		distinct().
		count() == RequiredDocumentType.values().length : "All ids must be unique.";
	}


	RequiredDocumentType(
		int id,
		Category category, String stateLmk, boolean getLabelFromModel,
		String label, String... addOnLmks) {

		// addOnLmks is not asserted here; a null array is normalized below instead.
		assert category != null && stateLmk != null && label != null;

		this.id = id;
		this.category = category;
		this.stateLmk = stateLmk;
		this.getLabelFromModel = getLabelFromModel;
		this.label = label;
		// Omitted varargs already arrive as an empty array; this also turns an explicit null into
		// an empty array, so getAddOnLmks never returns null.
		this.addOnLmks = addOnLmks == null ? new String[0] : addOnLmks;
	}

	@Nonnull
	public static Map<Category, Set<RequiredDocumentType>> getCategoryMap() {
		return CATEGORIES;
	}

	public int getId() {
		return id;
	}

	@Nonnull
	public Category getCategory() {
		return category;
	}

	@Nonnull
	public String getStateLmk() {
		return stateLmk;
	}

	public boolean isGetLabelFromModel() {
		return getLabelFromModel;
	}

	@Nonnull
	public String getLabel() {
		return label;
	}

	@Nonnull
	public String[] getAddOnLmks() {
		return addOnLmks;
	}
}
