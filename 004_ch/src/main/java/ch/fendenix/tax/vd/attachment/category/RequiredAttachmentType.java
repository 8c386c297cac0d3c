/*
 * Enumerates each supporting document the declaration can require. Each constant binds it to a
 * RequiredAttachmentCategory, to whether it concerns the conjoint, to the LMK path whose flag
 * governs it, and to a label key plus any add-on LMKs. All values are fixed when the class loads,
 * through the single constructor, and the getters only return them. Several constants share one
 * stateLmk and differ only in their label, so one flag yields more than one expected piece.
 */
package ch.fendenix.tax.vd.attachment.category;

import javax.annotation.Nonnull;

public enum RequiredAttachmentType {
    // ================================= Independant Contribuable =================================
    INDEPENDANT_PRINCIPALE_CTR_1(RequiredAttachmentCategory.REVENU_INDEPENDENT, false, "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsPrincipale", false, "attachment.text.independant.principale.contribuable.piece1"),
    /**
     * Same stateLmk as the constant above; only the label key differs, so the contribuable's
     * principal-activity flag stands for two separate pieces, piece1 and piece2.
     */
    INDEPENDANT_PRINCIPALE_CTR_2(RequiredAttachmentCategory.REVENU_INDEPENDENT, false, "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsPrincipale", false, "attachment.text.independant.principale.contribuable.piece2"),
    // ================================= Independant Conjoint =================================
    INDEPENDANT_PRINCIPALE_CJT_1(RequiredAttachmentCategory.REVENU_INDEPENDENT, true, "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsPrincipale", false, "attachment.text.independant.principale.conjoint.piece1"),
    /**
     * Conjoint variants pass true for conjoint and read the ActivitesIndependantesConjoint path
     * instead of the Contribuable one.
     */
    INDEPENDANT_PRINCIPALE_CJT_2(RequiredAttachmentCategory.REVENU_INDEPENDENT, true, "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsPrincipale", false, "attachment.text.independant.principale.conjoint.piece2"),
    // ================================= Independant Accessoire Contribuable =================================
    INDEPENDANT_ACCESSOIRE_CTR_1(RequiredAttachmentCategory.REVENU_INDEPENDENT, false, "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsAccessoire", false, "attachment.text.independant.accessoire.contribuable.piece1"),
    INDEPENDANT_ACCESSOIRE_CTR_2(RequiredAttachmentCategory.REVENU_INDEPENDENT, false, "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsAccessoire", false, "attachment.text.independant.accessoire.contribuable.piece2"),
    // ================================= Independant Accessoire Conjoint =================================
    INDEPENDANT_ACCESSOIRE_CJT_1(RequiredAttachmentCategory.REVENU_INDEPENDENT, true, "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsAccessoire", false, "attachment.text.independant.accessoire.conjoint.piece1"),
    INDEPENDANT_ACCESSOIRE_CJT_2(RequiredAttachmentCategory.REVENU_INDEPENDENT, true, "Einkommen.ActivitesIndependantesConjoint.FlagAttachmentsAccessoire", false, "attachment.text.independant.accessoire.conjoint.piece2"),
    // ================================= Titres =================================
    TITRES_RELEVE_BANCAIRES(RequiredAttachmentCategory.ETAT_TITRES, false, "Titre.ReleveBancaire.FlagAttachments", false, "attachment.text.titres.releve", "Titre.ReleveBancaire.NomBanques"),
    TITRES_RELEVE_RUS164(RequiredAttachmentCategory.ETAT_TITRES, false, "Titre.FeuilleComplementaire.Rus164.ReleveFiscal.FlagAttachments", false, "attachment.text.titres.releve", "Titre.ReleveBancaire.NomBanques"),
    TITRES_RELEVE_DA1(RequiredAttachmentCategory.ETAT_TITRES, false, "Titre.FeuilleComplementaire.Da1.ReleveFiscal.FlagAttachments", false, "attachment.text.titres.releve", "Titre.ReleveBancaire.NomBanques"),
    /**
     * Only constant with two add-on LMKs; getAddOnLmks returns them in the order written here,
     * descriptions before dates.
     */
    TITRES_LOTTERY(RequiredAttachmentCategory.ETAT_TITRES, false, "Titre.GainLoterie.FlagAttachments", false, "attachment.text.titres.loterie", "Titre.GainLoterie.FormattedDescriptions", "Titre.GainLoterie.FormattedDates"),

    ;

    //e.g. "Einkommen.ActivitesIndependantesContribuable.FlagAttachmentsPrincipale" => Checking the FlagAttachmentsPrincipale allows us to determine if a document is required for Einkommen.ActivitesIndependantesContribuable
    private final @Nonnull RequiredAttachmentCategory requiredAttachmentCategory;
    private final boolean conjoint;
    private final @Nonnull String stateLmk;
    /**
     * False for every constant declared above.
     */
    private final boolean getLabelFromModel;
    private final @Nonnull String label;
    // Add On LMKs are used to add additional LMKs (and therefore translated information) to the labels.
    private final @Nonnull String[] addOnLmks;

    /**
     * Constants that pass no add-on LMKs receive an empty array from the varargs call, not null;
     * the null branch below only matters when null is passed explicitly.
     */
    RequiredAttachmentType(@Nonnull RequiredAttachmentCategory requiredAttachmentCategory, boolean conjoint, @Nonnull String stateLmk, boolean getLabelFromModel, @Nonnull String label, @Nonnull String... addOnLmks) {
        // Checked only when assertions are enabled with -ea; otherwise null arguments are stored
        // as given.
        assert requiredAttachmentCategory != null && stateLmk != null && label != null;
        this.requiredAttachmentCategory = requiredAttachmentCategory;
        this.conjoint = conjoint;
        this.stateLmk = stateLmk;
        this.getLabelFromModel = getLabelFromModel;
        this.label = label;
        this.addOnLmks = addOnLmks == null ? new String[0] : addOnLmks;
    }

    public @Nonnull RequiredAttachmentCategory getRequiredAttachmentCategory() {
        return requiredAttachmentCategory;
    }

    public boolean isConjoint() {
        return conjoint;
    }

    public @Nonnull String getStateLmk() {
        return stateLmk;
    }

    public boolean isGetLabelFromModel() {
        return getLabelFromModel;
    }

    public @Nonnull String getLabel() {
        return label;
    }

    /**
     * Hands out the enum's own array rather than a copy, so any element a caller writes into it is
     * seen by every later caller of this constant.
     */
    public @Nonnull String[] getAddOnLmks() {
        return addOnLmks;
    }
}
