/*
 * Mutable record of six int fields; equals, hashCode and clone all cover the same six. clone(int,
 * int, int) first copies every field through clone() and then replaces steuerjahr, zpvNummer and
 * fallId, giving a copy with the same dokument values under another key.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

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

	@Override
	public int hashCode() {
		// Starts at 17 and for each append multiplies by 37 and adds the field; for example
		// dokument = 3 gives 17 * 37 + 3 = 632 after the first step. The field set must stay the
		// same as in equals so equal objects hash alike.
		return new HashCodeBuilder(17, 37).
				append(dokument).
				append(fallId).
				append(lnDokument).
				append(lnDokumentAe).
				append(steuerjahr).
				append(zpvNummer).
				toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison means a subclass instance is never equal to a DokumentDTO, even
		// with identical field values.
		if (obj.getClass() != getClass()) {
			return false;
		}
		DokumentDTO rhs = (DokumentDTO)obj;
		return new EqualsBuilder()
				.append(dokument, rhs.dokument)
				.append(fallId, rhs.fallId)
				.append(lnDokument, rhs.lnDokument)
				.append(lnDokumentAe, rhs.lnDokumentAe)
				.append(steuerjahr, rhs.steuerjahr)
				.append(zpvNummer, rhs.zpvNummer)
				.isEquals();
	}

	/**
	 * Copies all fields into a new instance instead of using Object.clone().
	 *
	 * @return a new clone of this object
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds the copy through the no-argument constructor and setters, so the class needs no
		// Cloneable marker; this body never throws the declared exception.
		DokumentDTO clone = new DokumentDTO();

		clone.setSteuerjahr(steuerjahr);
		clone.setZpvNummer(zpvNummer);
		clone.setFallId(fallId);

		clone.setDokument(dokument);
		clone.setLnDokument(lnDokument);
		clone.setLnDokumentAe(lnDokumentAe);

		return clone;
	}

	/**
	 * Clones this object and sets the given key fields on the clone.
	 *
	 * @return a new clone of this object
	 */
	@SuppressWarnings("HidingField")
	public DokumentDTO clone(int steuerjahr, int zpvNummer, int fallId) throws CloneNotSupportedException {
		DokumentDTO clone = (DokumentDTO) clone();

		// The parameters shadow the fields, so these setters write the arguments, not this
		// object's values, onto the copy.
		clone.setSteuerjahr(steuerjahr);
		clone.setZpvNummer(zpvNummer);
		clone.setFallId(fallId);

		return clone;
	}
}
