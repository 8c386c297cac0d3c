/*
 * Groups zpvNummer, steuerJahr and fallId as three ints, with 0 standing for a value not yet set.
 */
package ch.fendenix.tax.be.common.ejb.dto;

public class FallZpvSteuerJahr {
	private int zpvNummer;
	private int	steuerJahr;
	private int fallId;

	public FallZpvSteuerJahr() {
		this.zpvNummer = 0;
		this.steuerJahr = 0;
		this.fallId = 0;
	}

	/**
	 * Leaves zpvNummer at 0; it has to be supplied afterwards through setZPVNummer.
	 */
	public FallZpvSteuerJahr(int jahr, int fall) {
		this.zpvNummer = 0;
		this.steuerJahr = jahr;
		this.fallId = fall;
	}
		
	/**
	 * The accessor names mix styles (getFall_id, setFallId, setZPVNummer), so call sites must use
	 * exactly these names.
	 */
	public int getFall_id() {
		return this.fallId;
	}


	public int getSteuerjahr() {
		return this.steuerJahr;
	}

	public void setSteuerjahr(int jahr) {
		this.steuerJahr = jahr;
	}

	public void setZPVNummer(int zpv) {
		this.zpvNummer = zpv;
	}

	public int getZpvNummer() {
		return zpvNummer;
	}
	
	public void setFallId(int id) {
		this.fallId = id;
	}
}
