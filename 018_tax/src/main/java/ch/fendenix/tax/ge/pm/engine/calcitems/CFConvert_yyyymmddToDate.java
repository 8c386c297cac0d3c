package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Date;
import java.util.GregorianCalendar;

public class CFConvert_yyyymmddToDate implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object obj = stack.pop();
		Long lDate = null;
		long year =0;
		long month = 0;
		long day = 0;
		Date date = null;
		
		if (obj instanceof Long) {
			lDate = (Long) obj;
			// lDate soll sein yyyymmdd
			year = lDate / 10000;
			month = (lDate / 100) % 100 - 1;
			day = (lDate % 100);
			}
		// The calendar is cleared first, so the time of day is midnight. A non-Long input leaves
		// all three fields 0; lenient Calendar then rolls the date back to a day in year -1.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(ApplicationConfig.TIMEZONE);
		calendar.clear();
		calendar.set((int)year, (int)month, (int)day);
		date = calendar.getTime();
		stack.push(date);
	}



	public static class XMLFactory implements ElementParser {
        @Override
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
                final CFConvert_yyyymmddToDate result = new CFConvert_yyyymmddToDate();
                return new ClassObjectPair(CFConvert_yyyymmddToDate.class, result);
        }
	}
}
