package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the declaration code part (without the identification letters) as bar code string.
 * If the code does not match the expected format it is returned unchanged.
 */
public class CFCodeDeclarationBarcode implements CalcItem {

	/**
	 * Group 1 is the numeric code with dashes, for example "12-345-678" out of "12-345-678 ABC";
	 * the space and three letters are required.
	 */
	private static final Pattern CODE_PTN = Pattern.compile("(\\d\\d-\\d\\d\\d-\\d\\d\\d)( [A-Za-z]{3})");

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		final String codeDecla = StackUtil.getString(stack);

		String toReturn = codeDecla;
		// Null and empty strings are pushed back as they came.
		if (codeDecla != null && !codeDecla.isEmpty()) {

			final Matcher m = CODE_PTN.matcher(codeDecla);

			if (m.matches()) {
				toReturn = m.group(1);
			}
		}
		stack.push(toReturn);
	}
}
