package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Date;
import java.util.GregorianCalendar;

import org.jdom.Element;

/**
 * Convert a number in the format YYYYMMDD to a Date.
 * 
 */
public class CFConvert_yyyymmddToDate implements CalcItem {

    /***
     * Convert a Long in the format YYYYMMDD to a Date. Signature:
     * 
     * Date convert( Long yyyymmdd);
     * 
     * 
     * @param model ProtectedMap-Object for read and write access to the logicmodel.
     * @param stack The global calcstack.
     * @param dataModelKey dataModelKey of the corresponding logicmodel item
     * 
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // get the parameterObjects
        Object obj = stack.pop();

        // initialize data
        Long lDate = null;
        // The value is a number of the form YYYYMMDD, not a time in milliseconds.
        Date date = null;

        // sanity check
        if ((obj != null) && (obj instanceof Long)) {
            // A null or non-Long argument leaves lDate null, and the unboxing below then throws a
            // NullPointerException.
            lDate = (Long) obj;
        }

        // Extract the Year, Month and Day from the date,
        // e.g. 20040317 gives year 2004, month 03 and day 17

        long year = lDate / 10000;
        // Calendar months are zero-based, so 20040317 gives month 2 (March) and day 17.
        long month = (lDate / 100 % 100) - 1;
        long day = lDate % 100;

        // prepare result
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.clear();
        // The calendar is cleared first, so the time of day is midnight, and out-of-range
        // days roll into the next month.
        calendar.set((int) year, (int) month, (int) day);
        date = calendar.getTime();

        // put result back into the CalcStack
        stack.push(date);
    }

    /**
     * Inner Class for XML-Parser.
     */
    public static class XMLFactory implements ElementParser {
        /**
         * Interface Method for Reflexion Parsing.
         *
         * @param element jdom element, matching the Class
         * @param factory parent calling ParserFactory
         * @return Parsed Object as ClassObjectPair
         */
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
            CFConvert_yyyymmddToDate result = new CFConvert_yyyymmddToDate();
            // The Class object is looked up once and cached; the unsynchronized check can at most
            // repeat the same lookup.
            return new ClassObjectPair(cachedClass == null ? (cachedClass =
                classForName("ch.fendenix.tax.ge.pm.engine.calcitems.CFConvert_yyyymmddToDate")) : cachedClass, result);
        }

    }

    static Class cachedClass;

    /**
     * Loads a class by its name; a missing class is reported as NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is an error, not a checked exception, so parse need not declare it;
            // the original cause is kept.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
