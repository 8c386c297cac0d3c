package ch.fendenix.datatypes;

import java.util.regex.Pattern;

/**
 * Neue 13-stellige AHV-Versichertennummer (Sozialversicherungsnummer), geschrieben
 * <code>756.xxxx.xxxx.xx</code> oder als 13 Ziffern ohne Punkte. Die letzte Ziffer ist die
 * Pruefziffer nach EAN-13.
 */
public class SozialversicherungsNummer {
    /**
     * Dots are accepted only in the full 756.xxxx.xxxx.xx layout. Mixed forms do not match.
     */
    private static final Pattern FORMAT = Pattern.compile("756(\\.\\d{4}\\.\\d{4}\\.\\d{2}|\\d{10})");

    private final String nummer;

    /**
     * @param nummer die Nummer wie eingegeben
     */
    public SozialversicherungsNummer(String nummer) {
        this.nummer = nummer == null ? null : nummer.trim();
    }

    /**
     * @return true, wenn die Nummer die Form einer AHV-13-Nummer und eine gueltige Pruefziffer hat
     */
    public boolean isValid() {
        if (nummer == null || !FORMAT.matcher(nummer).matches()) {
            return false;
        }
        // Because FORMAT has matched, ziffern now holds exactly 13 digits.
        String ziffern = nummer.replace(".", "");
        // EAN-13: die ersten 12 Ziffern abwechselnd mit 1 und 3 gewichtet
        int summe = 0;
        for (int i = 0; i < 12; i++) {
            int ziffer = ziffern.charAt(i) - '0';
            summe += (i % 2 == 0) ? ziffer : 3 * ziffer;
        }
        // Gives the distance up to the next multiple of 10. A sum of 87 gives 3, and a sum of 90
        // gives 0.
        int pruefziffer = (10 - summe % 10) % 10;
        return pruefziffer == ziffern.charAt(12) - '0';
    }

    @Override
    public String toString() {
        return nummer;
    }
}
