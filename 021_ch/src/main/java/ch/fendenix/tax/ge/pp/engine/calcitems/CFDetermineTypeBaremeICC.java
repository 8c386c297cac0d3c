/*
 * Works out the ICC scale label from the stack and pushes it. The inputs are taken in order: a
 * married flag, the children's scale, then the other person's scale. "Splitting" has priority over
 * "Splitting partiel", which has priority over "Sans splitting". The nested classes turn a stored
 * label into translated text or a single letter, and one variant works out the label from a
 * comma-separated list of labels.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Bestimmt die Barems für die ICC aufgrund des Zivilstandes
 */

public class CFDetermineTypeBaremeICC implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
		// The pop order is fixed: the flag must be on top, then the children's label, then the
		// other person's label below it.
		boolean isMarried = StackUtil.getBoolean(stack);
		//get barem of children
		String baremChild = getStringOrEmpty(StackUtil.getString(stack));
		//get barem of other person
		String baremOther = getStringOrEmpty(StackUtil.getString(stack));

		//wenn verheiratet oder jemand mit splitting dann splitting, sonst splitting partiel falls jemand splitting partiel hat, sonst sans splitting
		if (isMarried || baremChild.equals("Splitting") || baremOther.equals("Splitting")) {
			stack.push("Splitting");
		}
		else if (baremChild.equals("Splitting partiel") || baremOther.equals("Splitting partiel")) {
			stack.push("Splitting partiel");
		}
		else stack.push("Sans splitting");

	}

	/**
	 * Maps null to "" so the equals checks in evaluate never run on null; an absent label then
	 * matches none of the scale names.
	 */
	private String getStringOrEmpty(String string) {
		return string == null? "": string;
	}

	/**
	 * Turns a stored ICC label into display text. A null or empty label gives "", and any other
	 * label that is neither "Splitting" nor "Splitting partiel" shows the no-split text.
	 */
	public static class DisplayBaremAsString implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			String barem = StackUtil.getString(stack);
			String StringBarem = "";
			if(barem == null || barem.isEmpty()) {
				stack.push(StringBarem);
				return;
			}
			if(barem.equals("Splitting")) {
				stack.push(SharedUtils.translate("label.stammdaten.enfants.recap.splitting"));
			}
			else if (barem.equals("Splitting partiel")) {
				stack.push(SharedUtils.translate("label.stammdaten.enfants.recap.splitting.partiel"));
			}
			else {
				stack.push(SharedUtils.translate("label.stammdaten.enfants.recap.no-split"));
			}
		}
	}

	/**
	 * Turns a label into one letter: "Splitting" gives "S", "Splitting partiel" gives "P", and any
	 * other non-empty label gives "C". For example, "Sans splitting" gives "C".
	 */
	public static class DisplayBaremAsChar implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			String barem = StackUtil.getString(stack);
			String StringBarem = "";
			if(barem == null || barem.isEmpty()) {
				stack.push(StringBarem);
				return;
			}
			if(barem.equals("Splitting")) {
				stack.push("S");
			}
			else if (barem.equals("Splitting partiel")) {
				stack.push("P");
			}
			else {
				stack.push("C");
			}
		}
	}

	/**
	 * Takes a married flag and then a list joined by ", ". For example, with the flag false, "Sans
	 * splitting, Splitting partiel" has no exact "Splitting" entry, but the second loop finds
	 * "Splitting partiel" and pushes it.
	 */
	public static class DetermineTypeBaremeICCFromConcatenedString implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
			boolean isMarried = StackUtil.getBoolean(stack);
			String concatenedString = StackUtil.getString(stack);
			// The empty check comes before the married check, so an empty list pushes "" even when
			// the flag is true.
			if(concatenedString == null || concatenedString.isEmpty()) {
				stack.push("");
				return;
			}
			if(isMarried) {
				stack.push("Splitting");
				return;
			}
			String[] parts = concatenedString.split(", ");
			for(String part : parts) {
				// An exact match is needed here, so "Splitting partiel" does not count as
				// "Splitting"; the second loop matches partial splitting by substring.
				if(part.equals("Splitting")) {
					stack.push("Splitting");
					return;
				}
			}
			for(String part : parts) {
				if(part.contains("Splitting partiel")) {
					stack.push("Splitting partiel");
					return;
				}
			}
			stack.push("Sans splitting");
		}
	}
}
