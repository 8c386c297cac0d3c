/*
 * Mutable holder of seven values: a dokument string with its lnDokument index, ziffer and zelle
 * strings, an lnZelle index, a typ and a string value. The constructor fills every field and the
 * setters replace them one at a time. clone yields a separate instance carrying the same values.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

/**
 * Implementing Cloneable lets super.clone() in clone succeed; without it Object.clone would throw
 * CloneNotSupportedException.
 */
public class BarcodeReaderItemDTO implements Cloneable{
	private String dokument;
	private int lnDokument;
	private String ziffer;
	private String zelle;
	private int lnZelle;
	private String typ;
	private String value;

	public BarcodeReaderItemDTO(final String dokument, final int lnDokument, final String ziffer, final String zelle,
		final int lnZelle, final String typ, final String value) {
		this.dokument = dokument;
		this.lnDokument = lnDokument;
		this.ziffer = ziffer;
		this.zelle = zelle;
		this.lnZelle = lnZelle;
		this.typ = typ;
		this.value = value;
	}

	public String getDokument() {
		return dokument;
	}

	public void setDokument(final String dokument) {
		this.dokument = dokument;
	}

	public int getLnDokument() {
		return lnDokument;
	}

	public void setLnDokument(final int lnDokument) {
		this.lnDokument = lnDokument;
	}

	public String getZiffer() {
		return ziffer;
	}

	public void setZiffer(final String ziffer) {
		this.ziffer = ziffer;
	}

	public String getZelle() {
		return zelle;
	}

	public void setZelle(final String zelle) {
		this.zelle = zelle;
	}

	public int getLnZelle() {
		return lnZelle;
	}

	public void setLnZelle(final int lnZelle) {
		this.lnZelle = lnZelle;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(final String typ) {
		this.typ = typ;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * super.clone() already copies each field, and the setter calls then assign the same values
	 * again. Strings are immutable and the two indexes are primitives, so changing the copy
	 * through its setters leaves the original untouched.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		BarcodeReaderItemDTO bcrDTO =  (BarcodeReaderItemDTO) super.clone();
		bcrDTO.setDokument(dokument);
		bcrDTO.setLnDokument(lnDokument);
		bcrDTO.setZiffer(ziffer);
		bcrDTO.setZelle(zelle);
		bcrDTO.setLnZelle(lnZelle);
		bcrDTO.setTyp(typ);
		bcrDTO.setValue(value);
		return bcrDTO;
	}
}
