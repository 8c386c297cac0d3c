package ch.fendenix.tax.common.presentation.cd.help.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Modèle de l'aide principale (help.xml): le nom en deux langues et les HelpRoots.
 */
public class HelpModel {

	/**
	 * Both names stay null until their setter runs.
	 */
	private String nameFR = null;
	private String nameDE = null;

	/**
	 * getRoots returns this list itself, with HelpRoots in the order addRootItem added them.
	 */
	private List roots = new ArrayList();

	/**
	 * Retourne le nom en langue Allemande
	 */
	public String getNameDE() {
		return nameDE;
	}

	/**
	 * Assigne le nom en langue Allemande
	 */
	public void setNameDE(String nameDE) {
		this.nameDE = nameDE;
	}

	/**
	 * Retourne le nom en langue Française
	 */
	public String getNameFR() {
		return nameFR;
	}

	/**
	 * Assigne le nom en langue Française
	 */
	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}

	/**
	 * Retourne la liste des HelpRoots
	 */
	public List getRoots() {
		return roots;
	}

	/**
	 * Ajoute une HelpRoot au modèle
	 */
	public void addRootItem(HelpRoot root) {
		roots.add(root);
	}
}
