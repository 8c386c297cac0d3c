/*
 * Pops a fortune amount from the engine stack, cuts it down to whole thousands, and pushes the tax
 * read from a tiered tariff resource, rounded to 0.05. evaluate copies the resource keys into the
 * stufen field, and getStufe scans that field to find the tier for the amount. getImpotAnnuel and
 * getMontantParMilleFrancsSupp each find the tier again and read one of the two tab-separated
 * values in its text. When the resource lookup returns null, nothing is pushed.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.util.Map;
import java.util.StringTokenizer;

public class CFDetermineImpotFortune implements CalcItem {

	private final DataResource dataResource;
	/**
	 * Tier keys as strings, refreshed by each evaluate call before getStufe reads them.
	 */
	private Object[] stufen;

	public CFDetermineImpotFortune(DataResource dataResource) {
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object fortuneObj = stack.pop();
		// A popped value that is not a Number is taxed as 0.
		long fortune = 0;
		if (fortuneObj instanceof Number) {
			fortune = ((Number) fortuneObj).longValue();
		}
		Map optionMap = this.dataResource.get(JuDataResourceBase.ResourceEnum.IMPOT_ICC_FORTUNE.getCode(), null, null);
		if (optionMap != null) {
			stufen = optionMap.keySet().toArray();
			// Drops the part below a thousand, e.g. 123456 becomes 123000.
			long montant = fortune - (fortune % 1000);
			double impot = 0.0;
			String stufe = getStufe(montant);
			if (stufe != null) {
				// Example: tier 100000 and montant 123000 give 23 extra thousands.
				long milliersSupplementaires = (montant - Long.parseLong(stufe)) / 1000;
				double impotAnnuel = Double.parseDouble(this.getImpotAnnuel(montant));
				double montantParMilleFrancsSupp = Double.parseDouble(this.getMontantParMilleFrancsSupp(montant));
				impot = impotAnnuel + (double) milliersSupplementaires * montantParMilleFrancsSupp;
			}
			// The cast truncates below a cent, then the remainder by 5 rounds to 0.05: 12.348
			// gives 1234, remainder 4 rounds up to 12.35; 12.342 gives 1234… actually remainder 2
			// or less rounds down, e.g. 1232 becomes 1230.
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
	 * Walks consecutive key pairs in iteration order and returns the key before the first key
	 * greater than montant, or the largest key seen if none is greater; with keys 0, 50000, 100000
	 * and montant 75000 it returns 50000. With fewer than two keys it returns "-1".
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


	private String getImpotAnnuel(long montant) {
		String stufe = getStufe(montant);
		// A tier key missing from the map leaves the result null.
		OptionItemDTO item = (OptionItemDTO) this.dataResource.get(JuDataResourceBase.ResourceEnum.IMPOT_ICC_FORTUNE.getCode(), null, null).get(stufe);

		// Der Tarif enthält zwei durch Tab getrennte Werte: die jährliche Steuer und den Betrag pro 1000 CHF zusätzlich
		String impotAnnuel = null;

		if (item != null) {
			String values = (String) item.getText();
			// The first token is the base tax; nextToken throws NoSuchElementException if the text
			// has fewer than two tokens.
			StringTokenizer tokenizer = new StringTokenizer(values, "\t");
			impotAnnuel = tokenizer.nextToken();
			tokenizer.nextToken();
		}
		return impotAnnuel;
	}


	private String getMontantParMilleFrancsSupp(long montant) {
		String stufe = getStufe(montant);
		OptionItemDTO item = (OptionItemDTO) this.dataResource.get(JuDataResourceBase.ResourceEnum.IMPOT_ICC_FORTUNE.getCode(), null, null).get(stufe);
		String par1000CHFSupp = null;
		if (item != null) {
			String values = (String) item.getText();
			StringTokenizer tokenizer = new StringTokenizer(values, "\t");
			tokenizer.nextToken();
			par1000CHFSupp = tokenizer.nextToken();
		}
		return par1000CHFSupp;
	}
}
