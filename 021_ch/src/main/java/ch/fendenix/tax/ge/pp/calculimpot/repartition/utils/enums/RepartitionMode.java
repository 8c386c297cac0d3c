/*
 * Lists the repartition modes, each carrying a French display label that toString returns and
 * fromString matches.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums;

public enum RepartitionMode {
        LOCALISATION_OU_DOMICILE("Localisation ou domicile"),
        REVENUS_ACTIVITE("Revenus d'activités"),
        DOMICILE_PRINCIPAL("Domicile principal"),
        REVENUS_NETS("Revenus nets"),
        ACTIFS_BRUTS_DE_FORTUNE("Actifs bruts de fortune"),
        FORTUNE_BRUTE("Fortune brute"),
        FORTUNE_NETTE("Fortune nette");

    private String text;

    RepartitionMode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Matches the label, not the constant name, ignoring case: "revenus nets" gives REVENUS_NETS
     * while "REVENUS_NETS" fails. Null or unknown text throws IllegalArgumentException.
     */
    public static RepartitionMode fromString(String text) {
        if (text != null) {
            for (RepartitionMode mode : RepartitionMode.values()) {
                if (text.equalsIgnoreCase(mode.text)) {
                    return mode;
                }
            }
        }
        throw new IllegalArgumentException("No constant with text " + text + " found");
    }

}
