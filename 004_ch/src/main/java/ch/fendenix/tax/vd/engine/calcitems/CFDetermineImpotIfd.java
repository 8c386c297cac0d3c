/*
 * Computes the federal income tax from a progressive table in steps of 100 francs and pushes it as
 * a double. computeMontantIfd pops the income and the taxpayer type, then picks the married or
 * single table and its minimum tax. It then returns zero, applies the maximum rate to the whole
 * income, or walks the bands and adds each band's rate per 100 francs. computeRangee adds the
 * amount and rounds down to 5 centimes after every band.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CalcItem pour le calcul de l'impot dus a la confederation
 */
public class CFDetermineImpotIfd implements CalcItem {
	public static final BigDecimal TAUX_MAXIMUM = BigDecimal.valueOf(11.5D);
	public static final BigDecimal IMPOT_MINIMUM_MARIE = BigDecimal.valueOf(25D);
	public static final BigDecimal IMPOT_MINIMUM_CELIBATAIRE = BigDecimal.valueOf(25.41D);
	public static final String IFD_MARIE_RESOURCE_NAME = "impotIfdMarie";
	public static final String IFD_CELIBATAIRE_RESOURCE_NAME = "impotIfdCelibataire";
	private static final Logger LOG = LoggerFactory.getLogger(CFDetermineImpotIfd.class);
	private static final BigDecimal ROUNDING_UNIT = BigDecimal.valueOf(0.05d);
	DataResource dataResource;

	public CFDetermineImpotIfd(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		stack.push(computeMontantIfd(stack).doubleValue());
		LOG.debug("Computed ifd {}", stack.peek());
	}

	final BigDecimal computeMontantIfd(FastStack stack) {
		long montant = StackUtil.getLong(stack);
		//on cherche à savoir si le "contribuable est marie ou pas
		long type = StackUtil.getLong(stack);
		assert montant % 100 == 0 : "Income not multiple of 100";

		//on recupere les donnees de la table
		String resourceName;
		BigDecimal montantMinimum;
		// Types 2, 3 and 4 use the married table and minimum; any other value, including 0, uses
		// the single one.
		if (type != 2 && type != 3 && type != 4) {
			resourceName = IFD_CELIBATAIRE_RESOURCE_NAME;
			montantMinimum = IMPOT_MINIMUM_CELIBATAIRE;
		} else {
			resourceName = IFD_MARIE_RESOURCE_NAME;
			montantMinimum = IMPOT_MINIMUM_MARIE;
		}
		Map<String, OptionItemDTO> optionMap = dataResource.get(resourceName, null, null);
		// Keys are read in the map's iteration order; the first is taken as the lowest taxable
		// income and the last as the top of the table.
		String[] tranches = optionMap.keySet().toArray(new String[optionMap.size()]);

		long montantMinimumImposable = Long.valueOf(tranches[0]);
		long montantMaximumImposable = Long.valueOf(tranches[tranches.length - 1]);

		if (montant < montantMinimumImposable) {
			return BigDecimal.ZERO;
		}

		// At or above the top key, 11.5 per 100 francs applies to the whole income: 1000000 gives
		// 10000 × 11.5 = 115000.
		if (montant >= montantMaximumImposable) {
			//on prend directement le taux max
			return computeRangee(TAUX_MAXIMUM, montant / 100L);
		}

		boolean rangeeTerminale = false;
		// The loop starts from the minimum tax, which covers an income at the lowest key.
		BigDecimal result = montantMinimum;
		boolean premiereRangee = true;

		for (int i = 1; i < tranches.length && !rangeeTerminale; i++) {
			String trancheSupKey = tranches[i];
			long trancheSup = Long.parseLong(trancheSupKey);
			long trancheInf = Long.parseLong(tranches[i - 1]);

			assert trancheInf % 100 == 0 && trancheSup % 100 == 0 : "Invalid data: ranges must be multiple of 100";
			assert trancheSup > trancheInf : "Invalid data: ranges must be increasing";

			long remains = montant - trancheSup;
			// Each band's rate per 100 francs is the text of its upper-bound entry.
			BigDecimal taux = new BigDecimal((String) optionMap.get(trancheSupKey).getText());
			long nombreDeTranche;

			// The -1 on the first full band and the +1 on the final partial band after it cancel
			// out, so the steps charged total (montant - lowest key) / 100. With keys 100, 300 and
			// 600 and an income of 400, the first band counts 2 - 1 = 1 step and the second 1 + 1
			// = 2, which makes 3.
			if (remains < 0) {
				nombreDeTranche = (montant - trancheInf) / 100L;

				if (!premiereRangee) {
					nombreDeTranche++;
				}
				rangeeTerminale = true;
			} else {
				nombreDeTranche = (trancheSup - trancheInf) / 100L;

				if (premiereRangee) {
					nombreDeTranche--;
				}
			}

			result = computeRangee(result, taux, nombreDeTranche);
			premiereRangee = false;
		}

		return result;
	}

	/**
	 * @see #computeRangee(BigDecimal, BigDecimal, long)
	 */
	private BigDecimal computeRangee(BigDecimal taux, long nombreDeTranche) {
		return computeRangee(BigDecimal.ZERO, taux, nombreDeTranche);
	}

	/**
	 * Initial + taux * nombreDeTranche
	 * Le resultat est arrondi vers le bas aux 5 centimes
	 */
	private BigDecimal computeRangee(BigDecimal initial, BigDecimal taux, long nombreDeTranche) {
		initial = initial.add(taux.multiply(BigDecimal.valueOf(nombreDeTranche)));
		// Dividing by 0.05, truncating and multiplying back rounds down to 5 centimes: 26.18 gives
		// 523.6, then 523, then 26.15.
		initial = initial.divide(ROUNDING_UNIT).setScale(0, RoundingMode.DOWN).multiply(ROUNDING_UNIT);
		return initial;
	}
}
