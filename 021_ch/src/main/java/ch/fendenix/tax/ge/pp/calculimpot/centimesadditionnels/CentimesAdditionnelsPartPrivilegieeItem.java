/*
 * Holds one commune's privileged part and additional centimes as decimal strings, and turns either
 * one into a long by dropping the decimal point.
 */
package ch.fendenix.tax.ge.pp.calculimpot.centimesadditionnels;

public class CentimesAdditionnelsPartPrivilegieeItem {
	private String partPrivilegiee = null;
	private String centimesAdditionnels = null;
	private String gemeinde = null;

	public CentimesAdditionnelsPartPrivilegieeItem(
			final String gemeinde,
			final String partPrivilegiee,
			final String centimesAdditionnels) {
		super();
		this.gemeinde = gemeinde;
		this.partPrivilegiee = partPrivilegiee;
		this.centimesAdditionnels = centimesAdditionnels;
	}

	public String getCentimesAdditionnels() {
		return centimesAdditionnels;
	}

	/**
	 * Removes the decimal point, padding the decimal places to at least two digits.
	 */
	public long getCentimesAdditionnelsAsLong() {
		StringBuilder sNachkommaStellen;
		
		String sTarif = getCentimesAdditionnels();
		// The value must contain a '.', since the text before it becomes the integer part.
		String sVorStellen = sTarif.substring(0, sTarif.indexOf('.'));
		sNachkommaStellen = new StringBuilder();
		sNachkommaStellen.append(sTarif.substring(sTarif.indexOf('.') + 1,sTarif.length()));
		int iNachkommaStellenLength = sNachkommaStellen.length();
		// Pads the decimals to two digits, so "45.0" gives 4500 and "12.5" gives 1250. Longer
		// decimals are kept in full, so "3.125" gives 3125 and the scale is not fixed.
		for(int i = iNachkommaStellenLength;i < 2;i++){
			sNachkommaStellen.append('0');		
		}
		
		return Long.parseLong(sVorStellen + sNachkommaStellen);
	}

	public String getGemeinde() {
		return gemeinde;
	}

	public String getPartPrivilegiee() {
		return partPrivilegiee;
	}
			
	/**
	 * Removes the decimal point, padding the decimal places to at least two digits.
	 */
	public long getPartPrivilegieeAsLong() {
		StringBuilder sNachkommaStellen;
		
		String sTarif = getPartPrivilegiee();
		// Same conversion as for the centimes: a '.' is required and the decimals are padded to
		// two digits.
		String sVorStellen = sTarif.substring(0, sTarif.indexOf('.'));
		sNachkommaStellen = new StringBuilder();
		sNachkommaStellen.append(sTarif.substring(sTarif.indexOf('.') + 1,sTarif.length()));
		int iNachkommaStellenLength = sNachkommaStellen.length();
		for(int i = iNachkommaStellenLength;i < 2;i++){
			sNachkommaStellen.append('0');		
		}
		
		return Long.parseLong(sVorStellen + sNachkommaStellen);
	}

	public void setCentimesAdditionnels(final String newCentimesAdditionnels) {
		centimesAdditionnels = newCentimesAdditionnels;
	}

	public void setGemeinde(final String newGemeinde) {
		gemeinde = newGemeinde;
	}

	public void setPartPrivilegiee(final String newPartPrivilegiee) {
		partPrivilegiee = newPartPrivilegiee;
	}

}
