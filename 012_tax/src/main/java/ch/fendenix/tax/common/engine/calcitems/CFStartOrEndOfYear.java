/*
 * Turns a year read from the stack into a Date at the first or last millisecond of that year in
 * the configured application time zone, or pushes null when the year is null. The mode is fixed
 * per instance, and only the nested XMLFactory builds instances, taking the mode from its own
 * constructor.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Pushes the first or last instant of the year popped from the stack, or null if the year is null.
 */
public class CFStartOrEndOfYear implements CalcItem {

	public enum Mode {START, END}

	private final Mode mode;

	/**
	 * Private so that the factory is the only way in; the factory does the null check because this
	 * assert runs only with assertions enabled.
	 */
	private CFStartOrEndOfYear(Mode mode) {
		assert mode != null;
		this.mode = mode;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Long year = StackUtil.getLong(stack);

		Date outcome = null;
		if (year != null) {
			Calendar cal = Calendar.getInstance(ApplicationConfig.TIMEZONE);
			// Only the year is set here; the other fields still hold the current time until the
			// loop overwrites them.
			cal.set(Calendar.YEAR, year.intValue());

			// Month is set before date so the day bound is taken within January or December: END
			// gives 31 December 23:59:59.999 and START gives 1 January 00:00:00.000 in a Gregorian
			// calendar.
			for (int field : new int[] {
				Calendar.MONTH,
				Calendar.DATE,
				Calendar.HOUR_OF_DAY,
				Calendar.MINUTE,
				Calendar.SECOND,
				Calendar.MILLISECOND }) {
				assert mode == Mode.START || mode == Mode.END;
				cal.set(field, (mode == Mode.START) ? cal.getActualMinimum(field) : cal.getActualMaximum(field));
			}

			outcome = cal.getTime();
		}

		stack.push(outcome);
	}

	public static class XMLFactory implements ElementParser {
		private final Mode mode;

		public XMLFactory(@Nonnull Mode mode) {
			if (mode == null) {
				throw new NullPointerException("Resolution mode cannot be null.");
			}
			this.mode = mode;
		}

		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(CFStartOrEndOfYear.class, new CFStartOrEndOfYear(mode));
		}
	}

}
