/*
 * Builds one line of a municipality's postal address in German or French for the calculation
 * engine. It reads four arguments from the stack and looks the municipality number up in the
 * "gemeindeAdressen" table from the DataResource. It then pushes the chosen line. If the table or
 * the entry is missing, or the lookup throws, it pushes the translation of a default key in the
 * user's locale instead. A null municipality number yields an empty string.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.be.np.transfer.dto.GemeindeAdresseDTO;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFGemeindeAdresse implements CalcItem  {

    private static final Logger log = LoggerFactory.getLogger(CFGemeindeAdresse.class);

    DataResource dataResource;

    public CFGemeindeAdresse(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    /**
     * @param model Factmap of the MC
     * @param stack Items needed for calculation; FIFO structure;
     *               [0] = string: translation key of the default adresse if not found Gemeindeadresse
     *               [1] = number: gemeindenummer as key for table lookup
     *               [2] = number: line number of the adresse (1 to 5)
     *               [3] = string: language of the user
     *
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The size check runs before any pop, so a short stack leaves the stack untouched and
        // raises an IllegalArgumentException.
        if (stack.size() < 4) {
            throw new IllegalArgumentException("CFGemeindeAdresse needs 4 elements on stack");
        }

        // Arguments come off in reverse of the listed order: language first, default key last.
        Object oUserLanguage = stack.pop();
        int dmkAdressLineNumber = (int) stack.pop();
        Object oGemeindenummer = stack.pop();
        String defaultAdressKey= (String) stack.pop();


        // Without a municipality number there is nothing to look up, so an empty string is pushed
        // and no translation is attempted.
        if (oGemeindenummer == null) {
            stack.push("");
        } else {
            String language;
            if (oUserLanguage != null) {
                language = (String)oUserLanguage;
            } else {
                // German is the fallback language both for choosing the address lines and for
                // building the locale of the default text.
                language = "de";
            }
            Long gemeindenummer = (Long) oGemeindenummer;
            String result = null;
            boolean useDefaultAdress = false;
            try {
                // The table is keyed by the municipality number as a Long, which is why the popped
                // object is cast to Long before the lookup.
                Map gemeinden = dataResource.get("gemeindeAdressen", null, null);
                if (gemeinden != null) {
                    GemeindeAdresseDTO adresse = (GemeindeAdresseDTO) gemeinden.get(gemeindenummer);
                    if (adresse != null) {
                        // Only the exact code "fr" selects the French lines; any other language,
                        // such as "it", gets the German lines.
                        if ("fr".equals(language)) {
                            // A line number outside 1 to 5 matches no case, so result stays null
                            // and null is pushed; the default address is not used in that case,
                            // because the entry itself was found.
                            switch (dmkAdressLineNumber) {
                                case 1 : result = adresse.getAdresseFrLine1(); break;
                                case 2 : result = adresse.getAdresseFrLine2(); break;
                                case 3 : result = adresse.getAdresseFrLine3(); break;
                                case 4 : result = adresse.getAdresseFrLine4(); break;
                                case 5 : result = adresse.getAdresseFrLine5(); break;
                            }
                        } else {
                            switch (dmkAdressLineNumber) {
                                case 1 : result = adresse.getAdresseDeLine1(); break;
                                case 2 : result = adresse.getAdresseDeLine2(); break;
                                case 3 : result = adresse.getAdresseDeLine3(); break;
                                case 4 : result = adresse.getAdresseDeLine4(); break;
                                case 5 : result = adresse.getAdresseDeLine5(); break;
                            }
                        }
                        log.info("Adresse " + language + ": " + result);
                    } else {
                        useDefaultAdress = true;
                    }
                } else {
                    useDefaultAdress = true;
                }
            } catch (Exception t) {
                log.error("could not read gemeindeAdresse", t);
                useDefaultAdress = true;
            }
            // Example: language "fr" and no table entry give locale fr_CH, and the default key is
            // translated for that locale.
            if (useDefaultAdress) {
                Locale locale = new Locale(language, "CH");
                result = dataResource.translate(locale, defaultAdressKey);
            }
            stack.push(result);
        }
    }
}
