/*
 * Pops one value and pushes a String of at most its last seven characters. A String is used as is,
 * a Long through its decimal text, and any other value, null included, becomes empty. Input of
 * seven characters or fewer is pushed whole.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Extrahiert die 7 rechten Zeichen</br>
 */
public class NoDepotConverterAsLastSevenCharacter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		final Object noCompteObj = stack.pop();
		String noCompte = "";
		if(noCompteObj instanceof String){
			noCompte = (String)noCompteObj;
		}
		if(noCompteObj instanceof Long){
			noCompte = String.valueOf(noCompteObj);
		}

		StringBuilder sbNoCompte = new StringBuilder(noCompte);
		StringBuilder sbToReturn = new StringBuilder();
		char x;
		int i;
		int cpt = 0;
		// The builder receives the kept characters back to front, and the final reverse restores
		// their order. For example, 1234567890L collects "0987654" and pushes "4567890".
		for (i=sbNoCompte.length()-1; i>=0; i--) {
			x = sbNoCompte.charAt(i);
			if (++cpt <= 7) {
				sbToReturn.append(x);
			}
		}
		stack.push(sbToReturn.reverse().toString());
	}
}
