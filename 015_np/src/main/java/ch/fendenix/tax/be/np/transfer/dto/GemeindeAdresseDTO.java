/*
 * Holds a numeric key plus two parallel groups of five address lines, De and Fr, as a mutable bean
 * whose getters and setters read and write each field directly, with no checks or conversion.
 */
package ch.fendenix.tax.be.np.transfer.dto;

public class GemeindeAdresseDTO {
	/**
	 * A primitive int, so an instance that is never given a number reports 0 rather than null.
	 */
	private int gemeindeNr;
	/**
	 * Lines of the De group are kept as separate fields instead of a list; each stays null until
	 * its setter is called.
	 */
	private String adresseDeLine1;
	private String adresseDeLine2;
	private String adresseDeLine3;
	private String adresseDeLine4;
	private String adresseDeLine5;
	/**
	 * The Fr group mirrors the De group, so line N of one group pairs with line N of the other
	 * only by its number.
	 */
	private String adresseFrLine1;
	private String adresseFrLine2;
	private String adresseFrLine3;
	private String adresseFrLine4;
	private String adresseFrLine5;

	public int getGemeindeNr() {
		return gemeindeNr;
	}

	public void setGemeindeNr(int gemeindeNr) {
		this.gemeindeNr = gemeindeNr;
	}

	public String getAdresseDeLine1() {
		return adresseDeLine1;
	}

	public void setAdresseDeLine1(String adresseDeLine1) {
		this.adresseDeLine1 = adresseDeLine1;
	}

	public String getAdresseDeLine2() {
		return adresseDeLine2;
	}

	public void setAdresseDeLine2(String adresseDeLine2) {
		this.adresseDeLine2 = adresseDeLine2;
	}

	public String getAdresseDeLine3() {
		return adresseDeLine3;
	}

	public void setAdresseDeLine3(String adresseDeLine3) {
		this.adresseDeLine3 = adresseDeLine3;
	}

	public String getAdresseDeLine4() {
		return adresseDeLine4;
	}

	public void setAdresseDeLine4(String adresseDeLine4) {
		this.adresseDeLine4 = adresseDeLine4;
	}

	public String getAdresseDeLine5() {
		return adresseDeLine5;
	}

	public void setAdresseDeLine5(String adresseDeLine5) {
		this.adresseDeLine5 = adresseDeLine5;
	}

	public String getAdresseFrLine1() {
		return adresseFrLine1;
	}

	public void setAdresseFrLine1(String adresseFrLine1) {
		this.adresseFrLine1 = adresseFrLine1;
	}

	public String getAdresseFrLine2() {
		return adresseFrLine2;
	}

	public void setAdresseFrLine2(String adresseFrLine2) {
		this.adresseFrLine2 = adresseFrLine2;
	}

	public String getAdresseFrLine3() {
		return adresseFrLine3;
	}

	public void setAdresseFrLine3(String adresseFrLine3) {
		this.adresseFrLine3 = adresseFrLine3;
	}

	public String getAdresseFrLine4() {
		return adresseFrLine4;
	}

	public void setAdresseFrLine4(String adresseFrLine4) {
		this.adresseFrLine4 = adresseFrLine4;
	}

	public String getAdresseFrLine5() {
		return adresseFrLine5;
	}

	/**
	 * Setters overwrite with whatever value is given, null included, so a caller clears a line by
	 * passing null.
	 */
	public void setAdresseFrLine5(String adresseFrLine5) {
		this.adresseFrLine5 = adresseFrLine5;
	}
}
