/*
 * Computes the cantonal income tax from a yearly bracket table and pushes it rounded to 5
 * centimes. evaluate pops the taxable income, the rate-determining income and the year, keeps the
 * table keys in stufen and finds the bracket for the rate-determining income. The two helpers
 * fetch the year's table again and read that bracket's base tax and its amount per extra 100
 * francs. The resulting tax is then scaled by the ratio of taxable to rate-determining income.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;
import ch.fendenix.tax.vd.transfer.dto.VdItemDTO;

import java.util.Map;

/**
 * Retourne l'impot annuel sur le revenu (revenu imposable)
 */
public class CFDetermineImpotRevenu implements CalcItem {
	private final DataResource dataResource;
	/**
	 * Bracket thresholds in key iteration order; the array must be set before getStufe runs and is
	 * kept per instance.
	 */
	private Object[] stufen;

	public CFDetermineImpotRevenu(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long revenuImposable = StackUtil.getLong(stack);
		long revenuTaux = StackUtil.getLong(stack);
		long year = StackUtil.getLong(stack);
		if(year == 0) {
			return;
		}

		//on recupere les donnees de la table
		Map<?, ?> optionMap = dataResource.get(ResourceEnum.REVENU_ICC.getCode(), year, null);

		// With no table for the year nothing is pushed, the same as with a zero year.
		if (optionMap != null) {
			//on selectionne les stufen (tranches)
			stufen = optionMap.keySet().toArray();

			double impotDeBaseAPayer = 0D;
			String stufe = getStufe(revenuTaux);

			if (stufe != null) {
				long centainesSupplementaires = (revenuTaux - Long.parseLong(stufe)) / 100L;
				double impotAnnuel = Double.parseDouble(getImpotAnnuel(revenuTaux, year));
				double montantParCentFrancsSupp = Double.parseDouble(getMontantParCentFrancsSupp(revenuTaux, year));
				double impotDeBase = impotAnnuel + centainesSupplementaires * montantParCentFrancsSupp;

				// Applies the effective rate of the rate-determining income to the taxable income:
				// a base of 3000 at 50000, with a taxable income of 60000, gives 3000 × 100 /
				// 50000 × 60000 / 100 = 3600.
				impotDeBaseAPayer = (impotDeBase * 100) / revenuTaux * revenuImposable / 100;
			}

			//arrondi des centimes
			long impot100 = (long) (impotDeBaseAPayer * 100);
			// A remainder of 3 or 4 rounds the cents up to the next 5; 0 to 2 rounds down.
			long mod = impot100 % 5;
			if (mod > 2) {
				impot100 = impot100 + 5 - mod;
			} else {
				impot100 = impot100 - impot100 % 5;
			}

			stack.push(((double) impot100) / 100d);
		}
	}

	/**
	 * Returns the key before the first key greater than montant, or the largest key from index 1
	 * on when none is greater, as in the wealth-tax item.
	 */
	private String getStufe(long montant) {
		// On cherche la stufe du montant
		long maxStufe = -1;
		for (int i = 1; i < stufen.length; i++) {
			long currentStuffe = Long.parseLong(((String) stufen[i]));
			long stufeBefore = Long.parseLong(((String) stufen[i - 1]));
			if (currentStuffe > maxStufe) {
				maxStufe = currentStuffe;
			}
			if (currentStuffe > montant) {
				if (i == 0) {
					return null;
				}
				return String.valueOf(stufeBefore);
			}
		}
		return String.valueOf(maxStufe);
	}

	private String getImpotAnnuel(long montant, long year) {
		String stufe = getStufe(montant);

		// Reads value1, the bracket's base tax, from a fresh lookup of the year's table; returns
		// null when the bracket has no entry.
		VdItemDTO item = (VdItemDTO) dataResource.get(ResourceEnum.REVENU_ICC.getCode(), year, null).get(stufe);
		String impotAnnuel = null;
		if (item != null) {
			impotAnnuel = (String) item.getValue1();
		}
		return impotAnnuel;
	}

	private String getMontantParCentFrancsSupp(long montant, long year) {
		String stufe = getStufe(montant);

		// Reads value2, the amount per additional 100 francs, from the same lookup.
		VdItemDTO item = (VdItemDTO) dataResource.get(ResourceEnum.REVENU_ICC.getCode(), year, null).get(stufe);
		String par100CHFSupp = null;
		if (item != null) {
			par100CHFSupp = (String) item.getValue2();
		}
		return par100CHFSupp;
	}
}
