/*
 * Builds a short label from a security's transactions table in the data model, without popping
 * anything from the stack. It reads the set of row indexes under the table key merged with
 * dataModelKey. A row with a date and a non-zero share mutation yields "A dd.MM" for a positive
 * mutation and "V dd.MM" for a negative one. A second such row turns the label into "multiple",
 * and with none the label stays null.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Builds a label for the transactions of a security
 * FORMULA: NO TRANSATIONS : null
 *          ONLY ONE SELL: 'V ' + date
 *          ONLY ONE BUY: 'A ' + date
 *          MORE THAN ONE: 'multiple'
 */
public class CFTitreTransactionPrintLabel implements CalcItem {

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FMT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat fmt = new SimpleDateFormat("dd.MM");
			// The configured time zone fixes which day and month a stored Date prints as.
			fmt.setTimeZone(ApplicationConfig.TIMEZONE);
			return fmt;
		}
	};

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		String tableDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable", dataModelKey);
		Set<String> indexes = DataModelUtil.getValue(model, Set.class, tableDMK);
		String label = null;
		if (indexes != null && !indexes.isEmpty()) {
			for (String index : indexes) {
				String rowDMK = tableDMK + '.' + index;
				Date mutationDate = DataModelUtil.getValue(model, Date.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable.Date", rowDMK));
				Double mutationPart = DataModelUtil.getValue(model, Double.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable.MutationNombreDeParts", rowDMK));
				// Rows missing a date, or with no or zero mutation, are skipped and do not count
				// toward "multiple".
				if (mutationDate != null && mutationPart != null && mutationPart != 0.0) {
					// A non-null label means an earlier row already qualified. Example: rows of
					// +10 and -5 give "multiple", while a single +10 on 5 March gives "A 05.03".
					if (label != null) {
						label = "multiple";
						break;
					}
					//there is at least 1 transaction
					String prefix = (mutationPart > 0f) ? "A" : "V";
					label = prefix + " " + DATE_FMT.get().format(mutationDate);
				}
			}
		}
		stack.push(label);
	}
}
