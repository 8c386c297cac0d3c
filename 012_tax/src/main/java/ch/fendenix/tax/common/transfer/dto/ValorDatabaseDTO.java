/*
 * Mutable, serializable bean that carries the data of one Valor record, with only getters and
 * setters and no validation or derived values. Every field is a boxed type, so each can be null
 * when it was never set.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Valoren
 */
public class ValorDatabaseDTO implements Serializable {

	/**
	 * Fixed at 1, so adding or removing fields does not by itself change the id checked when
	 * deserializing older streams.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Also returned by getValorennummer, which has no setter of its own.
	 */
	private Long nummer;

	private Integer type;

	private String bezeichnung;

	private Double steuerwert;

	private Double zins;

	private String waehrungscode;

	private Integer emissionsjahr;

	/**
	 * Both Date fields store and return the caller's object itself, so changing that Date later
	 * also changes this DTO.
	 */
	private Date rueckzahlung;

	private Date termin;

	private Double ertrag;

	/**
	 * The Boolean fields keep null apart from false, and unboxing an unset one into a boolean
	 * throws NullPointerException.
	 */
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

	/**
	 * Read-only alias for {@link #getNummer()}
	 */
	public Long getValorennummer() {
		return nummer;
	}

	public Date getRueckzahlung() {
		return rueckzahlung;
	}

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

	public Boolean getAnwendbar() {
		return anwendbar;
	}

	public Boolean getVstUnterliegend() {
		return vstUnterliegend;
	}

	public void setAnwendbar(Boolean anwendbar) {
		this.anwendbar = anwendbar;
	}

	public void setVstUnterliegend(Boolean vstUnterliegend) {
		this.vstUnterliegend = vstUnterliegend;
	}

}
