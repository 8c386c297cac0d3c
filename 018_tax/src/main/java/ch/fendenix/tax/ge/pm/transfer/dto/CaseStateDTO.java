/*
 * Mutable holder of six Date timestamps and one statusQuittierung string, each set independently
 * through its setter.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

import java.util.Date;

public class CaseStateDTO {
	/**
	 * Every field starts as null, so a null getter result means the value was never set or was set
	 * back to null.
	 */
	private Date tsDownload = null;
	private Date tsAkzeptierung = null;
	private Date tsInitialisierung = null;
	private Date tsFreigabe = null;
	private Date tsQuittierung = null;
	private Date tsUpload = null;
	private String statusQuittierung = null;
	
	/**
	 * Getters and setters pass the Date reference through unchanged, so mutating a returned or
	 * supplied Date also changes the state held here.
	 */
	public Date getTsDownload() {
		return tsDownload;
	}
	public void setTsDownload(final Date tsDownload) {
		this.tsDownload = tsDownload;
	}
	public Date getTsAkzeptierung() {
		return tsAkzeptierung;
	}
	public void setTsAkzeptierung(final Date tsAkzeptierung) {
		this.tsAkzeptierung = tsAkzeptierung;
	}
	public Date getTsInitialisierung() {
		return tsInitialisierung;
	}
	public void setTsInitialisierung(final Date tsInitialisierung) {
		this.tsInitialisierung = tsInitialisierung;
	}
	public Date getTsFreigabe() {
		return tsFreigabe;
	}
	public void setTsFreigabe(final Date tsFreigabe) {
		this.tsFreigabe = tsFreigabe;
	}
	public Date getTsQuittierung() {
		return tsQuittierung;
	}
	public void setTsQuittierung(final Date tsQuittierung) {
		this.tsQuittierung = tsQuittierung;
	}
	public Date getTsUpload() {
		return tsUpload;
	}
	public void setTsUpload(final Date tsUpload) {
		this.tsUpload = tsUpload;
	}
	public String getStatusQuittierung() {
		return statusQuittierung;
	}
	/**
	 * Any string is accepted, including null; no value check is made.
	 */
	public void setStatusQuittierung(final String statusQuittierung) {
		this.statusQuittierung = statusQuittierung;
	}
}
