/*
 * Computes a supplementary wealth tax from a bracket table and pushes it rounded to 0.05. The
 * wealth is popped and cut to a multiple of 10, then matched to a threshold key of the
 * "impotSupplFortune" map, whose entry gives a base tax and a rate per thousand. If the map is
 * null, nothing is pushed.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;
import java.util.StringTokenizer;

public class CFDetermineImpotSupplFortune implements CalcItem {

	Object[] stufen;
	DataResource dataResource;

	public CFDetermineImpotSupplFortune(DataResource dataResource) {

		this.dataResource = dataResource;
	}

	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		Object fortuneObj = stack.pop();

		long fortune = 0;
		long type = 0;

		if (fortuneObj != null && fortuneObj instanceof Number) {

			fortune = ((Number)fortuneObj).longValue();
		}

		Map optionMap = dataResource.get("impotSupplFortune", null, null);

		if (optionMap != null) {

			// stufen is rebuilt from the map keys on every call, and getStufe depends on their
			// iteration order.
			stufen = optionMap.keySet().toArray();

			long montant = fortune - (fortune % 10);// abrunden auf 10er
			double impot = 0;
			double y1 = 0;

			String stufe = getStufe(montant);

			if (stufe != null) {

				long milliersSupplementaires = montant - Long.parseLong(stufe);
				double impotAnnuel = Double.parseDouble(getImpotAnnuel(montant));
				double montantParMilleFrancsSupp = Double.parseDouble(getMontantParMilleFrancsSupp(montant));

				// Threshold 100000, montant 150000 and tokens 200 and 3 give 200 + 50000 * 3 /
				// 1000 = 350.
				impot = impotAnnuel + (((milliersSupplementaires * montantParMilleFrancsSupp) / 1000));
			}

			// round to 0.05
			double d = Math.round(impot * 20.0);


			stack.push(new Double(d / 20.0));
		}
	}

	// threshold of the bracket that montant falls into
	private String getStufe(long montant) {

		// Scans adjacent key pairs and returns the earlier key of the first pair whose later key
		// exceeds montant, otherwise the largest key seen; for keys 0, 100000, 200000 and montant
		// 150000 it returns "100000", and with fewer than two keys it returns "-1".
		long maxStufe = -1;

		for (int i = 1; i < stufen.length; i++) {

			long currentStuffe = Long.parseLong((String) stufen[i]);
			long stufeBefore = Long.parseLong((String) stufen[i - 1]);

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

	public String getImpotAnnuel(long montant) {

		String stufe = getStufe(montant);
		

		OptionItemDTO item = (OptionItemDTO) dataResource.get("impotSupplFortune", null, null).get(stufe);

		String impotAnnuel = null;

		if (item != null) {

			// The text is split on either delimiter character; the first token is the base tax and
			// the second the amount per thousand, and a missing item returns null.
			String values = (String) item.getText();
			StringTokenizer tokenizer = new StringTokenizer(values, "\u00a8\u00a2");

			impotAnnuel = tokenizer.nextToken();
			tokenizer.nextToken();
		}

		return impotAnnuel;
	}

	public String getMontantParMilleFrancsSupp(long montant) {
		
		String stufe = getStufe(montant);
		

		OptionItemDTO item = (OptionItemDTO) dataResource.get("impotSupplFortune", null, null).get(stufe);

		String par1000CHFSupp = null;

		if (item != null) {

			String values = (String) item.getText();
			StringTokenizer tokenizer = new StringTokenizer(values, "\u00a8\u00a2");

			tokenizer.nextToken();
			par1000CHFSupp = tokenizer.nextToken();
		}

		return par1000CHFSupp;
	}
}
