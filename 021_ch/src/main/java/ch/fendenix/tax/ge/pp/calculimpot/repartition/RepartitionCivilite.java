/*
 * Enum whose DEFAULT value stands for empty or null text, so toString and fromString convert each
 * value to text and back.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition;

/**
 * CT : Contribuable
 * CJ : Conjoint
 * FO : Foyer
 */
public enum RepartitionCivilite {

    CT,
    CJ,
    FO,
    DEFAULT;

    public static RepartitionCivilite fromString(String text) {
        if (text != null && text.length() > 0) {
            // The name must match a constant exactly, case included; any other non-empty text
            // makes valueOf throw IllegalArgumentException.
            return RepartitionCivilite.valueOf(RepartitionCivilite.class, text);
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        if (equals(DEFAULT)) {
            return "";
        } else {
            return super.toString();
        }
    }
}
