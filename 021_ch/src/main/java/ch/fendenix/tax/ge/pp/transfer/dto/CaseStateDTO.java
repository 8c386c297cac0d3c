/*
 * Holds six timestamps and one status string for a case, each null until its setter is called;
 * nothing here orders the timestamps or checks them against each other.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import java.util.Date;

public class CaseStateDTO {
	
	/**
	 * Each Date is stored and returned by reference, so mutating a Date after passing it in or
	 * getting it out also changes this object's state.
	 */
	private Date tsDownload = null;
	
	private Date tsAkzeptierung = null;
	
	private Date tsInitialisierung = null;

	private Date tsFreigabe = null;
	
	private Date tsQuittierung = null;
	
	private Date tsUpload = null;
	
	/**
	 * Free text with no validation here; it stays null unless set.
	 */
	private String statusQuittierung = null;

	public Date getTsDownload() {
		return tsDownload;
	}

	public void setTsDownload(Date tsDownload) {
		this.tsDownload = tsDownload;
	}

	public Date getTsAkzeptierung() {
		return tsAkzeptierung;
	}

	public void setTsAkzeptierung(Date tsAkzeptierung) {
		this.tsAkzeptierung = tsAkzeptierung;
	}

	public Date getTsInitialisierung() {
		return tsInitialisierung;
	}

	public void setTsInitialisierung(Date tsInitialisierung) {
		this.tsInitialisierung = tsInitialisierung;
	}

	public Date getTsFreigabe() {
		return tsFreigabe;
	}

	public void setTsFreigabe(Date tsFreigabe) {
		this.tsFreigabe = tsFreigabe;
	}

	public Date getTsQuittierung() {
		return tsQuittierung;
	}

	public void setTsQuittierung(Date tsQuittierung) {
		this.tsQuittierung = tsQuittierung;
	}

	public Date getTsUpload() {
		return tsUpload;
	}

	public void setTsUpload(Date tsUpload) {
		this.tsUpload = tsUpload;
	}

	public String getStatusQuittierung() {
		return statusQuittierung;
	}

	public void setStatusQuittierung(String statusQuittierung) {
		this.statusQuittierung = statusQuittierung;
	}

}
