/*
 * Mutable holder of three int keys, zpvNummer, steuerJahr and fallId, all 0 by default; the
 * two-argument constructor sets steuerJahr and fallId only, so zpvNummer stays 0 until
 * setZPVNummer is called.
 */
package ch.fendenix.tax.be.np.transfer.dto;

public class FallZpvSteuerJahr {
	private int zpvNummer = 0;
	private int steuerJahr = 0;
	private int fallId = 0;
	
	public FallZpvSteuerJahr() {
	}
	
	public FallZpvSteuerJahr(int jahr, int fall){
		this.steuerJahr = jahr;
		this.fallId = fall;
	}

	public int getFall_id() {
		return fallId;
	}

	public int getSteuerjahr() {
		return steuerJahr;
	}

	public void setSteuerjahr(int jahr) {
		this.steuerJahr = jahr;
	}
	
	public void setZPVNummer(int zpv){
		this.zpvNummer = zpv;
	}
	
	public int getZpvNummer(){
		return zpvNummer;
	}
	
	public void setFallId(int id){
		this.fallId = id;
	}
	
}
