/*
 * Pops four stack values and pushes one line of the municipality's tax address. From the top, the
 * values are the user language, the address line number, the municipality number and a translation
 * key for the default text. The address map is read from the data resource under
 * "gemeindeAdressen" and keyed by municipality number. "fr" selects the French lines and any other
 * language the German ones. If the map or the entry is missing, or the lookup throws, the key is
 * translated for the language with country CH instead.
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

/**
 * Liest aus der Source die Steueradresse der Gemeinde und wandelt je nach Sprache des Steuerpflichtigen bis zu 5
 * Zeilen in das Formular.
 * Ist fuer die Gemeinde keine Adresse vorhanden, wird ein Standard Text genutzt.
 */
public class CFGemeindeAdresse implements CalcItem {

	private static final Logger log = LoggerFactory.getLogger(CFGemeindeAdresse.class);

	DataResource dataResource;

	public CFGemeindeAdresse(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The check only counts elements. The pops below still cast them to Integer, Long and
		// String, so a value of the wrong type throws ClassCastException.
		if (stack.size() < 4) {
			throw new IllegalArgumentException("CFGemeindeAdresse needs 4 elements on stack");
		}
		Object oUserLanguage = stack.pop();
		int dmkAdressLineNumber = ((Integer) stack.pop()).intValue();
		Object oGemeindenummer = stack.pop();
		String defaultAdressKey = (String) stack.pop();
		// A missing municipality number pushes an empty string, not the default text.
		if (oGemeindenummer == null) {
			stack.push("");
			return;
		}

		String language;
		if (oUserLanguage != null) {
			language = (String) oUserLanguage;
		} else {
			// A null language falls back to German, which also sets the locale of the default text
			// to de_CH.
			language = "de";
		}

		Long gemeindenummer = (Long) oGemeindenummer;
		String result = null;
		boolean useDefaultAdress = false;
		try {
			Map<Long, GemeindeAdresseDTO> gemeinden = dataResource.get("gemeindeAdressen", null, null);
			if (gemeinden != null) {
				GemeindeAdresseDTO adresse = gemeinden.get(gemeindenummer);
				if (adresse != null) {
					if ("fr".equals(language)) {
						// A line number outside 1 to 5 matches no case, so null is pushed and the
						// default text is not used.
						switch (dmkAdressLineNumber) {
						case 1:
							result = adresse.getAdresseFrLine1();
							break;
						case 2:
							result = adresse.getAdresseFrLine2();
							break;
						case 3:
							result = adresse.getAdresseFrLine3();
							break;
						case 4:
							result = adresse.getAdresseFrLine4();
							break;
						case 5:
							result = adresse.getAdresseFrLine5();
							break;
						}
					} else {
						switch (dmkAdressLineNumber) {
						case 1:
							result = adresse.getAdresseDeLine1();
							break;
						case 2:
							result = adresse.getAdresseDeLine2();
							break;
						case 3:
							result = adresse.getAdresseDeLine3();
							break;
						case 4:
							result = adresse.getAdresseDeLine4();
							break;
						case 5:
							result = adresse.getAdresseDeLine5();
							break;
						}
					}
					log.debug("Adresse " + language + ": " + result);
				} else {
					useDefaultAdress = true;
				}
			} else {
				useDefaultAdress = true;
			}
		} catch (Exception t) {
			// Any exception from the lookup or the getters is logged, and the default text is used
			// instead.
			log.error("could not read gemeindeAdresse", t);
			useDefaultAdress = true;
		}
		if (useDefaultAdress) {
			// For example "fr" gives the locale fr_CH. A language such as "it" reads the German
			// address lines, but its default text is translated with it_CH.
			Locale locale = new Locale(language, "CH");
			result = dataResource.translate(locale, defaultAdressKey);
		}
		stack.push(result);
	}
}
