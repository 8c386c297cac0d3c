package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFConvertNoContribuableWithoutPoint implements CalcItem {

    /**
     * Enleve tous les caractères qui ne sont pas des chiffres de la chaine
     *
     * @param model
     * @param stack
     * @param dataModelKey
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Non-string input pushes an empty string rather than failing.
        String stringOnlyDigits = "";
        Object obj = stack.pop();
        if (obj instanceof String) {
            String noContribuable = (String) obj;
            stringOnlyDigits = removeAllNonDigits(noContribuable);
        }
        stack.push(stringOnlyDigits);
    }

    /**
     * Enleve tous les '.' et tous caractères qui ne sont pas des digits de la chaine
     *
     * @param sNoContr : string a analyser
     * @return la chaine qui ne contient que les chiffres
     */
    private String removeAllNonDigits(String sNoContr) {
        // Example: "12.345.678" becomes "12345678".
        int stringLength = sNoContr.length(); // taille de la chaine
        char[] characters = sNoContr.toCharArray();
        StringBuilder pureDigits = new StringBuilder(); // je ne prend que les chiffres
        for (int i = 0; i < stringLength; i++) {
            char character = characters[i];
            // isDigit also accepts non-ASCII Unicode digits, which are kept as they are.
            if (Character.isDigit(character)) {
                pureDigits.append(character);
            }
        }
        return pureDigits.toString();
    }
}
