/*
 * Computes the annual wealth tax from a yearly bracket table and pushes it onto the stack, rounded
 * to 5 centimes. evaluate pops the wealth, the minimum wealth and the year, fetches the table and
 * keeps its keys in the stufen field. It then truncates the wealth to whole thousands. getStufe
 * picks the bracket from stufen, and the two lookup helpers read that bracket's base tax and its
 * rate per extra thousand, so stufen must be set before any of them runs.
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
 * Retourne l'impot annuel sur la fortune
 */
public class CFDetermineImpotFortune implements CalcItem {
	private final DataResource dataResource;
	/**
	 * Bracket thresholds in key iteration order; the array is kept between calls on the same
	 * instance.
	 */
	private Object[] stufen;

	public CFDetermineImpotFortune(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long fortune = StackUtil.getLong(stack);
		long fortuneMin = StackUtil.getLong(stack);
		long year = StackUtil.getLong(stack);
		// A zero year leaves the stack without a result.
		if(year == 0) {
			return;
		}

		//on recupere les donnees de la table
		Map<?, ?> optionMap = dataResource.get(ResourceEnum.FORTUNE.getCode(), year, null);

		// Below the minimum wealth, or with no table for the year, nothing is pushed.
		if (fortune >= fortuneMin && optionMap != null) {
			//on selectionne les stufen (tranches)
			stufen = optionMap.keySet().toArray();

			//on va tronquer les 3 derniers chiffres
			long montant = fortune - fortune % 1000;
			double impot = 0D;
			String stufe = getStufe(montant);

			if (stufe != null) {
				// E.g. wealth 123456 becomes 123000, and with bracket 100000 that gives 23 extra
				// thousands.
				long milliersSupplementaires = (montant - Long.parseLong(stufe)) / 1000L;
				double impotAnnuel = Double.parseDouble(getImpotAnnuel(montant, optionMap));
				double montantParMilleFrancsSupp = Double.parseDouble(getMontantParMilleFrancsSupp(montant, optionMap));
				impot = impotAnnuel + milliersSupplementaires * montantParMilleFrancsSupp;
			}

			//arrondi des centimes
			long impot100 = (long) (impot * 100);
			// Rounds the cents to a multiple of 5: a remainder of 3 or 4 goes up and 0 to 2 goes
			// down, so 12.38 becomes 12.40 and 12.37 becomes 12.35.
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
	 * Returns the key just before the first key greater than montant, or the largest key from
	 * index 1 on when no key is greater. With keys 0, 50000 and 100000, an amount of 75000 gives
	 * "50000" and 200000 gives "100000".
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

	/**
	 * Returns the bracket entry's value1 as the base annual tax, or null when no entry matches the
	 * bracket.
	 */
	private String getImpotAnnuel(long montant, Map<?, ?> optionMap) {
		String stufe = getStufe(montant);

		VdItemDTO item = (VdItemDTO) optionMap.get(stufe);
		String impotAnnuel = null;
		if (item != null) {
			impotAnnuel = (String) item.getValue1();
		}
		return impotAnnuel;
	}

	/**
	 * Same lookup as getImpotAnnuel, but returns value2, the tax per additional thousand francs.
	 */
	private String getMontantParMilleFrancsSupp(long montant, Map<?, ?> optionMap) {
		String stufe = getStufe(montant);

		VdItemDTO item = (VdItemDTO) optionMap.get(stufe);
		String par1000CHFSupp = null;
		if (item != null) {
			par1000CHFSupp = (String) item.getValue2();
		}
		return par1000CHFSupp;
	}
}
