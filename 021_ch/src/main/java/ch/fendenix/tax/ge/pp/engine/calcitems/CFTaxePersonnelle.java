package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Définit, en fonction du canton, du barême ICC appliqué ainsi que du revenu et de la fortune ICC,
 * si le contribuable est soumis à la taxe personnelle.
 */
public class CFTaxePersonnelle implements CalcItem {

	/**
	 * The amount is pushed when the taxpayer is subject to the tax, otherwise 0.
	 */
	private static final long MONTANT = 25L;
	private static final long MIN_INCOME_SINGLE = 3400L;
	private static final long MIN_INCOME_COUPLE = 5000L;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		// Retrait de la pile
		String canton = StackUtil.getString(stack);
		long revenuICCBrut = StackUtil.getLong(stack);
		long fortuneICCBrut = StackUtil.getLong(stack);
		int typeBareme = StackUtil.getInteger(stack);

		// Application de la logique métier
		stack.push(eligible(canton,  revenuICCBrut, fortuneICCBrut, typeBareme) ? MONTANT : 0L );
	}

	private boolean eligible(String canton, long revenuICCBrut, long fortuneICCBrut, int typeBareme) {
		if (!"GE".equals(canton)) {
			return false;
		}
		// Within GE, any positive wealth makes the taxpayer liable regardless of income.
		if (fortuneICCBrut > 0) {
			return true;
		}

		switch (typeBareme) {
		// Scale BAREME_CELIBATAIRE requires income strictly above 3400, scale BAREME_MARIE strictly above 5000. Exactly 3400
		// is therefore not liable, and any other scale type never is.
		case CFDetermineTypeBareme.BAREME_CELIBATAIRE:
			return revenuICCBrut > MIN_INCOME_SINGLE;
		case CFDetermineTypeBareme.BAREME_MARIE:
			return revenuICCBrut > MIN_INCOME_COUPLE;
		default:
			return false;
		}
	}
}
