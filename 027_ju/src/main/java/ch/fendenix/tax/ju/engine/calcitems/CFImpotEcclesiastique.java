/*
 * Computes church tax from a taxable base and each person's confession rate in their commune, then
 * pushes it as a double rounded up to 5 Rappen. evaluate pops six inputs and loads the commune
 * rate table named by the popped file name. It then asks lookupTauxConfession for each rate it
 * needs, as a fraction.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.transfer.dto.ImpotsCommunauxModelItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFImpotEcclesiastique implements CalcItem
{
	// Define mathematical operation
	private static final MathContext MC = new MathContext(5, RoundingMode.HALF_DOWN);

	// Constants for splitting the base when married and converting percentages
	private static final BigDecimal TWO = BigDecimal.valueOf(2);
	private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);
	// 5 Rappen
	private static final BigDecimal ROUNDING_UNIT = BigDecimal.valueOf(0.05);

	private final DataResource dataResource;

	public CFImpotEcclesiastique(DataResource dataResource)
	{
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		// fileName must be on top of the stack and the base deepest.
		String fileName = StackUtil.getString(stack);
		long confessionConjoint = StackUtil.getLong(stack);
		long confessionContribuable = StackUtil.getLong(stack);
		long etatCivil = StackUtil.getLong(stack);
		long idCommune = StackUtil.getLong(stack);
		BigDecimal baseCalcul = BigDecimal.valueOf(StackUtil.getFloat(stack));

		Map<?, ?> impotsCommunaux = dataResource.get(fileName, null, null);

		BigDecimal impotEcclesiastique;
		if (etatCivil == 2) {
			BigDecimal tauxConfessionContribuable = lookupTauxConfession(impotsCommunaux, idCommune, confessionContribuable);
			BigDecimal tauxConfessionConjoint = lookupTauxConfession(impotsCommunaux, idCommune, confessionConjoint);

			// Code 2 splits the base in half and applies each spouse's own rate to one half. The
			// division keeps five significant digits with HALF_DOWN, so 123457 becomes 61728, not
			// 61728.5.
			baseCalcul = baseCalcul.divide(TWO, MC);
			impotEcclesiastique = tauxConfessionContribuable.multiply(baseCalcul)
				.add(tauxConfessionConjoint.multiply(baseCalcul));
		} else {
			BigDecimal tauxConfessionContribuable = lookupTauxConfession(impotsCommunaux, idCommune, confessionContribuable);
			impotEcclesiastique = tauxConfessionContribuable.multiply(baseCalcul);
		}
		// Rundung auf 5 Rappen
		impotEcclesiastique = impotEcclesiastique.divide(ROUNDING_UNIT).setScale(0, RoundingMode.UP).multiply(ROUNDING_UNIT);
		// The rounding above moves away from zero in 5-Rappen steps: 123.42 / 0.05 = 2468.4,
		// rounded to 2469, times 0.05 gives 123.45.
		stack.push(impotEcclesiastique.doubleValue());
	}

	private BigDecimal lookupTauxConfession(Map<?, ?> map, long id, long confession)
	{
		// Scans every entry and keeps the last one whose commune id matches. Every value must be
		// an ImpotsCommunauxModelItem, or the cast throws.
		Iterator<?> items = map.values().iterator();
		BigDecimal result = null;
		while (items.hasNext()) {
			ImpotsCommunauxModelItem item = (ImpotsCommunauxModelItem) items.next();
			if (item.getIdCommune() == id) {
				// Confession 1 takes the Catholic percentage, 2 the Reformed one, and any other
				// code a zero rate.
				switch ((int) confession) {
				case 1:
					result = BigDecimal.valueOf(item.getPourcentImpotCatholique());
					break;
				case 2:
					result = BigDecimal.valueOf(item.getPourcentImpotReforme());
					break;
				default:
					result = BigDecimal.ZERO;
				}
			}
		}
		// Turns a percentage into a fraction at five significant digits, so 12.5 becomes 0.125; no
		// matching commune gives zero.
		return result != null ? result.divide(ONE_HUNDRED, MC) : BigDecimal.ZERO;
	}
}
