package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * format the UID typed by the user to ensure the UID format is http://www.bfs.admin.ch/bfs/portal/de/index/news/
 * hintergrundinformationen/unternehmensidentifikator.html precondition : 1 object on the stack
 * postcondition : the formatted code (String) on the stack if the input has a length of 9, otherwise nothing
 */
public class CFNumberIdeFormatter implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {

		// Only one element is needed even though the message says two.
		if (stack.size() < 1) {
			throw new IllegalArgumentException("CFNumberIdeFormatter needs 2 elements on stack");
		}

		// format the UID typed by the user to respect the format UID :
		// http://www.bfs.admin.ch/bfs/portal/de/index/news/hintergrundinformationen/unternehmensidentifikator.html
		// <!> a lot of CHE-format can be entered by the user, this function doesn't check the user typed a correct CHE code,
		// it only transform to the good format
		Object ideCodeValue = stack.pop();
		// A null input pushes nothing, so the stack shrinks by one.
		if (ideCodeValue == null) {
			return;
		}

		String ideCodeValueString = String.valueOf(ideCodeValue);

		// ensure the length is exactly 9
		if (ideCodeValueString.length() != 9) {
			return;
		}

		// Example: 123456789 becomes 123.456.789.
		String codeFormatted1 = ideCodeValueString.substring(0, 3);
		String codeFormatted2 = ideCodeValueString.substring(3, 6);
		String codeFormatted3 = ideCodeValueString.substring(6, 9);

		// concatenate the fields with the "." character
		String codeFormatted = codeFormatted1 + "." + codeFormatted2 + "." + codeFormatted3;

		// push the formatted code to the stack
		stack.push(codeFormatted);

	}

}
