/*
 * Pops an income and a marital flag, picks the married or single income tariff resource, and
 * pushes the tax for that income rounded to 0.05. evaluate copies the resource keys into the
 * stufen field. getStufe scans that field for the tier of the income, and both getters read that
 * tier's ImpotDTO for the base tax and the amount per 100 above the tier. When the resource lookup
 * returns null, nothing is pushed.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;
import ch.fendenix.tax.ju.transfer.dto.ImpotDTO;

import java.util.Map;

public class CFDetermineImpotSurRevenuICC implements CalcItem {

	private final DataResource dataResource;
	private Object[] stufen;

	public CFDetermineImpotSurRevenuICC(DataResource dataResource) {
		this.dataResource = dataResource;
	}



	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Income is popped before the flag, so the flag must be pushed first.
		long revenu = StackUtil.getLong(stack);
		boolean baremeMarital = StackUtil.getBoolean(stack);

		final String resourceName;
		if (baremeMarital) {
			resourceName = JuDataResourceBase.ResourceEnum.IMPOT_ICC_SUR_REVENU_MARIE.getCode();
		} else {
			resourceName = JuDataResourceBase.ResourceEnum.IMPOT_ICC_SUR_REVENU_CELIBATAIRE.getCode();
		}

		Map optionMap = this.dataResource.get(resourceName, null, null);
		if (optionMap != null) {
			stufen = optionMap.keySet().toArray();
			double impot = 0.0;

			String stufe = getStufe(revenu);
			if (stufe != null) {
				// The income is not rounded, so the excess is exact: tier 30000, income 30550 and
				// rate 12.5 add 550 * 12.5 / 100 = 68.75 to the base.
				long montantSupplementaire = revenu - Long.parseLong(stufe);
				double impotAnnuel = Double.parseDouble(this.getImpotAnnuel(revenu, optionMap));
				double montantParCentFrancsSupp = Double.parseDouble(this.getMontantParCentFrancsSupp(revenu, optionMap));
				impot = impotAnnuel + (double) montantSupplementaire * montantParCentFrancsSupp / 100;
			}
			// Rounds like this: cents are truncated, then a remainder of 3 or 4 by 5 rounds up,
			// and 0 to 2 rounds down.
			long impot100 = (long) (100 * impot); // Arrondi à 0.05 (enlever les ct et arrondir à 0.05)
			long mod = impot100 % 5;
			if (mod > 2) {
				impot100 = (impot100 + 5 - mod);
			} else {
				impot100 = impot100 - (impot100 % 5);
			}
			stack.push((double) impot100 / 100);
		}
	}


	/**
	 * Returns the key before the first key greater than montant in iteration order, else the
	 * largest key seen, or "-1" if there are fewer than two keys.
	 */
	private String getStufe(long montant) {
		long maxStufe = -1;
		for (int i = 1; i < this.stufen.length; i++) {
			long currentStuffe = Long.parseLong((String) this.stufen[i]);
			long stufeBefore = Long.parseLong((String) this.stufen[i - 1]);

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


	private String getImpotAnnuel(long montant, Map optionMap) {
		String stufe = getStufe(montant);
		// A missing tier leaves the result null, which Double.parseDouble in evaluate rejects with
		// a NullPointerException.
		ImpotDTO item = (ImpotDTO) optionMap.get(stufe);

		if (item != null) {
			return item.getImpotAnnuel();
		}
		return null;
	}


	private String getMontantParCentFrancsSupp(long montant, Map optionMap) {
		String stufe = getStufe(montant);
		ImpotDTO item = (ImpotDTO) optionMap.get(stufe);

		if (item != null) {
			return item.getPar100CHFSupp();
		}
		return null;
	}

}
