/*
 * Pops an account number given as a String or a Number and pushes at most eight of its digits as a
 * string, dropping every other character; null is pushed back as null. Numbers are first formatted
 * with the application locale and without grouping, and the digit runs of that text are then
 * collected in order by a Scanner until the limit is reached. Any other type throws
 * IllegalArgumentException.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.text.NumberFormat;
import java.util.Scanner;
import java.util.regex.Pattern;

public class BarcodeNoCompteConverter implements CalcItem {

	private static final int LENGTH = 8;

	private static final Pattern DIGIT_PTN = Pattern.compile("\\p{Digit}+");


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		Object  noCompteObj  = stack.pop();
		if(noCompteObj == null) {
			stack.push(null);
			return;
		}
		String no;
		if (noCompteObj instanceof String) {
			no = (String) noCompteObj;
		}else if(noCompteObj instanceof Number) {
			// With grouping off, a value such as 1234567 formats as "1234567" without locale
			// separators between its digits.
			NumberFormat fmt = NumberFormat.getInstance(VdCdApplicationConfig.LOCALE);
			fmt.setGroupingUsed(false);

			no = fmt.format(noCompteObj);
		}else {
			throw new IllegalArgumentException("Only strings or number supported, got: " + noCompteObj.getClass());
		}

		// keep only the digits, truncated to LENGTH characters
		StringBuilder sb = new StringBuilder(LENGTH);
		try (Scanner scn = new Scanner(no)) {
			String digits;
			// A horizon of 0 searches to the end of the input, so each call returns the next digit
			// run: "12-345 678" yields 12, then 345, then 678.
			while ((digits = scn.findWithinHorizon(DIGIT_PTN, 0)) != null) {
				sb.append(digits);
				if (sb.length() >= LENGTH) {
					// A single run can overshoot the limit, so the builder is cut back to exactly
					// LENGTH: "1234-567890" gives "12345678".
					sb.setLength(LENGTH);
					break;
				}
			}
		}
		stack.push(sb.toString());

	}
}
