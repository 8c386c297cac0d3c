/*
 * Extends OptionItemDTO with npa, nom and canton fields. The npa serves as the option value and,
 * as text, as the short label, while nom is the long label.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

public class CommuneDTO extends OptionItemDTO {
	private static final long serialVersionUID = -9154180648991464955L;

	private Long npa;

	private  String nom;

	private String canton;

	public CommuneDTO(Long npa, String nom, String canton) {
		// npa.toString() throws NullPointerException when npa is null, so construction requires a
		// non-null npa even though getShortdescription accepts null.
		super(npa, npa.toString(), nom, false);
		this.npa = npa;
		this.nom = nom;
		this.canton = canton;
	}

	public Long getNpa() {
		return npa;
	}

	public void setNpa(Long npa) {
		this.npa = npa;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCanton() {
		return canton;
	}

	public void setCanton(String canton) {
		this.canton = canton;
	}

	private String getLongdescription() {
		return nom;
	}

	private String getShortdescription() {
		return npa != null ? String.valueOf(npa) : "";
	}

	/**
	 * Builds a new OptionItemDTO from the current fields, so changes made through setters appear
	 * in it; a null npa yields an empty short text.
	 */
	public OptionItemDTO getOptionItemDTO() {
		return new OptionItemDTO(npa, getShortdescription(), getLongdescription(), false);
	}


}
