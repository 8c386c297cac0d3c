/*
 * Computes a wealth tax from a threshold table that the subclass picks through getDataSourceType.
 * evaluate pops the taxable wealth and then the wealth that sets the rate. It stores the table
 * keys in stufen, which getStufe and the two text readers then use. The tax found at the
 * rate-setting wealth is scaled to the taxable wealth and rounded to 0.05.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;
import java.util.StringTokenizer;

public abstract class CFDetermineImpotFortune implements CalcItem {
	
	private final DataResource dataResource;
	/**
	 * Threshold keys, refreshed on each evaluate; the map must iterate them in ascending order or
	 * getStufe picks the wrong bracket.
	 */
	private Object [] stufen;
	
	public CFDetermineImpotFortune(DataResource dataResource) {
		this.dataResource = dataResource;
	}
	
	protected abstract String getDataSourceType();
	
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long fortune = StackUtil.getLong(stack);
		long fortuneDeterminantePourLeTaux = StackUtil.getLong(stack);
		
		
		Map<?, ?> optionMap = dataResource.get(getDataSourceType(), null, null);
		stufen = optionMap.keySet().toArray();
		
		// Drops the units digit: 12345 becomes 12340.
		long montant = fortune - (fortune % 10L);
		
		double impot = 0.0;
		String stufe = getStufe(fortuneDeterminantePourLeTaux);
		if (stufe != null) {
			long milliersSupplementaires = fortuneDeterminantePourLeTaux - Long.parseLong(stufe);
			double impotAnnuel = Double.parseDouble(getImpotAnnuel(fortuneDeterminantePourLeTaux));
			double montantParMilleFrancsSupp =
				Double.parseDouble(getMontantParMilleFrancsSupp(fortuneDeterminantePourLeTaux));
			
			// Example: threshold 100000, annual tax 300 and 2 per thousand above it, with a rate
			// wealth of 150000, gives 300 + 50000 * 2 / 1000 = 400.
			impot = impotAnnuel + milliersSupplementaires * montantParMilleFrancsSupp / 1000;
			
			if (fortuneDeterminantePourLeTaux != 0) {
				// Applies the average rate to the truncated taxable wealth: 400 / 150000 * 75000 =
				// 200.
				impot = impot / fortuneDeterminantePourLeTaux * montant;
			}
		}
		
		// Rounds to the nearest 0.05: 123.46 * 20 = 2469.2, which rounds to 2469, and 2469 / 20 =
		// 123.45.
		double d = Math.round(impot * 20);
		stack.push(d / 20);
	}
	
	/**
	 * Returns the key just before the first key greater than the value, or the largest key when no
	 * key is greater.
	 */
	private String getStufe(long fortuneDeterminantePourLeTaux) {
		long maxStufe = -1;
		for (int i = 1; i < stufen.length; i++) {
			long currentStuffe = Long.parseLong((String) stufen[i]);
			long stufeBefore = Long.parseLong((String) stufen[i - 1]);
			
			if (currentStuffe > maxStufe) {
				maxStufe = currentStuffe;
			}
			
			if (currentStuffe > (fortuneDeterminantePourLeTaux)) {
				if (i == 0) {
					return null;
				}
				return String.valueOf(stufeBefore);
			}
		}
		return String.valueOf(maxStufe);
	}
	
	private String getImpotAnnuel(long fortuneDeterminantePourLeTaux) {
		String stufe = getStufe(fortuneDeterminantePourLeTaux);
		OptionItemDTO item =(OptionItemDTO) dataResource.get(getDataSourceType(), null, null).get(stufe);
		String impotAnnuel = null;
		if (item != null) {
		
			// Item text holds two tab-separated numbers: the tax at the threshold, then the amount
			// per thousand francs above it.
			String values = (String) item.getText();
			StringTokenizer tokenizer = new StringTokenizer(values, "\t");
			impotAnnuel = tokenizer.nextToken();
			tokenizer.nextToken();
    	}
		return impotAnnuel;
	}
	
	private String getMontantParMilleFrancsSupp(long fortuneDeterminantePourLeTaux) {
		String stufe = getStufe(fortuneDeterminantePourLeTaux);
		OptionItemDTO item =(OptionItemDTO) dataResource.get(getDataSourceType(), null, null).get(stufe);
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
