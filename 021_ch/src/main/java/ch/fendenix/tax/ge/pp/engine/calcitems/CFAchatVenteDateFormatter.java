package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.text.DateFormat;
import java.util.Date;

/**
 * Takes an achat/vente string and a date as arguments and converts them
 * to string representation. The result will have the form (achat-vente date).
 * If no achat/vente value or no date is available the result is an empty string.
 */
public class CFAchatVenteDateFormatter implements CalcItem {
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
		String result = "";
		// The date is on top of the stack, so it is popped before the achat/vente value, which
		// must have been pushed first.
		Object dateObj = stack.pop();
		Object achatVenteObj = stack.pop();
		if (achatVenteObj != null && dateObj instanceof Date) {
			String achatVenteStr = achatVenteObj.toString();
			Date date = (Date) dateObj;
			// A new formatter is created on each call, since DateFormat is not thread-safe; the
			// configured time zone keeps the printed day consistent.
			DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, GeConstants.DEFAULT_LOCALE);
			fmt.setTimeZone(ApplicationConfig.TIMEZONE);
			result = achatVenteStr + " " + fmt.format(date);
		}

		stack.push(result);
	}
}
