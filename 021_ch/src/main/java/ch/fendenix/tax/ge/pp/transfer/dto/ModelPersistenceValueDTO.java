/*
 * Immutable value addressed by document, figure and cell names plus two non-negative row indexes,
 * validated once in the constructor.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

public final class ModelPersistenceValueDTO {

	private final String dokument;

	private final String ziffer;

	private final String zelle;

	private final int lnDokument;

	private final int lnZelle;

	private final Object value;

	public ModelPersistenceValueDTO(String dokument, String ziffer, String zelle, int lnDokument, int lnZelle, Object value){
		// The null check runs before the index check, so a null name with a negative index reports
		// a NullPointerException. Zero indexes are accepted, and value may be null.
		if(dokument != null && ziffer != null && zelle != null){
			if(lnDokument >= 0 && lnZelle >= 0){
				this.dokument = dokument;
				this.ziffer = ziffer;
				this.zelle = zelle;
				this.lnDokument = lnDokument;
				this.lnZelle = lnZelle;
				this.value = value;
			}else{
				throw new IllegalArgumentException("document/row index cannot be negativ");
			}
		}else{
			throw new NullPointerException("DZZ must be non-null");
		}
	}

	public String getDokument(){
		return dokument;
	}
	public String getZiffer(){
		return ziffer;
	}
	public String getZelle(){
		return zelle;
	}
	public int getLnDokument(){
		return lnDokument;
	}
	public int getLnZelle(){
		return lnZelle;
	}
	public Object getValue(){
		return value;
	}

}
