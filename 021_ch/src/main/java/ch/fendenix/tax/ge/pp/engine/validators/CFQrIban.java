package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFQrIban implements CalcItem {
	@Override
	public void evaluate(
		LogicModelItem.@NonNull ProtectedMap dataModel,
		@NonNull FastStack stack,
		@NonNull String dataModelKey) {

		// A string of more than four characters is checked for the QR-IID marker; null or shorter
		// input pushes false, so exactly one value is always pushed.
		final String iban = StackUtil.getString(stack);
		if (iban != null) {
			if(iban.length() > 4) {
				// a QR-IBAN has a '3' at position 5 (start of the QR-IID)
				final String checkChar = String.valueOf(iban.charAt(4));
				if (checkChar.equals("3")) {
					stack.push(true);
				} else {
					stack.push(false);
				}
			} else {
				stack.push(false);
			}
		} else {
			stack.push(false);
		}
	}
}
