/*
 * Pops a birth Date and pushes the Designation code for it, or null when there is no date.
 * Designation.forCode turns such a code back into the enum, as CFDeductionEnfant does.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.DateUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

/**
 * Determines the age designation of a person from the birth date, at the end of the fiscal year.
 */
public class CFDesignationAge implements CalcItem {

	public static final int MAJORITY_AGE = 18;

	/**
	 * Codes 1 to 3 are the integers that travel on the stack; forCode returns null for a null or
	 * unknown code.
	 */
	public enum Designation {

		MINEUR(1),
		AGE_18(2),
		MAJEUR(3);

		public final int code;

		Designation(int code) {
			this.code = code;
		}

		public static Designation forCode(Integer code) {
			if (code == null) {
				return null;
			}
			for (Designation designation : Designation.values()) {
				if (designation.code == code) {
					return designation;
				}
			}
			return null;
		}
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Date birthDate = StackUtil.get(stack, Date.class, null);

		if (birthDate != null) {
			stack.push(getDesignationAge(birthDate).code);
		} else {
			stack.push(null);
		}
	}

	/**
	 * Age is the count of whole years from the birth date to DateUtil.FISCAL_YEAR_END. Above 18
	 * gives MAJEUR, below gives MINEUR, exactly 18 gives AGE_18. For example, turning 18 on that
	 * last day counts as 18, while turning 18 one day later still gives 17.
	 */
	Designation getDesignationAge(Date birthDate) {
		if (birthDate == null) {
			// evaluate checks for null first, so this guards only direct calls.
			throw new NullPointerException("birth date cannot be null");
		}
		final LocalDate birthLocalDate = DateUtil.getLocalDate(birthDate);
		int age = Period.between(birthLocalDate, DateUtil.FISCAL_YEAR_END).getYears();

		if (age > MAJORITY_AGE) {
			return Designation.MAJEUR;
		} else if (age < MAJORITY_AGE) {
			return Designation.MINEUR;
		}
		assert (age == MAJORITY_AGE);
		return Designation.AGE_18;
	}
}
