package ch.fendenix.tax.ge.pp.presentation.cd.util;

import java.util.Arrays;
import java.util.List;

/**
 * Calcule le code de contrôle d'un code de déclaration, à partir de l'année fiscale
 * et du numéro de contribuable.
 */
public class CodeDeclarationIdentificationCodeCalculator {

    private final String textAddition = "";
    // Constant Value
    private final String checksumFormat = "AAA";
    private final String steuerjahr;

    public CodeDeclarationIdentificationCodeCalculator(String steuerjahr) {
        this.steuerjahr = steuerjahr;
    }

    private final static List<Character> _LIST_CHAR = Arrays.asList('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
            'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z');

    private final static List<Character> _LIST_NUM = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');

    public String getCodeDeclarationWithControlCode(String noContribuable, String codeDecla) {
        return getCodeDeclarationWithControlCode(noContribuable, codeDecla, steuerjahr, textAddition, checksumFormat);
    }

    /**
     * @param noContribuable numéro de contribuable, seuls ses chiffres sont pris en compte
     * @return le code de contrôle
     */
    public String getCodeDeclarationControlCode(String noContribuable, String codeDecla) {
        // Keeps only digits, so "1.234-5" becomes "12345". The other method strips only dots and
        // dashes, so the two codes differ for inputs containing other characters.
        String noCtrb = noContribuable.replaceAll("[^\\d]", "");
        // Math.abs of Integer.MIN_VALUE stays negative. codageIdentifiant absorbs that through its
        // own Math.abs on each digit.
        return codageIdentifiant(Math.abs((steuerjahr + noCtrb + codeDecla.replace("-", "")).hashCode()), checksumFormat);
    }

    /**
     * @param noContrib numéro de contribuable, points et tirets sont ignorés
     * @return le code de déclaration suivi de son code de contrôle
     */
    private static String getCodeDeclarationWithControlCode(String noContrib, String codeDecla, String year, String textAddition,
            String expectedFormat) {

        // retire les points et tirets du numéro de contribuable
        noContrib = noContrib.replace(".", "").replace("-", "");
        // compute
        return codeDecla +
                "-" +
                codageIdentifiant(Math.abs((year + noContrib + codeDecla.replace("-", "") + textAddition).hashCode()), expectedFormat);
    }

    /**
     * @param identifiant un entier positif
     * @param pFormatCodage une chaine composée de 0 et A
     * @return une chaine généralement de la même longueur que pFormatCodage
     */
    public static String codageIdentifiant(long identifiant, String pFormatCodage) {

        boolean isNum;
        char[] buff = pFormatCodage.toCharArray();
        // The format is filled from the right. Positions left over once identifiant reaches 0 keep
        // their format character, so 0 gives "AAA" unchanged.
        int i = pFormatCodage.length() - 1;
        int modulo = 0;
        while (identifiant != 0) {
            isNum = (pFormatCodage.charAt(i) == '0');
            modulo = isNum ? 10 : 24;
            int index = Math.abs((int) (identifiant % (modulo)));
            buff[i] = isNum ? _LIST_NUM.get(index) : _LIST_CHAR.get(index);
            // long division
            identifiant /= modulo;
            // Stops at the leftmost position even if identifiant is not yet 0, so the higher-order
            // part is dropped and the result never grows past the format length.
            if (i == 0) {
                break;
            } else {
                i--;
            }
        }
        StringBuffer s = new StringBuffer();
        s.append(buff);
        return s.toString();
    }

}
