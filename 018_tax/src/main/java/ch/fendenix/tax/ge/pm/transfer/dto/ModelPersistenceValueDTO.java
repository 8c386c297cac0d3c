/*
 * Immutable, final value object that addresses one value by dokument, ziffer and zelle strings
 * plus two non-negative indexes, and carries an arbitrary Object payload.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

public final class ModelPersistenceValueDTO {
	private final String dokument;
	private final String ziffer;
	private final String zelle;
	private final int lnDokument;
	private final int lnZelle;
	private final Object value;

	public ModelPersistenceValueDTO(String dokument, String ziffer, String zelle, int lnDokument, int lnZelle, Object value) {
		// dokument, ziffer and zelle must be non-null and both indexes zero or more; only value
		// may be null. For example, lnZelle -1 throws IllegalArgumentException, while lnDokument 0
		// is accepted.
		if (dokument == null || ziffer == null || zelle == null) {
			throw new NullPointerException("DZZ must be non-null");
		}
		if (lnDokument < 0 || lnZelle < 0) {
			throw new IllegalArgumentException("document/row index cannot be negativ");
		}

		this.dokument = dokument;
		this.ziffer = ziffer;
		this.zelle = zelle;
		this.lnDokument = lnDokument;
		this.lnZelle = lnZelle;
		this.value = value;
	}

	public String getDokument() {
		return dokument;
	}

	public String getZiffer() {
		return ziffer;
	}

	public String getZelle() {
		return zelle;
	}

	public int getLnDokument() {
		return lnDokument;
	}

	public int getLnZelle() {
		return lnZelle;
	}

	public Object getValue() {
		return value;
	}
}
