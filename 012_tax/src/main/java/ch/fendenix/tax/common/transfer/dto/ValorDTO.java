/*
 * Holds one record of thirteen properties as a serializable bean that is filled and read only
 * through its setters and getters.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Date;

public class ValorDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Every field has a wrapper type and there is no constructor, so each value stays null until
	 * its setter is called, and readers must expect null rather than zero or false.
	 */
	private Long nummer;
	private Integer type;
	private String bezeichnung;
	private Double steuerwert;
	private Double zins;
	private String waehrungscode;
	private Integer emissionsjahr;
	/**
	 * The Date fields are stored and returned as the very objects passed in, so changing a
	 * returned Date changes this DTO as well.
	 */
	private Date rueckzahlung;
	private Date termin;
	private Double ertrag;
	private Boolean sicavb;
	private Boolean anwendbar;
	private Boolean vstUnterliegend;

	public String getBezeichnung() {
		return bezeichnung;
	}

	public Integer getEmissionsjahr() {
		return emissionsjahr;
	}

	public Double getErtrag() {
		return ertrag;
	}

	public Long getNummer() {
		return nummer;
	}

	public Date getRueckzahlung() {
		return rueckzahlung;
	}

	/**
	 * Returns the wrapper, which is null when never set; unboxing it directly then throws
	 * NullPointerException.
	 */
	public Boolean getSicavb() {
		return sicavb;
	}

	public Double getSteuerwert() {
		return steuerwert;
	}

	public Date getTermin() {
		return termin;
	}

	public Integer getType() {
		return type;
	}

	public String getWaehrungscode() {
		return waehrungscode;
	}

	public Double getZins() {
		return zins;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public void setEmissionsjahr(Integer emissionsjahr) {
		this.emissionsjahr = emissionsjahr;
	}

	public void setErtrag(Double ertrag) {
		this.ertrag = ertrag;
	}

	public void setNummer(Long nummer) {
		this.nummer = nummer;
	}

	public void setRueckzahlung(Date rueckzahlung) {
		this.rueckzahlung = rueckzahlung;
	}

	public void setSicavb(Boolean sicavb) {
		this.sicavb = sicavb;
	}

	public void setSteuerwert(Double steuerwert) {
		this.steuerwert = steuerwert;
	}

	public void setTermin(Date termin) {
		this.termin = termin;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setWaehrungscode(String waehrungscode) {
		this.waehrungscode = waehrungscode;
	}

	public void setZins(Double zins) {
		this.zins = zins;
	}

	/**
	 * @return the anwendbar
	 */
	public Boolean getAnwendbar() {
		return anwendbar;
	}

	/**
	 * @return the vstUnterliegend
	 */
	public Boolean getVstUnterliegend() {
		return vstUnterliegend;
	}

	/**
	 * @param anwendbar the anwendbar to set
	 */
	public void setAnwendbar(Boolean anwendbar) {
		this.anwendbar = anwendbar;
	}

	/**
	 * @param vstUnterliegend the vstUnterliegend to set
	 */
	public void setVstUnterliegend(Boolean vstUnterliegend) {
		this.vstUnterliegend = vstUnterliegend;
	}

}
