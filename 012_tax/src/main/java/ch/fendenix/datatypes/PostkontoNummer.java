package ch.fendenix.datatypes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Postkontonummer, geschrieben <code>xx-xxxxxx-x</code> (die mittlere Nummer mit bis zu 6 Ziffern,
 * z.B. 01-162-8) oder als 9 Ziffern ohne Striche. Die letzte Ziffer ist die Pruefziffer nach
 * Modulo 10 rekursiv ueber die 8 Ziffern davor (mittlere Nummer auf 6 Stellen mit Nullen ergaenzt).
 */
public class PostkontoNummer {
    /**
     * Groups 1 to 3 hold the dashed form, and groups 4 to 6 hold the nine-digit form.
     */
    private static final Pattern FORMAT = Pattern.compile("(\\d{2})-(\\d{1,6})-(\\d)|(\\d{2})(\\d{6})(\\d)");
    private static final int[] MODULO10_REKURSIV = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };

    private final String nummer;

    /**
     * @param nummer die Nummer wie eingegeben
     */
    public PostkontoNummer(String nummer) {
        this.nummer = nummer == null ? null : nummer.trim();
    }

    /**
     * @return true, wenn die Nummer die Form einer Postkontonummer und eine gueltige Pruefziffer hat
     */
    public boolean isValid() {
        if (nummer == null) {
            return false;
        }
        Matcher m = FORMAT.matcher(nummer);
        if (!m.matches()) {
            return false;
        }
        int g = m.group(1) != null ? 1 : 4;
        // Pads the middle part to 6 digits, so 01-162-8 becomes 01000162.
        String konto = m.group(g) + "000000".substring(m.group(g + 1).length()) + m.group(g + 1);
        int uebertrag = 0;
        for (int i = 0; i < konto.length(); i++) {
            uebertrag = MODULO10_REKURSIV[(uebertrag + konto.charAt(i) - '0') % 10];
        }
        // For 01000162 the final carry is 2, so the check digit is (10 - 2) % 10 = 8, which
        // matches. A carry of 0 gives 0.
        return (10 - uebertrag) % 10 == m.group(g + 2).charAt(0) - '0';
    }

    @Override
    public String toString() {
        return nummer;
    }
}
