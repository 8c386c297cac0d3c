/*
 * Pops a date and a label from the calculation stack and pushes back the label, a space and the
 * date in short style, or an empty string when either value is null or the top value is not a
 * Date.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class CFDateFormatter implements CalcItem {
	
	private static final Logger logger = Logger.getLogger(CFDateFormatter.class);
	
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack,
			String dataModelKey) {
		String result = "";
		Object dateObj = stack.pop();
		// The label lies below the date, so it must be pushed first; both are popped even on
		// failure, keeping stack depth consistent.
		Object achatVenteObj = stack.pop();
		
		if(achatVenteObj != null && dateObj != null && dateObj instanceof Date){
			String achatVenteStr = achatVenteObj.toString();
			Date date = (Date) dateObj; 
			// The short date style follows the JVM's default locale.
			result = achatVenteStr + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(date);
		}
		
		stack.push(result);
	}
}
