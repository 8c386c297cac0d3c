/*
 * Groups the enums of the dependent-person data. Each constant pairs with an int code, and Lombok
 * generates the constructor and, where @Getter is present, getValue. Every lookup method maps a
 * code to its constant and sends any unmatched code to NOT_DEFINED, whose code is 0.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Enums of the dependent person module.
 */
public final class PersonneAChargeEnums {

	@Getter
	@AllArgsConstructor
	public enum Statut {
		HANDICAP(1), RETIRED(2), OTHER_STATUT(3), NOT_DEFINED(0);

		private final int value;

		/**
		 * Any code outside 1 to 3, including 0 and negatives, yields NOT_DEFINED, so the lookup
		 * never throws or returns null.
		 */
		public static Statut getStatutFromInt(int value) {
			switch (value) {
				case 1:
					return HANDICAP;
				case 2:
					return RETIRED;
				case 3:
					return OTHER_STATUT;
				default:
					return NOT_DEFINED;
			}
		}
	}

	@Getter
	@AllArgsConstructor
	public enum DegreeDeParente {
		PARENT(1), CHILD(2), GRANDPARENT(3), BROTHER_SISTER(4), UNCLE_AUNT(5), NEPHEW_NIECE(6),
		OTHER_DEGREE_DE_PARENTE(7), NOT_DEFINED(0);

		private final int value;

		/**
		 * Codes 1 to 7 map one to one; anything else gives NOT_DEFINED.
		 */
		public static DegreeDeParente determineDegreDeParenteFromInt(int value) {
			switch (value) {
				case 1:
					return PARENT;
				case 2:
					return CHILD;
				case 3:
					return GRANDPARENT;
				case 4:
					return BROTHER_SISTER;
				case 5:
					return UNCLE_AUNT;
				case 6:
					return NEPHEW_NIECE;
				case 7:
					return OTHER_DEGREE_DE_PARENTE;
				default:
					return NOT_DEFINED;
			}
		}
	}

	@Getter
	@AllArgsConstructor
	public enum PensionAlimentaire {
		AUCUNE_PENSION(1), PENSION_VERSE(2), PENSION_RECUE(3), NOT_DEFINED(0);

		private final int value;

		public static PensionAlimentaire determinePensionAlimentaireFromInt(int value) {
			switch (value) {
				case 1:
					return AUCUNE_PENSION;
				case 2:
					return PENSION_VERSE;
				case 3:
					return PENSION_RECUE;
				default:
					return NOT_DEFINED;
			}
		}
	}

	@Getter
	@AllArgsConstructor
	public enum Activite {
		/**
		 * HANDICAP also exists in Statut with code 1; here it is code 5, so the two enums cannot
		 * share codes.
		 */
		ETUDIANT(1), ETUDIANT_STOP(2), EMPLOYE(3), AUCUNE(4), HANDICAP(5), NOT_DEFINED(0);

		private final int value;

		public static Activite getActiviteFromInt(int value) {
			switch (value) {
				case 1:
					return ETUDIANT;
				case 2:
					return ETUDIANT_STOP;
				case 3:
					return EMPLOYE;
				case 4:
					return AUCUNE;
				case 5:
					return HANDICAP;
				default:
					return NOT_DEFINED;
			}
		}
	}

	@Getter
	@AllArgsConstructor
	public enum EnfantDe {
		COUPLE(1), CONTRIBUABLE_1(2), CONTRIBUABLE_2(3), NOT_DEFINED(0);

		private final int value;

		public static EnfantDe getEnfantDeFromInt(int value) {
			switch (value) {
				case 1:
					return COUPLE;
				case 2:
					return CONTRIBUABLE_1;
				case 3:
					return CONTRIBUABLE_2;
				default:
					return NOT_DEFINED;
			}
		}
	}

	/**
	 * Unlike the other enums, this one has no getter or code lookup; callers read doubleValue
	 * directly as the weight 0, 0.5 or 1.
	 */
	@AllArgsConstructor
	public enum ChargeICC {
		PAS_DE_CHAGE(0), DEMI_CHARGE(.5), CHARGE_ENTIERE(1);

		public final double doubleValue;
	}
}
