/*
 * Works out the IFD scale label from a married flag, the children's label and the other person's
 * label, taken from the stack in that order. It pushes "Marié" when the flag is true or when
 * either label is "Marié", and otherwise "Célibataire". The nested classes turn a stored label
 * into translated text, a letter (M or C) or the integer code 1 or 2.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Bestimmt die Barems für die Ifd aufgrund des Zivilstands
 */

@SuppressWarnings("MagicNumber")
public class CFDetermineTypeBaremeIFD implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
		boolean isMarried = StackUtil.getBoolean(stack);
		//get barem of children
		String baremChild = getStringOrEmpty(StackUtil.getString(stack));
		//get barem of other person
		String baremOther = getStringOrEmpty(StackUtil.getString(stack));

		//wenn celibataire und niemand marie dann ist der barem auch celibataire
		if (!isMarried && !baremChild.equals("Mari\u00e9") && !baremOther.equals("Mari\u00e9")) {
			stack.push("C\u00e9libataire");
		} else stack.push("Mari\u00e9");

	}

	/**
	 * Maps null to "" so the equals checks in evaluate can run without a null guard.
	 */
	private String getStringOrEmpty(String string) {
		return string == null? "": string;
	}

	public static class DisplayBaremAsString implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			String barem = StackUtil.getString(stack);
			String StringBarem = "";
			if(barem == null || barem.isEmpty()) {
				stack.push(StringBarem);
				return;
			}
			if(barem.equals("Mari\u00e9")) {
				stack.push(SharedUtils.translate("label.enfant.barem.marie"));
			}
			else {
				// Any non-empty label other than "Marié", including one it does not recognise,
				// shows the single text.
				stack.push(SharedUtils.translate("label.stammdaten.etatcivil.celibataire"));
			}
		}
	}

	public static class DisplayBaremAsChar implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			String barem = StackUtil.getString(stack);
			String StringBarem = "";
			if(barem == null || barem.isEmpty()) {
				stack.push(StringBarem);
				return;
			}
			if(barem.equals("Mari\u00e9")) {
				stack.push("M");
			}
			else {
				stack.push("C");
			}
		}
	}

	/**
	 * Turns a label into the integer codes 2 for "Marié" and 1 for anything else. A null or empty
	 * label also gives 1, so this step always pushes a number.
	 */
	public static class GetBaremAsInt implements CalcItem {

		public static final int BAREME_CELIBATAIRE = 1;
		public static final int BAREME_MARIE = 2;

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			String barem = StackUtil.getString(stack);
			if(barem == null || barem.isEmpty()) {
				stack.push(BAREME_CELIBATAIRE);
				return;
			}
			if(barem.equals("Mari\u00e9")) {
				stack.push(BAREME_MARIE);
			}
			else stack.push(BAREME_CELIBATAIRE);
		}
	}
}
