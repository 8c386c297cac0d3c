package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * This calc item is used to determine which "Barême" will be used. Can we use the "Barême Marital" or not. The rules are:
 * - If the taxpayer is "Marie", the "Barême Marital" is shown
 * - If the taxpayer is NOT "Marie", then the "Barême Marital" is shown in case a Barême Parental is found
 */
public class CFIsBaremeMaritalIFD implements CalcItem
{
	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		// IN:
		double baremeParental = StackUtil.getDouble(stack);
		EtatCivil etatCivil = EtatCivil.forCode(StackUtil.getLong(stack));

		// OUT: returns a boolean to determine if the marital option should be shown or not
		stack.push(isBaremeMarital(etatCivil, baremeParental));
	}

	/**
	 * Unlike ICC, no household condition applies: a non-married taxpayer qualifies whenever the
	 * parental bareme is positive.
	 */
	private boolean isBaremeMarital(EtatCivil etatCivil, double baremeParental)
	{
		// "Marié"
		if (etatCivil == EtatCivil.MARIE) {
			return true;
		}

		return baremeParental > 0;
	}
}
