/*
 * Holds one municipality's row from the additional-centimes table as the text read from file, and
 * turns each of its two rates into a whole number of hundredths for calculation. Both AsLong
 * methods split the text at the first dot, pad the decimal part to two digits and join the two
 * parts, so "45.5" becomes "4550" and then 4550.
 */
package ch.fendenix.tax.ge.pp.calculimpot;

public class CentimesAdditionnelsPartPrivilegieeItem
{
	private String partPrivilegiee = null;
	private String centimesAdditionnels = null;
	private String gemeinde = null;
		
	public CentimesAdditionnelsPartPrivilegieeItem(String gemeinde, String partPrivilegiee, String centimesAdditionnels) 
	{
		this.gemeinde = gemeinde;
		this.partPrivilegiee = partPrivilegiee;
		this.centimesAdditionnels = centimesAdditionnels;		
	}
	
	public String getCentimesAdditionnels()
	{
		return this.centimesAdditionnels;
	}

	/**
	 * Returns centimes additionelles as LONG (not percent, full multiplied by 100)
	 *  this method is typically to be used in calculation
	 */
	public long getCentimesAdditionnelsAsLong()
	{
		// The text must contain a dot, because indexOf returns -1 otherwise and substring then
		// throws; a null rate also throws here.
		String sTarif = getCentimesAdditionnels();
		String sVorStellen = sTarif.substring(0, sTarif.indexOf("."));
		String sNachkommaStellen = sTarif.substring(sTarif.indexOf(".") + 1,
				sTarif.length());
		int iNachkommaStellenLength = sNachkommaStellen.length();
		// Padding only fills the decimal part up to two digits, so "1.25" gives 125 unchanged and
		// "3." gives "3" plus "00", that is 300.
		for (int i = iNachkommaStellenLength; i < 2; i++)
		{
			sNachkommaStellen = sNachkommaStellen + "0";
		}
		return Long.parseLong(sVorStellen + sNachkommaStellen);
	}

	public String getGemeinde()
	{
		return this.gemeinde;
	}
	
	public String getPartPrivilegiee()
	{
		return this.partPrivilegiee;
	}
	
	/**
	 * Returns partprivilegiee as LONG (not percent, full multiplied by 100)
	 *  this method is typically to be used in calculation
	 */
	public long getPartPrivilegieeAsLong()
	{
		// This uses the same conversion as the centimes additionnels; for example "0.5" becomes
		// "0" plus "50", which parses to 50.
		String sTarif = getPartPrivilegiee();
		String sVorStellen = sTarif.substring(0, sTarif.indexOf("."));
		String sNachkommaStellen = sTarif.substring(sTarif.indexOf(".") + 1,
				sTarif.length());
		int iNachkommaStellenLength = sNachkommaStellen.length();
		for (int i = iNachkommaStellenLength; i < 2; i++)
		{
			sNachkommaStellen = sNachkommaStellen + "0";
		}
		return Long.parseLong(sVorStellen + sNachkommaStellen);
	}
	public void setCentimesAdditionnels(String newCentimesAdditionnels)
	{
		this.centimesAdditionnels = newCentimesAdditionnels;
	}
	public void setGemeinde(String newGemeinde)
	{
		this.gemeinde = newGemeinde;
	}
	public void setPartPrivilegiee(String newPartPrivilegiee)
	{
		this.partPrivilegiee = newPartPrivilegiee;
	}
}
