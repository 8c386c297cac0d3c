/*
 * Pops a string, parses it as a day-month-year date without separators and pushes the resulting
 * Date; a null string is passed on as null.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Parses a date from a string taken from the stack.
 */
public class CFDateParser implements CalcItem {

	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
	 * instance.
	 */
	private static final ThreadLocal<DateFormat> DATE_PARSER =
		new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("ddMMyyy");
			}
		};

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack,
						 String dataModelKey) {
		String dateStr = StackUtil.getString(stack);
		if (dateStr == null) {
			stack.push(null);
		} else {
			try {
				stack.push(DATE_PARSER.get().parse(dateStr));
			} catch (ParseException e) {
				// Input that cannot be parsed fails the whole evaluation instead of pushing null.
				throw new ApplicationException("Invalid date string: " + dateStr, e);
			}
		}
	}
}
