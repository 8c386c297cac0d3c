/*
 * Stand-in for the Geneva tax office's back-office API (ch.ge.afc.ael.bo.depotdeclaration.pp):
 * one key/value property of a declaration dossier.
 */
package ch.ge.afc.ael.bo.depotdeclaration.pp.dto;

import java.io.Serializable;

public class ProprieteDeclaPP implements Serializable {

	private String cle;
	private String valeur;

	public ProprieteDeclaPP() {
	}

	public ProprieteDeclaPP(String cle, String valeur) {
		this.cle = cle;
		this.valeur = valeur;
	}

	public String getCle() {
		return cle;
	}

	public String getValeur() {
		return valeur;
	}
}
