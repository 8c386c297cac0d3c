/*
 * Mutable record of one barcode reader item that places a value in a tax declaration by document
 * name, line, box number and user field, with lnZelle and a type tag; clone yields a
 * field-for-field copy.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

public class BarcodeReaderItemDTO implements Cloneable {
	
	public BarcodeReaderItemDTO(String dokument, int lnDokument, String ziffer, 
			String zelle, int lnZelle, String typ, String value) {
		this.dokument = dokument;
		this.lnDokument = lnDokument;
		this.ziffer = ziffer;
		this.zelle = zelle;
		this.lnZelle = lnZelle;
		this.typ = typ;
		this.value = value;
	}

	private String dokument;
	private int lnDokument;
	private String ziffer;
	private String zelle;
	private int lnZelle;
	private String typ;
	private String value;
	
	/**
	 * Tax declaration name
	 */
	public String getDokument() {
		return dokument;
	}
	public void setDokument(String dokument) {
		this.dokument = dokument;
	}
	/**
	 * Line number within tax declaration
	 */
	public int getLnDokument() {
		return lnDokument;
	}
	public void setLnDokument(int lnDokument) {
		this.lnDokument = lnDokument;
	}
	/**
	 * Tax declaration box number
	 */
	public String getZiffer() {
		return ziffer;
	}
	public void setZiffer(String ziffer) {
		this.ziffer = ziffer;
	}
	/**
	 * Tax declaration user field name
	 */
	public String getZelle() {
		return zelle;
	}
	public void setZelle(String zelle) {
		this.zelle = zelle;
	}
	public int getLnZelle() {
		return lnZelle;
	}
	public void setLnZelle(int lnZelle) {
		this.lnZelle = lnZelle;
	}
	public String getTyp() {
		return typ;
	}
	public void setTyp(String typ) {
		this.typ = typ;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Because the class implements Cloneable, Object.clone does not throw here, but the declared
	 * CloneNotSupportedException still forces callers to catch or rethrow it.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, so the setter calls below reassign equal values
		// and the copy shares the same immutable String references.
		BarcodeReaderItemDTO bcrDTO = (BarcodeReaderItemDTO)super.clone();
		bcrDTO.setDokument(this.dokument);
		bcrDTO.setLnDokument(this.lnDokument);
		bcrDTO.setZiffer(this.ziffer);
		bcrDTO.setZelle(this.zelle);
		bcrDTO.setLnZelle(this.lnZelle);
		bcrDTO.setTyp(this.typ);
		bcrDTO.setValue(this.value);
		return bcrDTO;
	}
}
