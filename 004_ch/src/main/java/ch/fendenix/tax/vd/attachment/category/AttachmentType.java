package ch.fendenix.tax.vd.attachment.category;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Interface matérialisant une catégorie de pièces justicatives (p.ex. {@link RequiredAttachmentType},
 * {@link OptionalAttachmentType}) au sens de leur traitement par {@link AttachmentCategoryGroup}
 */
public interface AttachmentType {

	/**
	 * La catégorie d'une pièce justificative est utilisée pour déterminer sa localisation dans l'arborescence.
	 *
	 * @return la categorie of the attachment
	 */
	@NonNull
	AttachmentCategory getAttachmentCategory();

	/**
	 * Indique si cette pièce est associée au contribuable ou à son conjoint.
	 *
	 * @return True if the attachment is related to the spouse, false if it is related to the taxpayer
	 */
	boolean isConjoint();

	/**
	 * Retourne la clé associée à la pièce.
	 * <ul>
	 * <li>Pour une pièce simple, retourne le DMK du flag pour obligatoire / optionnel </li>
	 * <li>Pour une pièce composite, retourne une des clés de métadonnées utilisée par
	 * {@link AttachmentCategoryGroup#resolveAll(Map, Map)}</li>
	 * </ul>
	 *
	 * @return the state key of the attachment. Can be a logic model key if the path contains a table.
	 */
	@NonNull
	String getStateLmk();

	/**
	 * Indique si le label de la pièce doit être récupéré dans le modèle de donnée
	 * <ul>
	 * <li>Pour une pièce simple, retourne false</li>
	 * <li>Pour une pièce composite, retourne true pour utiliser une métadonnées dans le modèle de données au
	 * moment de la constitution du label </li>
	 * </ul>
	 *
	 * @return true if the label must be fetched from the data model, false otherwise
	 */
	boolean isGetLabelFromModel();

	/**
	 * Retourne la clé du label associé à la pièce.
	 * <ul>
	 * <li>Pour une pièce simple, retourne la clé de traduction du label</li>
	 * <li>Pour une pièce composite, retourne une des clés de métadonnées utilisée par
	 * {@link #isGetLabelFromModel()}</li>
	 * </ul>
	 *
	 * @return the label or the lmk from which to gather the value
	 */
	@NonNull
	String getLabel();

	/**
	 * Retourne si nécessaire toutes les LMKs utilisée pour construire la label
	 * <ul>
	 * <li>Pour une pièce simple, retourne un tableau vide</li>
	 * <li>Pour une pièce composite, retourne le tableau des clés de métadonnées utilisées par
	 * {@link AttachmentCategoryGroup#resolveAll(Map, Map)}</li>
	 * </ul>
	 *
	 * @return An array of addons keys or an empty array if nothing is required
	 */
	@NonNull
	String[] getAddOnLmks();

}
