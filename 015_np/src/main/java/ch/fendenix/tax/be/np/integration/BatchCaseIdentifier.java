/*
 * Holds a tax year, a ZPV number and a case id as ints, set only by the constructor and read
 * through getters.
 */
package ch.fendenix.tax.be.np.integration;

import org.apache.commons.lang3.builder.ToStringBuilder;

public final class BatchCaseIdentifier {
	private int fallId;
	private int zpvNummer;
	private int steuerjahr;

	/**
	 * Arguments run year, ZPV number, case id, the reverse of the field order, so callers must
	 * follow this order.
	 */
	public BatchCaseIdentifier(int steuerjahr, int zpvNummer, int fallId) {
		super();
		this.steuerjahr = steuerjahr;
		this.zpvNummer = zpvNummer;
		this.fallId = fallId;
	}

	public int getSteuerjahr() {
		return steuerjahr;
	}

	public int getZpvNummer() {
		return zpvNummer;
	}

	public int getFallId() {
		return fallId;
	}

	@Override
	public String toString() {
		// Builds the text by reflection, so it lists all three fields.
		return ToStringBuilder.reflectionToString(this);
	}

}
