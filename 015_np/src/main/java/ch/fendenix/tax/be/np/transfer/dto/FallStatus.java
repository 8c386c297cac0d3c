/*
 * Records the progress of one case as six Date timestamps and one status string, all null until
 * set. Nothing enforces an order among them, so any subset may be set, and nothing checks that the
 * dates are chronological.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.util.Date;

public class FallStatus {

	private Date tsDownload = null;
	private Date tsAkzeptierung = null;
	private Date tsInitialisierung = null;
	private Date tsFreigabe = null;
	private Date tsQuittierung = null;
	private Date tsUpload = null;
	/**
	 * Plain string with no check against any set of allowed values; null means it has not been
	 * set.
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

	/**
	 * Stores the given Date by reference, like the other setters.
	 */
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
