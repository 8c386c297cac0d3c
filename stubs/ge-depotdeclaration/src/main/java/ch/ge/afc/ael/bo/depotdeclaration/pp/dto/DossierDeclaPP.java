/*
 * Stand-in for the Geneva tax office's back-office API (ch.ge.afc.ael.bo.depotdeclaration.pp):
 * the dossier of one natural-person declaration, with the members the GE PP code (021_ch
 * DossierMetaData, TmoIdentificationDTO) reads and writes.
 */
package ch.ge.afc.ael.bo.depotdeclaration.pp.dto;

import java.io.Serializable;
import java.util.List;

public class DossierDeclaPP implements Serializable {

	private String keyNumber;
	private String numRef1;
	private String numRef2;
	private int periodeFiscale;
	private List<ProprieteDeclaPP> listePropriete;

	public String getKeyNumber() {
		return keyNumber;
	}

	public void setKeyNumber(String keyNumber) {
		this.keyNumber = keyNumber;
	}

	public String getNumRef1() {
		return numRef1;
	}

	public void setNumRef1(String numRef1) {
		this.numRef1 = numRef1;
	}

	public String getNumRef2() {
		return numRef2;
	}

	public void setNumRef2(String numRef2) {
		this.numRef2 = numRef2;
	}

	public int getPeriodeFiscale() {
		return periodeFiscale;
	}

	public void setPeriodeFiscale(int periodeFiscale) {
		this.periodeFiscale = periodeFiscale;
	}

	public List<ProprieteDeclaPP> getListePropriete() {
		return listePropriete;
	}

	public void setListePropriete(List<ProprieteDeclaPP> listePropriete) {
		this.listePropriete = listePropriete;
	}
}
