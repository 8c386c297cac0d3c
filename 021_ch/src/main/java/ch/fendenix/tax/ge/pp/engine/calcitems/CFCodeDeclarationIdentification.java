/*
 * Checks a declaration code against the control letters computed for a taxpayer number and tax
 * year. It pops the number, then the code, then the year, and pushes a Boolean.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.presentation.cd.util.CodeDeclarationIdentificationCodeCalculator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Method for calculating the identification code of the declaration code. This formula
 * determines whether the code matches the expected code.
 * */
public class CFCodeDeclarationIdentification implements CalcItem {

	/**
	 * The dashes and the space before the three letters are optional, so both "12-345-678 ABC" and
	 * "12345678ABC" match.
	 */
	private static final Pattern CODE_PTN = Pattern.compile("(\\d\\d)-?(\\d\\d\\d)-?(\\d\\d\\d) ?([A-Za-z]{3})");

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {

		final String noContribuable = StackUtil.getString(stack);
		final String codeDecla = StackUtil.getString(stack);
		final String year = String.valueOf(StackUtil.getLong(stack));

		stack.push(validateCodeID(noContribuable, codeDecla, String.valueOf(year)));

	}

	private boolean validateCodeID(
		final String taxNr,
		final String codeDecla,
		final String taxYear) {

		if (taxNr == null || codeDecla == null || taxYear == null) {
			return false;
		}

		// This exact code is accepted without computing any control letters.
		if ("99-999-999 ZZZ".equals(codeDecla)) {
			return true;
		}

		final Matcher m = CODE_PTN.matcher(codeDecla);

		if (!m.matches()) {
			return false;
		}

		final String codeDeclaIdInput = m.group(4) == null ? "" : m.group(4);

		// Only the digits of the code are passed, e.g. "12-345-678 ABC" gives "12345678". The
		// input letters are uppercased before comparing, so lowercase input is accepted.
		final String codeDeclaID = new CodeDeclarationIdentificationCodeCalculator(taxYear)
				.getCodeDeclarationControlCode(taxNr, codeDecla.replaceAll("[^\\d]", ""));
		if (codeDeclaID.equals(codeDeclaIdInput.toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}
}
