/*
 * Chooses the salutation printed for the taxpayers. evaluate pops the first contributor's title
 * code, then the second contributor's title code, then the civil-status code, reading any non-Long
 * value as 0. It pushes one of the string constants below, or an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFPrintTitre implements CalcItem {
	private static final String MONSIEUR = "Monsieur";
	private static final String MADAME = "Madame";
	private static final String MONSIEUR_MADAME = "Monsieur et Madame";
	private static final String MADAME_MONSIEUR = "Madame et Monsieur";
	private static final String MESSIEURS = "Messieurs";
	private static final String MESDAMES = "Mesdames";

	public CFPrintTitre() {
	}

	public enum Titre {
		MONSIEUR(1),
		MADAME(2);
		private final int code;
		Titre(int code) {
			this.code = code;
		}
		public int getCode() {return this.code;}
	}

	/**
	 * SEPARE, VEUF and DIVORCE share code 3, so evaluate only tells MARIE (2) apart; every other
	 * status takes the single-title branch.
	 */
	public enum EtatCivil {
		CELIBATAIRE(1),
		MARIE(2),
		SEPARE(3),
		VEUF(3),
		DIVORCE(3);
		private final int code;
		EtatCivil(int code) {
			this.code = code;
		}
		public int getCode() {return this.code;}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object objContrib1Titre = stack.pop();
		Object objContrib2titre = stack.pop();
		Object objEtatCivil = stack.pop();
		long contrib1Titre = 0;
		long contrib2Titre = 0;
		long etatCivil = 0;
		String titreToPrint = "";

		if (objContrib1Titre instanceof Long) {
			contrib1Titre = (Long) objContrib1Titre;
		}
		if (objContrib2titre instanceof Long) {
			contrib2Titre = (Long) objContrib2titre;
		}
		if (objEtatCivil instanceof Long) {
			etatCivil = (Long) objEtatCivil;
		}

		// For married couples both titles matter, in contributor order: 1 then 2 gives Monsieur et
		// Madame, and 2 then 1 gives Madame et Monsieur. Any other pair, such as a missing second
		// title (0), leaves the empty string.
		if (etatCivil == EtatCivil.MARIE.getCode()) {
			if (contrib1Titre == Titre.MONSIEUR.getCode()) {
				if (contrib2Titre == Titre.MADAME.getCode()) {
					titreToPrint = MONSIEUR_MADAME;
				} else if (contrib2Titre == Titre.MONSIEUR.getCode()) {
					titreToPrint = MESSIEURS;
				}
			} else if (contrib1Titre == Titre.MADAME.getCode()) {
				if (contrib2Titre == Titre.MONSIEUR.getCode()) {
					titreToPrint = MADAME_MONSIEUR;
				} else if (contrib2Titre == Titre.MADAME.getCode()) {
					titreToPrint = MESDAMES;
				}
			}
		} else {
			// Only the first title counts here, and any code other than 1, including a missing
			// one, prints Madame.
			titreToPrint = contrib1Titre == Titre.MONSIEUR.getCode() ? MONSIEUR : MADAME;
		}
		stack.push(titreToPrint);
	}
}
