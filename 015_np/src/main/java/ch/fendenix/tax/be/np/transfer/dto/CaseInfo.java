/*
 * Carries one case's state as plain mutable values: three Date fields plus two strings, each null
 * until set. The accessors only read or write a field, with no checks and no required call order,
 * and since there is no equals or hashCode, instances compare by identity.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.util.Date;

public class CaseInfo {

	/**
	 * Dates are kept by reference, so changing a Date after passing it to a setter also changes
	 * what the getter returns.
	 */
	private Date ts_akzeptierung = null;
	private Date ts_freigabe = null;
	private Date ts_quittierung = null;
	private String status_quittierung = null;
	private String codeZivilstand = null;
	
	public Date getTs_akzeptierung() {
		return ts_akzeptierung;
	}
	public void setTs_akzeptierung(Date ts_akzeptierung) {
		this.ts_akzeptierung = ts_akzeptierung;
	}
	public Date getTs_freigabe() {
		return ts_freigabe;
	}
	public void setTs_freigabe(Date ts_freigabe) {
		this.ts_freigabe = ts_freigabe;
	}
	public Date getTs_quittierung() {
		return ts_quittierung;
	}
	public void setTs_quittierung(Date ts_quittierung) {
		this.ts_quittierung = ts_quittierung;
	}
	public String getStatus_quittierung() {
		return status_quittierung;
	}
	public void setStatus_quittierung(String status_quittierung) {
		this.status_quittierung = status_quittierung;
	}
	public String getCodeZivilstand() {
		return codeZivilstand;
	}
	public void setCodeZivilstand(String codeZivilstand) {
		this.codeZivilstand = codeZivilstand;
	}
	
}
