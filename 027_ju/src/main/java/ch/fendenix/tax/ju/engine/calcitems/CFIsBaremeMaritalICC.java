package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * This calc item is used to determine which "Barême" will be used.
 * <br>
 * <br>
 * Can we use the "Barême Marital" or not. The rules are:
 * <ul>
 * <li>If the taxpayer is "Marie", the "Barême Marital" is shown</li>
 * <li>If the taxpayer is NOT "Marie" but has a "ménage indépendant", then the "Barême Marital" is shown in case a
 * Barême Parental is found</li>
 * <li>If the taxpayer is non "Marie" and has a "ménage avec un enfant majeur", then the "Barême Marital" is never used
 * </li>
 * </ul>
 */
public class CFIsBaremeMaritalICC implements CalcItem
{
	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		// IN:
		boolean menageIndependant = StackUtil.getBoolean(stack);
		// Pop order is flag, parental bareme, then marital status, which is the reverse of the
		// push order.
		double baremeParental = StackUtil.getDouble(stack);
		EtatCivil etatCivil = EtatCivil.forCode(StackUtil.getLong(stack));

		// OUT: returns a boolean to determine if the marital option should be shown or not
		stack.push(isBaremeMarital(etatCivil, menageIndependant, baremeParental));
	}

	/**
	 * Any positive parental bareme counts as present, but only for an independent household; a
	 * household with an adult child passes false and never qualifies.
	 */
	private boolean isBaremeMarital(EtatCivil etatCivil, boolean menageIndependant, double baremeParental)
	{
		// "Marié"
		if (etatCivil == EtatCivil.MARIE) {
			return true;
		}

		// If the household is independant, we need to check if the "Barême Parental" is present
		if (menageIndependant) {
			return baremeParental > 0;
		}

		return false;
	}
}
