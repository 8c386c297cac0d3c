/*
 * Joins the two company names into one label, with the homme part first and " / " between them
 * only when the homme part gave text.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.StringTokenizer;

/**
 * Complete Raison sociale built from both raisons sociales
 */

public class CFSocieteCollectif implements CalcItem {

	public CFSocieteCollectif() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object raisonSocialeFemmeObj = stack.pop();
		Object raisonSocialeHommeObj = stack.pop();

		String raisonSocialeFemme = "";
		String raisonSocialeHomme = "";

		if (raisonSocialeFemmeObj instanceof String) {
			raisonSocialeFemme = (String) raisonSocialeFemmeObj;
		}
		if (raisonSocialeHommeObj instanceof String) {
			raisonSocialeHomme = (String) raisonSocialeHommeObj;
		}

		StringBuilder result = new StringBuilder("");
		if (raisonSocialeHomme.length() > 0) {
			// StringTokenizer treats each character of the delimiter string as a separator, so the
			// first token stops at the first underscore: "Alpha_SA__x" yields "Alpha".
			StringTokenizer token = new StringTokenizer(raisonSocialeHomme, "__");
			if (token.hasMoreTokens()) {
				result.append(token.nextToken());
			}
		}
		if (raisonSocialeFemme.length() > 0) {
			StringTokenizer token = new StringTokenizer(raisonSocialeFemme, "__");
			// The separator depends on the homme part being non-empty, so a lone femme name is
			// pushed without a leading slash.
			if (result.length() > 0) {
				result.append(" / ");
			}
			if (token.hasMoreTokens()) {
				result.append(token.nextToken());
			}
		}

		stack.push(result.toString());
	}
}
