/*
 * Mutable holder for three Date values and two String codes, with plain getters and setters that
 * store and return references unchanged, without validation or call order.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.util.Date;

import javax.annotation.Nullable;

public class CaseInfo {

	/**
	 * Every field is nullable and stays null until its setter runs, so callers must null-check
	 * each getter result; a Date passed in is kept by reference, so later changes to it show
	 * through the getter.
	 */
	@Nullable
	private Date tsAkzeptierung = null;
	@Nullable
	private Date tsFreigabe = null;
	@Nullable
	private Date tsQuittierung = null;
	@Nullable
	private String statusQuittierung = null;
	@Nullable
	private String codeZivilstand = null;

	@Nullable
	public Date getTsAkzeptierung() {
		return tsAkzeptierung;
	}

	public void setTsAkzeptierung(@Nullable Date tsAkzeptierung) {
		this.tsAkzeptierung = tsAkzeptierung;
	}

	@Nullable
	public Date getTsFreigabe() {
		return tsFreigabe;
	}

	public void setTsFreigabe(@Nullable Date tsFreigabe) {
		this.tsFreigabe = tsFreigabe;
	}

	@Nullable
	public Date getTsQuittierung() {
		return tsQuittierung;
	}

	public void setTsQuittierung(@Nullable Date tsQuittierung) {
		this.tsQuittierung = tsQuittierung;
	}

	@Nullable
	public String getStatusQuittierung() {
		return statusQuittierung;
	}

	public void setStatusQuittierung(@Nullable String statusQuittierung) {
		this.statusQuittierung = statusQuittierung;
	}

	@Nullable
	public String getCodeZivilstand() {
		return codeZivilstand;
	}

	public void setCodeZivilstand(@Nullable String codeZivilstand) {
		this.codeZivilstand = codeZivilstand;
	}
}
