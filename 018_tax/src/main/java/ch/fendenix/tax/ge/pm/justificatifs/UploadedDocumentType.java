package ch.fendenix.tax.ge.pm.justificatifs;

import javax.annotation.Nonnull;

/**
 * Document types that can be uploaded.
 */
public enum UploadedDocumentType {

	/**
	 * The second required type here is COMPTES_ANNUELS_SA.
	 */
	COMPTES_ANNUELS("documents.category.comptesAnnuels", "BILAN_COMPTABLE",
		new RequiredDocumentType[] {
			RequiredDocumentType.COMPTES_ANNUELS_AF, RequiredDocumentType.COMPTES_ANNUELS_SA
		}),
	CERT_DE_SALAIRE("documents.category.certsDeSalaire", "CERTIFICAT_SALAIRE",
		new RequiredDocumentType[] {
			RequiredDocumentType.CERT_DE_SALAIRE_AF, RequiredDocumentType.CERT_DE_SALAIRE_SA
		}),
	ETATS_LOCATIFS("documents.category.etatsLocatifs", "ETAT_LOCATIF",
		new RequiredDocumentType[] {
			RequiredDocumentType.ETATS_LOCATIFS_AF, RequiredDocumentType.ETATS_LOCATIFS_SA
		}),
	/**
	 * This list pairs REPARTITION_INTERNATIONALE_SA, its own _SA type.
	 */
	REPARTITION_INTERNATIONALE("documents.category.repartitionInternationale", "REPARTITION_INTERNATIONALE",
		new RequiredDocumentType[] {
			RequiredDocumentType.REPARTITION_INTERNATIONALE_AF, RequiredDocumentType.REPARTITION_INTERNATIONALE_SA
		}),
	/**
	 * AUTRES has no mapping, so getMappedRequiredDocTypes returns null for it; callers must check
	 * before iterating.
	 */
	AUTRES("documents.category.autres", "AUTRES", null);

	private final String key;
	private final String uploadKey;
	private final RequiredDocumentType[] mappedRequiredDocTypes;

	UploadedDocumentType(String key, String uploadKey, RequiredDocumentType[] mappedRequiredDocTypes) {
		assert key != null && uploadKey != null;
		this.key = key;
		this.uploadKey = uploadKey;
		this.mappedRequiredDocTypes = mappedRequiredDocTypes;
	}

	/**
	 * Label key of the document type
	 */
	@Nonnull
	public String getKey() {
		return key;
	}

	/**
	 * Upload key of the document type
	 */
	@Nonnull
	public String getUploadKey() {
		return uploadKey;
	}

	/**
	 * Mapping to RequiredDocumentType for matching
	 */
	public RequiredDocumentType[] getMappedRequiredDocTypes() {
		// The internal array is returned as is, so a change by the caller alters the mapping for
		// every user of the enum.
		return mappedRequiredDocTypes;
	}
}
