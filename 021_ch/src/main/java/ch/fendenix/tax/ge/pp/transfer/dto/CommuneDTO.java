/*
 * Represents a commune by npa, nom and canton, passing npa as key, its text form and nom to
 * OptionItemDTO, in the order getOptionItemDTO uses for short and long description.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

/**
 * Klasse, die eine Gemeinde von Geneve repraesentiert
 */
public class CommuneDTO extends OptionItemDTO {
	
	private static final long serialVersionUID = -9154180648991464955L;
	
	private Long npa;
	
	private String nom;
	
	private String canton;

	/**
	 * Konstruktor, der die Attribiute 'npa', 'nom' und 'canton' initialisiert
	 *
	 * @param npa
	 * @param nom
	 * @param canton
	 */
	public CommuneDTO(Long npa, String nom, String canton) {
		// npa.toString() throws NullPointerException for a null npa, so construction needs a
		// non-null number; 1204 gives "1204".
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
		// Unlike the constructor, tolerates a null npa set later through setNpa and returns an
		// empty string.
		return npa  != null ? String.valueOf(npa) : ""  ;
	}
	
	/**
	 * Built from the current fields, so later setNpa or setNom changes show here but not in the
	 * values given to super.
	 */
	public OptionItemDTO getOptionItemDTO() {
		return new OptionItemDTO(npa, getShortdescription(), getLongdescription(), false);
	}
	
	
}
