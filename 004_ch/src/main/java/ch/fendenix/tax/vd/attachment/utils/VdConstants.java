/*
 * Holds shared constants (the fr-CH default locale and two fixed keys) and builds the
 * FormRendererConfiguration used for printing.
 */
package ch.fendenix.tax.vd.attachment.utils;

import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;

import java.util.Locale;

public final class VdConstants {

    private VdConstants() {
    }


    public static final Locale DEFAULT_LOCALE = new Locale("fr", "ch");

    // hard-coded key for EXPERT access
    public static final String JUSTIFICATIFS_EXPERT_ACCESS_KEY = "Justificatifs#";

    public static final String STAMMDATEN_LMK = "Stammdaten.Declaration";



    public static FormRendererConfiguration newPrintConfiguration() {
        return initPrintConfiguration(new FormRendererConfiguration());
    }


    /**
     * Returns the result of withOutlineOpenByDefault(true); newPrintConfiguration applies it to a
     * fresh configuration, and a null argument fails at once with a NullPointerException.
     */
    public static FormRendererConfiguration initPrintConfiguration(FormRendererConfiguration configuration) {
        if (configuration == null) {
            throw new NullPointerException("Configuration cannot be null.");
        }

        return configuration
                .withOutlineOpenByDefault(true);
    }

}
