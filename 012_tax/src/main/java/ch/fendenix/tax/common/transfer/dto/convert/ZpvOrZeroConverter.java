package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * ZPV Converter
 */
public class ZpvOrZeroConverter extends AbstractConverter {

	private static final long serialVersionUID = 3257852099294148152L;
	
	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		
		// Unlike ZpvConverter, null and empty input still go through validation, which accepts
		// them; they then fail the Long parse and yield null.
		if (s != null){
			s = s.replaceAll("'", "");			
		}
		
		// Falls Wert nicht gültig -> Fehler
		if (!isValid(s)){
			throw new ConvertException("error.format.zpv");
		}
		
		// Falls feld nicht ausgefüllt -> ignorieren
		try {
			// "0" parses to 0L, so the zero value is kept rather than mapped to null.
			return new Long(s);
		} catch (NumberFormatException nfe){
			return null;
		}
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o==null) {
			return "";
		}
		
		// Wert nicht gültig -> gleiche ausgeben
		if (!isValid(o.toString())){
			return o.toString();
		}
		
		// eigentliche Ausgabe (gültig)
		return o.toString();
	}
	
	/**
	 * Berechnen der Prüfziffer.
	  * 
	 * @param iZahl
	 * @return Prüfziffer
	 */
	private int berechnenPruefziffer(int iZahl) {
		iZahl = iZahl / 10;
		List vZiffern = ziffernReverse(iZahl);

		int summe = 0;
		for (int i = 0; i < vZiffern.size(); i++) {
			if (odd(i)) {
				summe += ((Integer)vZiffern.get(i)).intValue();
			} else {
				summe += querSumme(((Integer) vZiffern.get(i)).intValue() * 2);
			}
		}
		
		return ((((summe + 10) / 10) * 10) - summe) % 10;
		
	}

	/**
	 * Beurteilen ob Prüfziffer korrekt ist.
	 * 
	 * @param sZahl
	 * @return boolean
	 */
	private boolean isPruefzifferValid(String sZahl) {
		// Parsing cannot fail here because isValid already parsed the same string.
		int iZahl = new Integer(sZahl).intValue();
		int iPruefziffer = iZahl % 10;
		if (iPruefziffer == berechnenPruefziffer(iZahl)){
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Prüft den Wert der ZPV-Nummer.
	 * Die Nummer (als String) ist gültig, wenn es sich um eine neunstellige
	 * AHV-Nummer, eine achtstellige ZPV Nummer oder den 0-Wert handelt.
	 *  
	 * @param sZpv
	 */
	public boolean isValid(String sZpv){
		if (sZpv == null || sZpv.trim().equals("")){
			return true;
		} else {
			try {
				// Erstmal testen, ob es sich um den 0-Wert handelt
				int iWert = Integer.parseInt(sZpv);
				if (iWert == 0){
					return true;
				}
				
				// Handelt es sich um eine 8-oder 9-stellige Zahl?
				if (!((sZpv.length() == 8) || (sZpv.length() == 9))){
					return false;
				}
				
				// Prüfziffer
				return isPruefzifferValid(sZpv);
				
			} catch (Exception e){
				return false;
			}
		}
	}

	/**
	 * Beurteilen ob ungerade.
	 * 
	 * @param iZahl
	 * @return boolean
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
	 * 
	 * @param iZahl
	 * @return Querumme
	 */
	private int querSumme(int iZahl) {
		int iQuerSumme = iZahl % 10;
		if ((iZahl) < 10) {
			return iQuerSumme;
		}	else {
			iZahl = iZahl / 10;
			return iQuerSumme + querSumme(iZahl);
		}
	}
	
	/**
	 * Umkehren der Zahl.
	 * 
	 * @param iZahl
	 * @return Liste von Ziffern der Zahl
	 */
	private List ziffernReverse(int iZahl) {
		List vZiffern = new ArrayList();
		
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
