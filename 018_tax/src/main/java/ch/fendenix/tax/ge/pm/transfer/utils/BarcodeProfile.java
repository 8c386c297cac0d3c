package ch.fendenix.tax.ge.pm.transfer.utils;

import javax.annotation.Nonnull;

/**
 * Selects the barcode variant; the constant carries the provider string sent to the tax office
 * (the same provider as the barcode's <code>ii provider</code> attribute, see BarcodeHelper).
 */
public enum BarcodeProfile {

	/**
	 * Barcode for CD version (GeTax PM)
	 */
	CD("GeTaxPM");

	/**
	 * Each constant carries one fixed provider string, so a new profile needs its own string here.
	 */
	private final String providerString;

	BarcodeProfile(String providerString) {
		this.providerString = providerString;
	}

	@Nonnull
	public String getProviderString() {
		return providerString;
	}
}
