/*
 * Adds a passwordDB string to FallZpvSteuerJahr; it is set only in the constructor, there is no
 * setter, and zpvNummer still starts at 0.
 */
package ch.fendenix.tax.be.np.transfer.dto;

/**
 * Derived class of FallZpvSteuerJahr
 * 
 */

public class FallZpvSteuerJahrMitPw extends FallZpvSteuerJahr {

	protected String passwordDB = "";

	public FallZpvSteuerJahrMitPw(int jahr, int fall, String passwd) {
		super(jahr, fall);
		passwordDB = passwd;
	}

	public String getPasswordDB() {
		return passwordDB;
	}

}
