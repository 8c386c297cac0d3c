package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Locale;

/**
 * This class is used for the calculation,
 * it is used in the calculateIterations if a string must be translated into a language with <translate>
 */
public class Translate implements CalcItem{

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		if (stack.size() < 2) {
			throw new IllegalArgumentException("Translate needs 2 elements on stack (Language and key of Text to translate)");
		}
		// The language is on top of the stack and the text key is below it.
		Object oLanguage = stack.pop();
		Object oKey = stack.pop();

		if(oKey == null || oLanguage == null){
			stack.push(null);
			return;
		}

		// Both values must be Strings, otherwise the cast throws ClassCastException.
		String key = (String) oKey;
		String language = (String) oLanguage;
		// The country is always CH, so "de" gives the locale de_CH.
		Locale locale = new Locale(language, "CH");
		String translatedText = CDIHelper.getResourceBundleManager().translate(key, locale);
		stack.push(translatedText);
	}

}
