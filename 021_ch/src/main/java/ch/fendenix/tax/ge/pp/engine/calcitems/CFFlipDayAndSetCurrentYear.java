/*
 * Takes a date, a year and a flag from the stack. It moves the date into that year and pushes, as
 * a rendered string, either the last day of that month or the first day of the following month. A
 * null date still takes the year and flag off the stack and pushes null. The nested class tests
 * whether a date falls in December.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;

import java.util.Calendar;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;

public class CFFlipDayAndSetCurrentYear implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, @NonNull String dataModelKey) {
		// Pops the date before the year and flag; on null it also pops the year and flag and
		// pushes null.
		Date date = (Date) stack.pop();
		if(date == null){
			stack.pop();
			stack.pop();
			stack.push(null);
			return;
		}
		int year  = StackUtil.getInteger(stack);
		boolean getLastDayOfMonth = StackUtil.getBoolean(stack);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Only the year is replaced. For example, 15 Mar 2019 with year 2024 gives "31 Mar 2024"
		// when the flag is true and "1 Apr 2024" when it is false.
		calendar.set(Calendar.YEAR, year);
		stack.push(getLastDayOfMonth? getLastDayOfMonth(calendar) : getFirstDayOfNextMonth(calendar));
	}

	private String getLastDayOfMonth(Calendar calendar) {
		// getActualMaximum takes account of month length and leap years, so February 2024 gives
		// 29.
		int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
		return convertCalendarToString(calendar);
	}

	private String getFirstDayOfNextMonth(Calendar calendar) {
		// Adding a month carries into the next year, so 10 Dec 2023 gives 1 Jan 2024, a year later
		// than the one supplied.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return convertCalendarToString(calendar);
	}

	private String convertCalendarToString(Calendar calendar) {
		// The output format is the one DateConverter renders, not a format chosen here.
		DateConverter dateConverter = new DateConverter();
		return dateConverter.getRenderedValue(calendar.getTime());
	}

	/**
	 * Pushes true only for a December date; on null it pushes null.
	 */
	public static class BirthdayInDecember implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			Date date = (Date) stack.pop();
			if(date == null){
				stack.push(null);
				return;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			stack.push(calendar.get(Calendar.MONTH) == Calendar.DECEMBER);
		}
	}

}
