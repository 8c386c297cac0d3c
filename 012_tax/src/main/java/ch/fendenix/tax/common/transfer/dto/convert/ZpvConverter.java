package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.ArrayList;
import java.util.List;

public class ZpvConverter extends AbstractConverter {
	private static final long serialVersionUID = 3258413941062578742L;

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if (s!=null) {
			// Apostrophes used as grouping are removed before the length and check-digit tests.
			s = s.replaceAll("'", "");			
		}
		if ((s!=null) && (s.trim().length()>0)) {
			if (!isValid(s)) {
				throw new ConvertException("error.format.zpv");
			}			
		    return new Long(s);
		}
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o==null) {
			return "";
		}
		return o.toString();
	}
	
	/**
	 * Berechnen der Prüfziffer
	 */
	private int berechnenPruefziffer(int iZahl) {
		// The last digit is the check digit and is excluded from the sum.
		iZahl = iZahl / 10;
		List vZiffern = ziffernReverse(iZahl);

		int summe = 0;
		for (int i = 0; i < vZiffern.size(); i++) {
			// Reading from the rightmost remaining digit, digits at even positions are doubled and
			// their digit sum is added; the others are added as is.
			if (odd(i)) {
				summe += ((Integer)vZiffern.get(i)).intValue();
			} else {
				summe += querSumme(((Integer) vZiffern.get(i)).intValue() * 2);
			}
		}
		
		// Distance to the next multiple of ten, mod 10: a sum of 23 gives 7 and a sum of 30 gives
		// 0.
		return ((((summe + 10) / 10) * 10) - summe) % 10;
		
	}

	/**
	 * Beurteilen ob die letzte Ziffer die korrekte Prüfziffer ist.
	 */
	protected boolean isPruefzifferValid(String sZahl) {
		try {
			// Non-numeric input is treated as an invalid check digit instead of throwing.
			int iZahl = new Integer(sZahl).intValue();
			int iPruefziffer = iZahl % 10;
			if (iPruefziffer != berechnenPruefziffer(iZahl)){
				return false;
			} else {
				return true;
			}
			
		} catch (NumberFormatException nfe){
			return false;
		}
	}

	/**
	 * Prüft den Wert der ZPV-Nummer.
	 * Die Nummer (als String) ist gültig, wenn es sich um eine neunstellige
	 * AHV-Nummer handelt oder wenn es sich um eine achtstellige ZPV Nummer
	 * handelt.
	 *  
	 * @param sZpv
	 */
	private boolean isValid(String sZpv){
		if (sZpv.trim().equals("")){
			return true;
		}
		// Only 8 or 9 characters are accepted, and the count is taken after apostrophes were
		// removed.
		if (!((sZpv.length() == 8) || (sZpv.length() == 9))){
			return false;
		}
		return isPruefzifferValid(sZpv);
	}

	/**
	 * Beurteilen ob ungerade.
	 */
	private boolean odd(int iZahl) {
		if ((iZahl % 2) == 0){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Berechnen der Querumme
	 */
	private int querSumme(int iZahl) {
		int iQuerSumme = iZahl % 10;
		// Operands are at most 18 (9 doubled), so this recursion never goes deeper than one level.
		if ((iZahl) < 10) {
			return iQuerSumme;
		}	else {
			iZahl = iZahl / 10;
			return iQuerSumme + querSumme(iZahl);
		}
	}
	
	/**
	 * Umkehren der Zahl.
	 */
	private List ziffernReverse(int iZahl) {
		List vZiffern = new ArrayList();
		
		// Digits come out least significant first; leading zeros produce no entries.
		while (iZahl != 0) {
			vZiffern.add(new Integer(iZahl % 10));
			iZahl = iZahl / 10;
		}
	
		return vZiffern;
	}
	
	public int getMaxLength() {
		return 10;
	}
}
