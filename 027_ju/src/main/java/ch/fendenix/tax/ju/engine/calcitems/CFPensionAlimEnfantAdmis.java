/*
 * Reads a birth date, a designation code and an amount from the stack and pushes the amount as a
 * long: in full for MINEUR, prorated by birth month for AGE_18, and 0 for MAJEUR or when the
 * designation or birth date is null.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.DateUtil;

import java.time.LocalDate;
import java.util.Date;

public class CFPensionAlimEnfantAdmis implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {

		Date	           birthDate = StackUtil.get(stack, Date.class, null);
		CFDesignationAge.Designation designation = CFDesignationAge.Designation.forCode(  StackUtil.getInteger(stack));
		long amount    = StackUtil.getLong(stack);
		stack.push(getMontantAdmis(designation, birthDate, amount));
	}

	private long getMontantAdmis(
		final CFDesignationAge.Designation designation,
		final Date                         birthDate, long amount) {
		if (designation != null && birthDate != null) {
			LocalDate birthLocalDate = DateUtil.getLocalDate(birthDate);


			switch (designation) {
			case MINEUR: return amount;
			// Multiplies before dividing so only the final integer division truncates: 1200 with a
			// March birth date gives 1200 * 3 / 12 = 300.
			case AGE_18: return amount * birthLocalDate.getMonthValue() / 12;
			case MAJEUR: return 0;
			}
			assert false : "Unknown enum member"; //$NON-NLS-1$
		}
		return 0L;
	}

}
