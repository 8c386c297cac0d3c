/*
 * Lists the categories under which supporting documents are grouped; each constant carries a label
 * key for the UI and, optionally, extra lmk keys used in the summary display.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public enum Category {
    GENERAL                 ("label.empty"),
    REVENU                  ("label.justificatifs.revenu"),
    INDEPENDANT             ("label.justificatifs.independant"),
    AGRICULTEUR             ("label.justificatifs.agriculteur"),
    GAIN_LIQUIDATION        ("label.justificatifs.gainLiquidation"),
    RENTE                   ("label.justificatifs.rentes"),
    PENSION_ALIM            ("label.justificatifs.pension_alim"),
    ENFANTS                 ("label.justificatifs.enfants"),
    FRAIS_PERFECTIONNEMENT  ("label.justificatifs.frais_perfectionnement"),
    FRAIS_PROFESSIONNELS    ("label.justificatifs.frais_professionnels"),
    /**
     * IMMEUBLE is the only constant given add-on keys, two of them.
     */
    IMMEUBLE                ("label.justificatifs.immeuble", "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.CommuneToPrint", "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.Rue"),
    TITRE                   ("label.justificatifs.titre"),
    COPROPRIETE             ("label.justificatifs.copropriete"),
    DETTE                   ("label.justificatifs.dette"),
    DEDUCTION               ("label.justificatifs.deduction"),
    COTISATION              ("label.justificatifs.cotisation"),
    FRAIS_HANDICAP          ("label.justificatifs.frais_handicap"),
    FRAIS_MALADIE           ("label.justificatifs.frais_maladie"),
    PERSONNE_SECOURUE       ("label.justificatifs.personne_secourue"),
    SUBSIDE_CAISSE_MALADIE  ("label.justificatifs.subside_caisse_maladie"),
    FORTUNE                 ("label.justificatifs.fortune");

    private final String key;

    /**
     * Holds the varargs array, so constants declared with only a label key get a zero-length
     * array, not null.
     */
    private final String[] addOnsLmk;


    /** Enum constructor.
     *
     * @param key : general key of the category used by UI lmk system
     * @param addOns : additional lmk keys used in summary display
     *                 (one key per value if multiple value response summay are enable for the category)
     */
    Category(String key, String... addOns) {
        // This null check runs only when assertions are enabled.
        assert key != null;
        this.key = key;
        this.addOnsLmk = addOns;
    }

    /**
     * @return the category's key string.
     */
    public @NonNull String getKey() {
        return key;
    }

    /**
     * Returns the array held by the constant itself, so every caller shares the same instance; for
     * every constant except IMMEUBLE it is empty.
     */
    public @Nullable String[] getAddOnsLmk() {
        return addOnsLmk;
    }
}
