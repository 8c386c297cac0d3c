package ch.fendenix.tax.be.np.transfer.dto;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Document record keyed by steuerjahr, zpvNummer and fallId; all fields are primitive ints, so an
 * unset field reads as 0, never null.
 */
public class DokumentDTO {

	private int steuerjahr;
	private int zpvNummer;
	private int fallId;
	private int dokument;
	private int lnDokument;
	private int lnDokumentAe;

	public int getSteuerjahr() {
		return steuerjahr;
	}
	public void setSteuerjahr(int steuerjahr) {
		this.steuerjahr = steuerjahr;
	}
	public int getZpvNummer() {
		return zpvNummer;
	}
	public void setZpvNummer(int zpvNummer) {
		this.zpvNummer = zpvNummer;
	}
	public int getFallId() {
		return fallId;
	}
	public void setFallId(int fallId) {
		this.fallId = fallId;
	}
	public int getDokument() {
		return dokument;
	}
	public void setDokument(int dokument) {
		this.dokument = dokument;
	}
	public int getLnDokument() {
		return lnDokument;
	}
	public void setLnDokument(int lnDokument) {
		this.lnDokument = lnDokument;
	}
	public int getLnDokumentAe() {
		return lnDokumentAe;
	}
	public void setLnDokumentAe(int lnDokumentAe) {
		this.lnDokumentAe = lnDokumentAe;
	}
	/*
	 * HashCodeBuilder based hashCode over all properties
	 */
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal objects always share a hash
		// code; a field added to one method must be added to the other.
		return new HashCodeBuilder(17, 37).append(dokument).append(fallId).append(lnDokument).append(lnDokumentAe).append(steuerjahr).append(zpvNummer).toHashCode();
	} /* hashCode() */

	/*
	 * EqualsBuilder based equals over all properties
	 */
	public boolean equals(Object obj) {
	   if (obj == null) 
	   		return false;
	   if (obj == this)
	      	return true;
	   // Exact class match rather than instanceof, so a subclass instance never equals a
	   // DokumentDTO and symmetry holds.
	   if (obj.getClass() != getClass()) {
	      	return false;
	   }
	   
	   DokumentDTO rhs = (DokumentDTO) obj;
	   // Compares every field, including the three key fields, so a copy made with new key values
	   // is not equal to its source.
	   return new EqualsBuilder().append(dokument, rhs.dokument).append(fallId, rhs.fallId).append(lnDokument, rhs.lnDokument).append(lnDokumentAe, rhs.lnDokumentAe).
			   append(steuerjahr, rhs.steuerjahr).append(zpvNummer, rhs.zpvNummer).isEquals();
	} /* equals(Object obj) */

	/*
	 * Create shallow copy
	 * 
	 * @return DokumentDTO - shallow copy of object
	 * @throws java.lang.CloneNotSupportedException
	 */
	protected Object clone() throws CloneNotSupportedException {

		// create shallow copy
		DokumentDTO clone = new DokumentDTO();
		// primitive properties
	 	clone.setSteuerjahr(this.steuerjahr); 
		// Builds the copy through setters instead of super.clone(); the class does not implement
		// Cloneable, so Object.clone would throw here.
		clone.setZpvNummer(this.zpvNummer);
		clone.setFallId(this.fallId);
		clone.setDokument(this.dokument);
		clone.setLnDokument(this.lnDokument);
		clone.setLnDokumentAe(this.lnDokumentAe);

		// return shallow cloned object
		return clone;
 
	} /* clone() */

	/*
	 * Create copy of this object with the given key values
	 * 
	 * @return DokumentDTO
	 */
	public DokumentDTO clone(int steuerjahrZ, int zpvNummerZ, int fallIdZ) throws CloneNotSupportedException {

		// shallow copy
		DokumentDTO clone = (DokumentDTO) clone();
		// override key properties
		clone.setSteuerjahr(steuerjahrZ); 
		// Only the three key fields change; the document fields stay as copied, so one document
		// can be re-filed under another year, person or case.
		clone.setZpvNummer(zpvNummerZ);
		clone.setFallId(fallIdZ);

		// return copy with new key values
		return clone;

	} /* clone(int, int, int) */
	

}
