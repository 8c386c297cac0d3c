/*
 * Holds a commune number with its privileged share and additional centimes as fractions, exposing
 * each fraction both raw and as a two-decimal percentage text.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale;

import java.util.Formatter;

public class CentimesAdditionnelsPartPrivilegieeItem {

	private long gemeinde;

	private double partPrivilegiee;

	private double centimesAdditionnels;

	public CentimesAdditionnelsPartPrivilegieeItem(long gemeinde, double partPrivilegiee, double centimesAdditionnels) {
		this.gemeinde = gemeinde;
		this.partPrivilegiee = partPrivilegiee;
		this.centimesAdditionnels = centimesAdditionnels;
	}

	public long getGemeinde() {
		return gemeinde;
	}

	public void setGemeinde(long gemeinde) {
		this.gemeinde = gemeinde;
	}

	public double getPartPrivilegiee() {
		return partPrivilegiee;
	}

	public String getPartPrivilegieeLabel() {
		// Scales the fraction by 100 and rounds to two decimals, so 0.12345 yields "12.35". The
		// default locale decides the decimal separator.
		return new Formatter().format("%.2f", partPrivilegiee * 100).toString();
	}

	public void setPartPrivilegiee(double partPrivilegiee) {
		this.partPrivilegiee = partPrivilegiee;
	}

	public double getCentimesAdditionnels() {
		return centimesAdditionnels;
	}

	public String getCentimesAdditionnelsLabel() {
		// Same percentage formatting as the share label, e.g. 0.455 gives "45.50".
		return new Formatter().format("%.2f", centimesAdditionnels * 100).toString();
	}

	public void setCentimesAdditionnels(double centimesAdditionnels) {
		this.centimesAdditionnels = centimesAdditionnels;
	}
}
