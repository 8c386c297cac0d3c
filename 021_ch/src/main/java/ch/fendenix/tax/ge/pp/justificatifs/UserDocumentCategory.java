package ch.fendenix.tax.ge.pp.justificatifs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Classification des types de justificatifs présentées à l’utilisateur.
 */
public enum UserDocumentCategory {
	RELEVE_FISCAL("documents.category.releveFiscal", "DOCUMENT_ANNEXE_F", true),
	TITRES("documents.category.titres", "DOCUMENT_ANNEXE_F", false),
	INDEPENDANT("documents.category.independant", "DOCUMENT_ANNEXE_B", false),
	IMMOBILIER("documents.category.immobilier", "DOCUMENT_ANNEXE_D", false),
	AUTRES("documents.category.autres", "DOCUMENT_ANNEXE_V", false);

	/**
	 * Clé de traduction
	 */
	@Nonnull
	private final String key;
	/**
	 * Clé utilisée pour le téléversement
	 */
	@Nonnull
	private final String uploadKey;
	/**
	 * True only for RELEVE_FISCAL.
	 */
	private final boolean canHaveBarcode;

	UserDocumentCategory(@Nonnull String key, @Nonnull String uploadKey, boolean canHaveBarcode) {
		Objects.requireNonNull(key, "Key cannot be null.");
		Objects.requireNonNull(uploadKey, "Upload key cannot be null.");
		this.key = key;
		this.uploadKey = uploadKey;
		this.canHaveBarcode = canHaveBarcode;
	}

	@Nonnull
	public String getKey() {
		return key;
	}

	@Nonnull
	public String getUploadKey() {
		return uploadKey;
	}

	public boolean isCanHaveBarcode() {
		return canHaveBarcode;
	}

	@Nonnull
	public static List<Object> onlyThoseWithBarcode(boolean hasBarcode) {
		List<Object> subSet = new ArrayList<>();

		// Cas où on ne prend que les documents pour lesquels il est demandé d’indiquer le code-barre
		if (hasBarcode) {
			subSet.add(RELEVE_FISCAL);
		}
		// Sinon on prend tous les documents
		else {
			subSet.add(RELEVE_FISCAL);
			subSet.add(TITRES);
			subSet.add(INDEPENDANT);
			subSet.add(IMMOBILIER);
			subSet.add(AUTRES);
		}

		return subSet;
	}

	@Nonnull
	public static List<Object> withBarcode(boolean hasBarcode) {
		List<Object> subSet = new ArrayList<>();

		// Cas où on ne prend que les documents pour lesquels il est demandé d’indiquer le code-barre
		if (hasBarcode) {
			subSet.add(RELEVE_FISCAL);
		}
		// Cas où on ne prend que les documents pour lesquels il n’est pas demandé d’indiquer le code-barre
		else {

			subSet.add(TITRES);
			subSet.add(INDEPENDANT);
			subSet.add(IMMOBILIER);
			subSet.add(AUTRES);
		}

		return subSet;
	}
}
