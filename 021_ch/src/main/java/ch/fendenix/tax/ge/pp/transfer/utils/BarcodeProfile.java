package ch.fendenix.tax.ge.pp.transfer.utils;

import javax.annotation.Nonnull;

/**
 * Selects the barcode variant, where each constant carries the provider string written into it.
 */
public enum BarcodeProfile {

	/**
	 * Barcode for CD version (GeTax)
	 */
	CD("GeTax"),

	/**
	 * Barcode for online version (DeL)
	 */
	ONLINE("DeL");

	private final String providerString;

	BarcodeProfile(String providerString) {
		this.providerString = providerString;
	}

	@Nonnull
	public String getProviderString() {
		return providerString;
	}
}
