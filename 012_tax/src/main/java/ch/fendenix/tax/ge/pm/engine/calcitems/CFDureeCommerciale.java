package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jdom.Element;

/**
 * Calculate number of days in between 2 date based on 30.0 days per month (GE pm specific)
 * 
 */
public class CFDureeCommerciale implements CalcItem {

    /***
     * Calculate number of days in between 2 date based on 30.0 days per month (GE pm specific).
     * Signature:
     * 
     * Long getDaysBetween( Date dateBegin, Date dateEnd);
     * 
     * 
     * @param model ProtectedMap-Object for read and write access to the logicmodel.
     * @param stack The global calcstack.
     * @param dataModelKey dataModelKey of the corresponding logicmodel item
     * 
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // get the parameterObjects
        Object beginObj = stack.pop();
        // The begin date is on top of the stack, so it must be pushed last, after the end date.
        Object endObj = stack.pop();

        // initialize data
        Date dateBegin = null;
        Date dateEnd = null;
        // Stays 0 when either argument is missing or not a Date, or when begin is not strictly
        // before end.
        long nombreJours = 0;

        // sanity check
        if ((beginObj != null) && (beginObj instanceof Date)) {
            dateBegin = (Date) beginObj;
        }
        if ((endObj != null) && (endObj instanceof Date)) {
            dateEnd = (Date) endObj;
        }
        // if there are 2 dates, the function calculates the period based on 30.0 days per month.
        if (dateBegin != null && dateEnd != null && dateBegin.before(dateEnd)) {

            // prepare result
            GregorianCalendar calendarBegin = new GregorianCalendar();
            calendarBegin.setTime(dateBegin);
            GregorianCalendar calendarEnd = new GregorianCalendar();
            calendarEnd.setTime(dateEnd);

            int yearBegin = calendarBegin.get(Calendar.YEAR);
            int monthBegin = calendarBegin.get(Calendar.MONTH);
            int dayBegin = calendarBegin.get(Calendar.DATE);
            int yearEnd = calendarEnd.get(Calendar.YEAR);
            int monthEnd = calendarEnd.get(Calendar.MONTH);
            int dayEnd = calendarEnd.get(Calendar.DATE);
            
            // get the number of days in the month to determine the last day of the month
            int numberOfDaysInBeginMonth = calendarBegin.getActualMaximum (Calendar.DAY_OF_MONTH);
            int numberOfDaysInEndMonth = calendarEnd.getActualMaximum (Calendar.DAY_OF_MONTH);
            
            // 30.0 days per month
            if (dayBegin == numberOfDaysInBeginMonth) {
                dayBegin = 30;
            }
            // End days of 31 that are not the last day of the month cannot occur, so any 31
            // becomes 30 here.
            if (dayEnd == numberOfDaysInEndMonth) {
                dayEnd = 30;
            }

            // calculate total days of the date interval
            nombreJours = ((yearEnd - yearBegin) * 12 + (monthEnd - monthBegin)) * 30 + dayEnd - dayBegin + 1;
        }
        // put result back into the CalcStack
        stack.push(new Long(nombreJours));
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
            CFDureeCommerciale result = new CFDureeCommerciale();
            return new ClassObjectPair(cachedClass == null ? (cachedClass =
                classForName("ch.fendenix.tax.ge.pm.engine.calcitems.CFDureeCommerciale")) : cachedClass, result);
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
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
