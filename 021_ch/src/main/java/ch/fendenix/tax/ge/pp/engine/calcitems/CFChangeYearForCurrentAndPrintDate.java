package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;

import java.util.Date;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Modifies the year of a given date. Takes a date and a year as integer from the stack,
 * renders the date and replaces its last four characters (the year) with the given year.
 * The resulting string is pushed on the stack; nothing is pushed if the rendered date is empty.
 */
public class CFChangeYearForCurrentAndPrintDate implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, @NonNull final String dataModelKey) {
		// The cast throws if the top of the stack is not a Date.
		Date date = (Date) stack.pop();
		int currentYear = StackUtil.getInteger(stack);
		DateConverter dateConverter = new DateConverter();
		String s = dateConverter.getRenderedValue(date);
		// When the rendered date is empty nothing is pushed, so the stack ends up one item shorter
		// than a normal result would leave it.
		if (s.isEmpty()) {
			return;
		}
		// Assumes the rendered value ends with a four-digit year; shorter strings throw.
		s = s.substring(0, s.length() - 4);
		s = s + currentYear;
		stack.push(s);
	}


}
