/*
 * Maps the codes 1 to 5 to the EtatCivil constants; forCode returns CELIBATAIRE for any other
 * code.
 */
package ch.fendenix.tax.ju.engine.calcitems;

public enum EtatCivil {

	CELIBATAIRE (1),
	MARIE (2),
	SEPARE (3),
	DIVORCE (4),
	VEUF (5);

	private final int code;

	EtatCivil (final int code) {
		this.code = code;
	}

	public static EtatCivil forCode(final long code) {
		for (EtatCivil e : values()) {
			if (e.code == code) {
				return e;
			}
		}
		return CELIBATAIRE;
	}

}
