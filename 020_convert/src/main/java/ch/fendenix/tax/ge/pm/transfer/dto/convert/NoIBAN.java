package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numero d'IBAN.
 */
public class NoIBAN extends AbstractConverter {

    private static final long serialVersionUID = 3258413941062578742L;

    /**
     * Accepts two digits then five groups of four word characters and one final word character,
     * each optionally preceded by a single space, so a compact entry is 19 characters long.
     */
    private Pattern patternValidate = Pattern.compile("(\\d\\d)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w)");
    /**
     * Matches only the compact 19-character form, so a value stored with spaces falls through to
     * the unchanged return in getRenderedValue.
     */
    private Pattern patternRender = Pattern.compile("(\\d\\d)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w)");

    public Object getObject(String value, OptionItemsDTO optionItems) throws ConvertException {
        if ((value != null) && (value.length() > 0)) {
            Matcher matcher = patternValidate.matcher(value);
            if (!matcher.matches()) {
                throw new ConvertException("error.format.noIBAN");			// erreur de format
            }
            // Falls die Kontrollziffern nicht stimmen wird eine Konverterzeugung geworfen
            if (!isValid(value)) {
                throw new ConvertException("error.false.noIBAN");
            }
            return value;
        }
        return null;
    }

    public String getRenderedValue(Object value, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
        if (value == null) {
            return "";
        }
        Matcher matcher = patternRender.matcher(value.toString());
        if (matcher.matches()) {
            // je sais que comme on utilise des regex het donc "strictes" ici il y a 6 groupes
            return matcher.group(1) + " " + matcher.group(2) + " " + matcher.group(3) + " " + matcher.group(4) + " " + matcher.group(5) + " " + matcher.group(6);
        }
        return value.toString();

    }

    @Override
    public String getUserInputRegExpPattern() {
        // Allows partial input while typing: a single digit, or two digits followed by groups of
        // up to four alphanumerics.
        return "[0-9]|[0-9]{2}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,1}";
    }

    /**
     * V?rifie si l'IBAN est valide.
     * Standard ISO 13616 definit la structure du numero IBAN
     * Les chiffres de control est vérifié. En cas de nombre invalide la fonction retourne
     * false.
     *
     * @param noIbanComplet Numero d'IBAN
     * @return Est ce que le numero IBAN est valide
     */
    private boolean isValid(String noIbanComplet) {

        // Le numero IBAN en format alphanumerique
        // Le code pays est ajouté devant le numéro saisi.
        String noIbanAvecPays = "CH" + noIbanComplet.replaceAll(" ", "");
        //doit avoir une longuer de 21 caract?res

        // On va chercher la partie banque et num?ro de compte + le code pays et chiffre contr?le
        String noIbanPretPourControle = noIbanAvecPays.substring(4, 21) + noIbanAvecPays.substring(0, 4);
        // Re?oit la partie banque et num?ro de compte + le code pays et chiffre contr?le
        String sNoIbanNumerique = transformeToNumber(noIbanPretPourControle);

        // A S C I I Code  |   Nombre
        //          	0  |  	 48
        //		        1	 |    49
        //  	        2	 |    50
        // 			    .		.
        //         		9    |    57
        // 			    A	 |    65
        //  		    B	 |    66
        //   			.    .
        //        		Z    |    90
        // 			    a 	 |    97
        // 			    b	 |    98
        //  	 		.         .
        //       		z          |   122
        // on va chercher les 9 premier caract?res

        String noToDivide = sNoIbanNumerique.substring(0, 9);
        // les caracteres restants
        sNoIbanNumerique = sNoIbanNumerique.substring(9, sNoIbanNumerique.length());
        long reste = 0L;

        // The condition is always true; the loop ends only through one of the two returns.
        while (sNoIbanNumerique.length() >= 0) {
            reste = Long.valueOf(noToDivide) % 97;
            // on regarde avec combien de chiffres continue l'it?ration (7 ou 8)
            if ((reste / 10) > 0) {
                if (sNoIbanNumerique.length() >= 7) {
                    // on ajoute le reste devant le sNoIbanNumerique
                    noToDivide = String.valueOf(reste) + sNoIbanNumerique.substring(0, 7);
                    sNoIbanNumerique = sNoIbanNumerique.substring(7, sNoIbanNumerique.length());
                } else {
                    noToDivide = String.valueOf(reste) + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
                    // A valid IBAN leaves remainder 1 after the whole number is reduced mod 97.
                    return (Long.valueOf(noToDivide) % 97 == 1);
                }
            } else {
                if (sNoIbanNumerique.length() < 8) {
                    // le cas ou il n'y a plus de chiffres dans la chaine
                    noToDivide = String.valueOf(reste) + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
                    return (Long.valueOf(noToDivide) % 97 == 1);
                } else {
                    // on ajoute le reste devant le sNoIbanNumerique
                    noToDivide = String.valueOf(reste) + sNoIbanNumerique.substring(0, 8);
                    sNoIbanNumerique = sNoIbanNumerique.substring(8, sNoIbanNumerique.length());
                }
            }
        }
        // Unreachable while the loop condition stays always true.
        return false;
    }

    /**
     * Transforme les caractères d'un String en son équivalent numérique.
     * Stocke le resultat dans une chaine.
     * Chaque lettre est transformée en sa valeur numérique (A=10 ... Z=35) et stockée dans une chaine.
     *
     * @param noIbanAlphanumerique Numero d'IBAN
     * @return le numero IBAN après conversion des lettres en leur valeur numérique
     */
    private String transformeToNumber(String noIbanAlphanumerique) {
        String noIbanAlphanumeriqueMaj = noIbanAlphanumerique.toUpperCase();

        StringBuffer noIbanNumerique = new StringBuffer();

        for (int i = 0; i < noIbanAlphanumeriqueMaj.length(); i++) {
            char caractere = noIbanAlphanumeriqueMaj.charAt(i);
            //si le caractère est different d'un numero alors
            if (!Character.isDigit(caractere)) {
                //on prend sont valeur number
                String temp = Integer.toString(caractere - 55);
                noIbanNumerique.append(temp);
            } else {
                noIbanNumerique.append(caractere);
            }
        }
        return noIbanNumerique.toString();
    }

}
