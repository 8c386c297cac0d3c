/*
 * Pushes the variation value when the dividend due date falls strictly after the tax period date,
 * and pushes 0L otherwise. It pops the period, the due date and the variation. Inputs that are not
 * a Date or a Number count as absent, and an absent date always yields 0L. The two branches push
 * different types: a Double or a Long.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculer le nombre d'obligations en fonction des dates d'echeance des dividendes
 */
public class CFNombreEcheanceDividende implements CalcItem {

	private static final Logger LOG = LoggerFactory.getLogger(CFNombreEcheanceDividende.class);

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {
		Object periodeTaxation1 = stack.pop();
		Object echeanceDividende1 = stack.pop();
		Object laVariation1 = stack.pop();
		Date periodeTaxation = null;
		Date echeanceDividende = null;
		double laVariation = 0.00;

		// Formatting to yyyyMMdd and parsing back sets both dates to midnight, so the comparison
		// is by calendar day only. Two dates on the same day, whatever the hour, are not "after"
		// each other and give 0L.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		if (periodeTaxation1 instanceof Date) {
			periodeTaxation = (Date) periodeTaxation1;
			// Pour ne prendre que yyyyMMdd, pour enlever les heures, minutes, secondes
			String str = formatter.format(periodeTaxation);
			try {
				periodeTaxation = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}
		if (echeanceDividende1 instanceof Date) {
			echeanceDividende = (Date) echeanceDividende1;
			String str = formatter.format(echeanceDividende);
			try {
				echeanceDividende = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}

		if (laVariation1 instanceof Number) {
			laVariation = ((Number) laVariation1).doubleValue();
		}

		if (periodeTaxation != null && echeanceDividende != null && echeanceDividende.after(periodeTaxation)) {
			stack.push(laVariation);
		} else {
			stack.push(0L);
		}

	}
}
